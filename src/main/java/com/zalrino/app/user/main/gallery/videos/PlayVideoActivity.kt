/*
 * Plays a video from the URL passed in the "videoUrl" intent extra, in a full-screen VideoView
 * under a toolbar whose navigation button goes back. onCreate sets everything up in one pass: it
 * shows a buffering dialog, attaches the media controller, requests playback and then registers
 * listeners. The prepared listener dismisses the dialog and, on each later video size change,
 * re-anchors the controller and keeps it on screen. The error listener dismisses the dialog and
 * shows a toast.
 */
package com.zalrino.app.user.main.gallery.videos

import android.app.ProgressDialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import com.zalrino.app.user.R

class PlayVideoActivity : AppCompatActivity() {
    lateinit var simpleVideoView: VideoView
    var mediaControls: MediaController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and the window feature are set before super.onCreate and setContentView,
        // because requesting a window feature after the content is set throws.
        setTheme(R.style.AppThemePurple)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)

        var toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Set the path of Video or URI
        var mVideoUrl = intent.getStringExtra("videoUrl")
        var uri = Uri.parse(mVideoUrl)

        simpleVideoView = findViewById(R.id.simpleVideoView);
        // The dialog stays up until onPrepared dismisses it, or until an error shows the error
        // toast.
        val mProgressDialog = ProgressDialog(this)
        with(mProgressDialog) {
            setMessage("Buffering video please wait...")
            show()
        }

        //Set the MediaController class as media controller
        if (mediaControls == null) {
            mediaControls = MyMediaController(this)

            //Set the videoView i.e. simpleVideoView instance,
            //as the View for the MediaController.
            mediaControls!!.setAnchorView(simpleVideoView);
        }
        simpleVideoView.setMediaController(mediaControls)

        // for playing video from server, a url is given
        simpleVideoView.setVideoURI(uri);

        // Calling start before the video is prepared only records that playback is wanted; the
        // VideoView begins playing once preparation finishes.
        simpleVideoView.start()

        simpleVideoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                // Hiding here takes the controller off screen when playback ends, since
                // onVideoSizeChanged keeps it open with show(0).
                mediaControls!!.hide()

            }
        })

        simpleVideoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                mProgressDialog.dismiss()
                Toast.makeText(
                    applicationContext,
                    "Oops An Error Occur While Playing Video...!!!",
                    Toast.LENGTH_LONG
                ).show()
                // Returning false lets the VideoView go on to its own error handling after the
                // toast.
                return false
            }
        })


        simpleVideoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {

            override fun onPrepared(mp: MediaPlayer?) {

                mProgressDialog.dismiss()
                mp!!.setOnVideoSizeChangedListener(object : MediaPlayer.OnVideoSizeChangedListener {
                    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
                        // Re-attaching and re-anchoring after a size change lays the controller
                        // over the resized view, and show(0) keeps it visible until hide is
                        // called.
                        simpleVideoView.setMediaController(mediaControls)
                        mediaControls!!.setAnchorView(simpleVideoView)
                        mediaControls!!.show(0)
                    }
                })
            }
        })
    }
}
