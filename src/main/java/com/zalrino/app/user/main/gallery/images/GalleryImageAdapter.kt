/*
 * Shows a list of Gallery entries as image cells, loading each entry's URL with Glide into the
 * cell's ImageView. The type string chosen at construction decides how cells bind. With "image",
 * the full picture loads and a tap opens ViewImageActivity through a shared-element transition
 * keyed by the URL. With "gallery", a 0.6 thumbnail shows first and no tap handler is set. With
 * any other value, nothing is loaded into the cell.
 */
package com.zalrino.app.user.main.gallery.images

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrino.app.user.R

class GalleryImageAdapter(
        internal var context: Context,
        internal var data: List<Gallery>,
        internal var type:String) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_gallery_image, parent, false)

        return MyItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Type is compared on each bind, so a value other than "image" or "gallery" leaves the
        // cell's ImageView without a Glide request or a click listener.
        if(type.equals("image"))
        {
            Glide.with(context).load(data.get(position).getUrl()).apply(
                    RequestOptions()
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.empty_photo)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fitCenter()
            ).into((holder as MyItemHolder).mImg)
            // The listener captures the position from this bind, and the title passed along is
            // always "Gallery".
            holder.mImg.setOnClickListener {
                showExpandableImage(context,data.get(position).getUrl() , "Gallery",holder.mImg)
            }
        }
        else if(type.equals("gallery"))
        {
            // thumbnail(0.6f) first shows a version at 60% of the target size while the full image
            // loads.
            Glide.with(context).load(data.get(position).getUrl()).thumbnail(0.6f).apply(
                    RequestOptions()
                            .placeholder(R.drawable.empty_photo)
                            .error(R.drawable.empty_photo)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .fitCenter()
            ).into((holder as MyItemHolder).mImg)
        }

    }


    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up item_img once per inflated cell so that binding can reuse it.
     */
    class MyItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var mImg: ImageView

        init {
            mImg = itemView.findViewById<View>(R.id.item_img) as ImageView
        }
    }
    /**
     * The "url" and "type" extras are the keys ViewImageActivity reads. The transition pairs the
     * tapped view with a name equal to the URL, which ViewImageActivity sets on its PhotoView. A
     * context that is not an Activity fails the cast, and the catch prints the error, so nothing
     * opens.
     */
    fun showExpandableImage(context: Context, imageUri: String, title: String, view: View) {
        try {
            val i = Intent(context, ViewImageActivity::class.java)
            i.putExtra("url", imageUri)
            i.putExtra("type", title)

            val option = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context as Activity?,
                    android.support.v4.util.Pair.create(view, imageUri))
            android.support.v4.app.ActivityCompat.startActivity(context, i, option.toBundle())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
