/*
 * Fetches the user's media list from the server with Volley and keeps its video entries in data.
 * The videos are then shown in a three-column grid, and a tap on one opens PlayVideoActivity with
 * that video's url. Control runs from onCreateView to makeRequestToServer, whose response listener
 * fills data and then calls getImages. A single TransparentProgressDialog is shared by these
 * steps: it is shown before work starts and dismissed on each success, error and offline path.
 * Because it is lateinit, onCreateView has to create it before either method runs.
 */
package com.zalrino.app.user.main.gallery.videos

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import android.widget.VideoView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.zalrino.app.user.R
import com.zalrino.app.user.main.gallery.images.Gallery
import com.zalrino.app.user.main.gallery.images.GalleryImageAdapter
import com.zalrino.app.user.main.home.RecyclerItemClickListener
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.VollySingleTon

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GalleryVideosFragment : Fragment() {

    lateinit var viewLayout: View
    lateinit var dialog: TransparentProgressDialog
    /**
     * The list outlives the view, so onCreateView uses its size to choose between fetching and
     * redisplaying; the adapter and the click handler both index into it.
     */
    internal var data: ArrayList<Gallery> = ArrayList()
    lateinit var mRecyclerView: RecyclerView
    lateinit var mAdapter: GalleryImageAdapter
    var gallery = arrayListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewLayout = inflater.inflate(R.layout.fragment_gallery_image, container, false)
        dialog = TransparentProgressDialog(context)
        mRecyclerView = viewLayout.findViewById(R.id.list)
        // The request is only sent while data is empty. A recreated view that still holds the list
        // does not fetch it again and shows the list it holds.
        if (data.size == 0) {
            // The path is "gallery/getmedia/" followed by Global().uuid, and makeRequestToServer
            // puts globalUrl_API in front of it.
            makeRequestToServer(null, "gallery/getmedia/" + Global().uuid, Request.Method.GET, "api_gallery");
        } else getImages()
        return viewLayout
    }

    fun getImages() {

        dialog.show()

        // With no items the dialog shown just above is closed at once and the grid gets no
        // adapter.
        if (data.size == 0) {
            dialog.dismiss()
        }
        // The body never reads i, so with 3 items it runs 3 times; each pass installs the same
        // layout manager and adapter and registers another touch listener.
        for (i in data.indices) {

            mRecyclerView.layoutManager = GridLayoutManager(context, 3)
            mRecyclerView.setHasFixedSize(true)
            // context!! throws if the fragment is no longer attached when a response arrives.
            mAdapter = GalleryImageAdapter(context!!, data,"gallery");
            mRecyclerView.adapter = mAdapter;
            dialog.dismiss()
            mRecyclerView.addOnItemTouchListener(
                RecyclerItemClickListener(
                    context,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            // position indexes the same list the adapter displays, so the tapped
                            // cell's url goes into the "videoUrl" extra.
                            startActivity(Intent(context, PlayVideoActivity::class.java).putExtra("videoUrl",data[position].url));
                        }
                    })
            )
        }
    }

    fun viewImage(url: String) {
        // This closes the fragment's progress dialog; the local val below then shadows that field
        // for the rest of the method.
        dialog.dismiss()
        val dialog = Dialog(context, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.gallaryvideoplayer)
        val videoView = dialog.findViewById(R.id.video) as VideoView

        val pd = ProgressDialog(activity)
        pd.setMessage("Buffering video please wait...")
        pd.show()

        // For an empty url the buffering dialog is closed at once and the player dialog opens with
        // no video.
        if (url.length > 0) {
            videoView.setVideoURI(Uri.parse(url))

            videoView.start()
            videoView.setOnPreparedListener { mp -> pd.dismiss() }
            // Returning false leaves VideoView to run its own error handling once the buffering
            // dialog is gone.
            videoView.setOnErrorListener { mp, what, extra -> pd.dismiss(); false }
        } else pd.dismiss()

        dialog.show()
    }


    /**
     * postData may be null, which suits the GET call. The response is handled
     * only for apiName "api_gallery".
     */
    private fun makeRequestToServer(postData: JSONObject?, url: String, method: Int, apiName: String) {
        ClearCache.deleteCache(context)
        // When offline no request is queued; the user gets a toast and the dialog is closed.
        if (isNetworkAvailable) {
            dialog.show()
            Log.d("post_data", url + postData);
            // A null postData sends no body, which suits the GET used here.
            val objectRequest = JsonObjectRequest(method, Global().globalUrl_API + url, postData, Response.Listener { response ->
                Log.d("ResponseReceived ", "" + response.toString())
                try {
                    if (response.has("statusCode")) {
                        // A statusCode that is not an integer throws NumberFormatException, which
                        // the outer catch handles.
                        when (response.getString("statusCode").toInt()) {
                            1 -> {

                                try {
                                    when (apiName) {
                                        "api_gallery" -> {
                                            dialog.dismiss()
                                            // Each group is expected to hold an "_id" and its own
                                            // "data" array; only the group whose _id is "video"
                                            // adds items, taking each element's "video" string as
                                            // the url.
                                            val mediaGroups = response.getJSONArray("data")

                                            for (i in 0..mediaGroups.length() - 1) {
                                                var groupType:String = "";

                                                try {
                                                    // A group without "_id" keeps the empty string and
                                                    // is skipped.
                                                    groupType = mediaGroups.getJSONObject(i).getString("_id")

                                                } catch (e: Exception) {
                                                }

                                                if (groupType == "video") {
                                                    val videoArray: JSONArray = mediaGroups.getJSONObject(i).getJSONArray("data")
                                                    Log.d("jsonarray length", videoArray.toString());

                                                    for (j in 0..videoArray.length() - 1) {

                                                        val gallery = Gallery()
                                                        // The name uses the group index i, so every video in
                                                        // group 2 is called "Video 2".
                                                        gallery.name = "Video $i"
                                                        gallery.url = videoArray.getJSONObject(j).getString("video")
                                                        this.data.add(gallery)
                                                    }
                                                }


                                            }


                                            // This is reached even when no video group was found;
                                            // getImages then only flashes the dialog.
                                            getImages()


                                        }

                                    }

                                } catch (e: JSONException) {
                                    // A malformed element stops the loop; items added before it
                                    // stay in data, but getImages is not called for them.
                                    dialog.dismiss()
                                    e.printStackTrace()
                                }


                            }
                            2 -> {
                                // Failure. Show Error message
                                dialog.dismiss()
                                Toast.makeText(context, "Incorrect Username or Password", Toast.LENGTH_SHORT).show()
                            }
                            else -> {
                                dialog.dismiss()
                                Toast.makeText(context, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                            }

                        }
                    } else {
                        dialog.dismiss()
                        Toast.makeText(context, "Something went wrong,please try later", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    dialog.dismiss()
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                dialog.dismiss()
                Log.d("Error.Response", error.toString())
            })
            // Each attempt waits up to 30 seconds and is retried with Volley's default retry count
            // and backoff.
            objectRequest.retryPolicy = DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // With the cache off, every fetch goes to the network.
            objectRequest.setShouldCache(false)
            VollySingleTon.getInstance(context).addToRequestQueue(objectRequest)
        } else {
            dialog.dismiss()
            Toast.makeText(context, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    private val isNetworkAvailable: Boolean
        get() {
            // If the fragment has no context, the null cannot be cast to ConnectivityManager and
            // this line throws.
            val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

}
