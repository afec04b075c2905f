/*
 * Supplies RecyclerView cells for a list of Gallery items, each cell inflated from one card layout
 * that holds a single ImageView. What a cell shows depends on the type string given at
 * construction: for "image" the item's url is loaded into the ImageView with Glide, and for any
 * other value the cell is left as inflated.
 */
package com.zalrino.app.user.main.gallery.videos

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrino.app.user.R
import com.zalrino.app.user.main.gallery.images.Gallery

class GalleryVideoAdapter(internal var context: Context, internal var data: List<Gallery>,
                          internal var type:String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mView = LayoutInflater.from(parent.context).inflate(R.layout.card_gallery_image, parent, false)
        return MyItemHolder(mView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast to MyItemHolder holds because onCreateViewHolder creates that holder for every
        // viewType; Glide shows empty_photo while loading and on failure, and keeps both source
        // and resized images in its disk cache.
        if (type == "image") {
            Glide.with(context).load(data[position].url).apply(
                RequestOptions().placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()).into((holder as MyItemHolder).mImg)
        } else if (type == "gallery") {

        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class MyItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up once when the holder is built, so binding a recycled cell needs no further
         * findViewById.
         */
        internal var mImg: ImageView = itemView.findViewById(R.id.item_img)
    }// end inner class

}
