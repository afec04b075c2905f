/*
 * Loads the current user's gallery media from the API and shows its images in a three-column grid.
 * onCreateView requests "gallery/getmedia/<uuid>" through Volley, or reuses entries that data
 * already holds. The response handler walks the groups under "data" and keeps only groups whose
 * "_id" is "image". It appends each "img" URL to data as a Gallery and then calls getImages to
 * attach the adapter. A TransparentProgressDialog covers the request and is dismissed on success,
 * on error responses, on parse failures and when the network is down.
 */
package com.zalrino.app.user.main.gallery.images

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.zalrino.app.user.R
import com.zalrino.app.user.util.Global
import com.zalrino.app.user.util.loader.TransparentProgressDialog
import com.zalrino.app.user.util.utils.ClearCache
import com.zalrino.app.user.util.utils.VollySingleTon

import org.json.JSONException
import org.json.JSONObject

class GalleryImageFragment : Fragment() {
    /**
     * Lives as long as the fragment instance, so a recreated view can show it without a new
     * request. Entries are only ever appended.
     */
    internal var data =  ArrayList<Gallery>()
    var gallery =  ArrayList<String>()
    lateinit var mRecyclerView:RecyclerView
    lateinit var mAdapter: GalleryImageAdapter
    lateinit var dialog: TransparentProgressDialog
    lateinit var view_layout: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        view_layout = inflater.inflate(R.layout.fragment_gallery_image, container, false)
        // Both makeRequestToServer and getImages show this dialog, so it must exist before either
        // runs.
        dialog = TransparentProgressDialog(context)
        mRecyclerView = view_layout.findViewById<RecyclerView>(R.id.list)
        // An empty list means no successful load has happened yet for this instance, so the server
        // is asked. Otherwise the cached entries are shown.
        if(data.size==0)
        {
            makeRequestToServer(null,"gallery/getmedia/"+Global().uuid,Request.Method.GET,"api_gallery")
        }
        else getImages()
        return view_layout
    }

    /**
     * Shows the progress dialog while the grid is set up. With an empty list it dismisses at once
     * and no adapter is attached.
     */
    fun getImages(){
        dialog.show()

        if(data.size==0)
        {
            dialog.dismiss()
        }
        // Each pass sets the same grid and a new adapter over the whole list. With 5 entries the
        // adapter is assigned 5 times, and the last one stays, showing all 5.
        for(i in 0 until data.size)
        {

            mRecyclerView.layoutManager = GridLayoutManager(context, 3)
            mRecyclerView.setHasFixedSize(true)
            // Type "image" makes each cell open ViewImageActivity on tap.
            mAdapter=GalleryImageAdapter(context!!

                    ,data,"image")
            mRecyclerView.adapter=mAdapter
            dialog.dismiss()
        }
    }

    /**
     * Dismisses the progress dialog, then shows the URL in a title-less Theme_Dialog window using
     * the card_full_image layout.
     */
    fun viewImage(pos:Int,url:String){
        dialog.dismiss()
        val imageDialog = Dialog(context, R.style.Theme_Dialog)
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        imageDialog.setContentView(R.layout.card_full_image)
        val imageView = imageDialog.findViewById<View>(R.id.imageView) as ImageView
        Glide.with(this).load(url).into(imageView)


        imageDialog.show()
    }
    /**
     * Clears the cache and checks connectivity before sending. The request URL is globalUrl_API
     * plus the relative path, and post_data is null for GET.
     */
    private fun makeRequestToServer(post_data: JSONObject?, url: String, method: Int, apiName: String) {
        ClearCache.deleteCache(context)
        if (isNetworkAvailable()) {
            dialog.show()
            android.util.Log.d("post_data", url + post_data)
            val jsonObjectRequest = JsonObjectRequest(
                    method, Global().globalUrl_API + url, post_data,
                    Response.Listener<JSONObject> { response ->
                        android.util.Log.d("ResponseReceived ", "" + response!!.toString())
                        try {
                            // A statusCode of 1 means success and triggers parsing. 2 shows the
                            // credentials message, and any other value or a missing key shows the
                            // generic error.
                            if (response!!.has("statusCode")) {
                                // A statusCode that is not a number throws NumberFormatException,
                                // which the outer catch handles by dismissing the dialog.
                                when (Integer.parseInt(response!!.getString("statusCode"))) {
                                    1 -> try {

                                        when (apiName) {

                                                "api_gallery" -> {
                                                    // Dismissed before parsing; getImages shows it again
                                                    // while the grid is built.
                                                    dialog.dismiss()
                                            var mediaGroups = response.getJSONArray("data")
                                            // An empty array gives the range 0..-1, so the loop
                                            // body never runs and getImages then sees whatever
                                            // data already held.
                                            for (i in 0..mediaGroups.length()-1)
                                            {var groupType =""
                                                try {
                                                     // A group with no "_id" keeps groupType as "", so it is
                                                     // skipped instead of failing the whole parse.
                                                     groupType = mediaGroups.getJSONObject(i).getString("_id")
                                                }catch(e:Exception){}
                                                // Only the group with _id "image" is used; other
                                                // groups are ignored.
                                                if(groupType.equals("image"))
                                                {
                                               var imagesArray = mediaGroups.getJSONObject(i).getJSONArray("data")
                                                    for(j in 0..imagesArray.length()-1)
                                                    {
                                                        var gallery = Gallery()
                                                        // The name uses the group index i, not j, so every
                                                        // image in one group shares it. For example, the
                                                        // group at index 2 gives "Image 2" for each of its
                                                        // images.
                                                        gallery.name = "Image " + i
                                                        gallery.url = imagesArray.getJSONObject(j).getString("img")
                                                        data.add(gallery)
                                                    }

                                                }

                                            }
                                                    // Called once after all groups are parsed, so the
                                                    // grid is built from the full list.
                                                    getImages()
                                        }
                                        }
                                    } catch (ex: JSONException) {
                                        dialog.dismiss()
                                        ex.printStackTrace()
                                    }



                                    2 -> {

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

                android.util.Log.d("Error.Response", error.toString())
            }
            )
            // Waits 30 seconds and retries once; with a multiplier of 1.0, the retry also waits 30
            // seconds.
            jsonObjectRequest.retryPolicy = DefaultRetryPolicy(30000, 1, 1.0f)
            // Keeps Volley from answering with a cached response, so each load hits the server.
            jsonObjectRequest.setShouldCache(false)
            // Volley delivers the listener callbacks on the main thread, so they can touch the
            // dialog and views directly.
            VollySingleTon.getInstance(context).addToRequestQueue(jsonObjectRequest)
        } else {
            dialog.dismiss()
            Toast.makeText(context, "Unable to connect \n Please check internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


}
