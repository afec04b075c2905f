/*
 * Shows one image full screen in a zoomable PhotoView, using the "url" and "type" extras from the
 * launching Intent. Its transition name is set to the URL, the same name GalleryImageAdapter pairs
 * with the tapped cell, so the shared-element animation can connect the two. Picasso loads the
 * image and shows placeholder_image while loading and on failure. The tap and matrix listeners do
 * nothing, and the fling listener reports every fling as handled.
 */
package com.zalrino.app.user.main.gallery.images

import android.graphics.RectF
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalrino.app.user.R
import com.zalrino.app.user.util.photoview.OnMatrixChangedListener
import com.zalrino.app.user.util.photoview.OnPhotoTapListener
import com.zalrino.app.user.util.photoview.OnSingleFlingListener
import com.zalrino.app.user.util.photoview.PhotoView
import com.squareup.picasso.Picasso

class ViewImageActivity : AppCompatActivity() {
    lateinit  var textTitle: TextView
    lateinit var imageView: PhotoView
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("type")
        var imgBack = findViewById<ImageView>(R.id.imageBack)
        imgBack.setOnClickListener { onBackPressed() }
        textTitle = findViewById<View>(R.id.textImageTitle) as TextView
        // Concatenating with "" turns a missing "type" extra into the text "null" rather than
        // failing.
        textTitle.text = title + ""
        imageView = findViewById<View>(R.id.imageView) as PhotoView
        ViewCompat.setTransitionName(imageView, url)
        val requestCreator = Picasso.with(this)
                .load(url)
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
        requestCreator.into(imageView)
        imageView.setOnMatrixChangeListener(MatrixChangeListener())
        imageView.setOnPhotoTapListener(PhotoTapListener())
        imageView.setOnSingleFlingListener(SingleFlingListener())
    }
    private inner class PhotoTapListener : OnPhotoTapListener {
        override fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
        }
    }

    private inner class MatrixChangeListener : OnMatrixChangedListener {
        override fun onMatrixChanged(rect: RectF) {}
    }

    private inner class SingleFlingListener : OnSingleFlingListener {
        /**
         * Returning true marks each single fling as consumed.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return true
        }
    }

}
