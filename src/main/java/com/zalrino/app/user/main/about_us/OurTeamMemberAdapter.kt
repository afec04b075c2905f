/*
 * Binds a list of OurTeam entries to item_our_team_member rows, each a third of the display width
 * wide. Glide loads the profile image and falls back to profile_demo when loading fails. The
 * adapter reads mListOptions directly, so changes show only after the adapter is notified.
 */
package com.zalrino.app.user.main.about_us

import android.content.Context
import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrino.app.user.R

import java.util.ArrayList

class OurTeamMemberAdapter(
        internal var context: Context,
        var mListOptions: ArrayList<OurTeam>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_our_team_member, parent, false)
        // Integer division of the full display width: on a 1080-pixel display each row is 360
        // pixels wide.
        view.layoutParams.width = (getScreenWidth()/3)
        return OurTeamMemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mListOptions[position]
        val mMemberName = data.memberName
        val mMemberDesig = data.memberDesig
        val imageProfile = data.memberProfileImage
        // The cast holds because onCreateViewHolder creates only this holder type.
        holder as OurTeamMemberViewHolder
        holder.mTextMemberName.text = mMemberName
        holder.mTextMemberDesig.text = mMemberDesig
        // With DiskCacheStrategy.ALL, a row that is bound again can load its image from the disk
        // cache.
        Glide.with(context).load(imageProfile).apply(RequestOptions()
                .error(R.drawable.profile_demo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.mImageProfile)
    }

    override fun getItemCount(): Int = mListOptions.size

    class OurTeamMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var mTextMemberName: TextView = itemView.findViewById(R.id.textMemberName)
        internal var mTextMemberDesig: TextView = itemView.findViewById(R.id.textMemberDesig)
        internal var mImageProfile:ImageView = itemView.findViewById(R.id.memberProfile)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    fun getScreenWidth(): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }


}
