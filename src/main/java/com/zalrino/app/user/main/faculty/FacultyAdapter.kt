/*
 * Binds a list of Faculty items to grid cells inflated from item_faculty. onCreateViewHolder
 * inflates a cell and keeps its views in MyItemHolder; onBindViewHolder fills them from data,
 * hides the qualification and experience rows when they hold no value and loads the profile image
 * with Glide.
 */
package com.zalrino.app.user.main.faculty

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.zalrino.app.user.R

/**
 * context is used only for Glide loading; inflation uses the parent's context instead.
 */
class FacultyAdapter(internal var context: Context, internal var data: List<Faculty>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // attachToRoot is false because RecyclerView attaches the view itself.
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_faculty, parent, false)
        return MyItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val facultyName = data[position].facultyName
        val facultyQualification = data[position].facultyQualification
        val facultyExperience = data[position].facultyExperience
        val facultyProfileImage = data[position].facultyProfileImage
        (holder as MyItemHolder).mTextFacultyName.text = facultyName

        // TextUtils.isEmpty treats null or "" as empty, so a missing qualification hides the row
        // with GONE.
        if (TextUtils.isEmpty(facultyQualification)) {
            holder.mTextFacultyQualification.visibility = View.GONE
        } else {
            holder.mTextFacultyQualification.visibility = View.VISIBLE
            holder.mTextFacultyQualification.text = facultyQualification
        }

        // FacultyActivity appends " of experience" to every value, so this exact string means the
        // server sent no experience; "5 years of experience" is shown as is.
        if (facultyExperience == " of experience") {
            holder.mTextFacultyExperience.visibility = View.GONE
        } else {
            holder.mTextFacultyExperience.visibility = View.VISIBLE
            holder.mTextFacultyExperience.text = facultyExperience
        }

        // dummy_user is shown while loading and when the load fails; DiskCacheStrategy.ALL caches
        // both the original and the transformed image.
        Glide.with(context).load(facultyProfileImage).apply(RequestOptions().placeholder(R.drawable.dummy_user).error(R.drawable.dummy_user).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()).into(holder.mImageFaculty)
    }


    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up the four views once per cell so that binding does not repeat findViewById.
     */
    class MyItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var mTextFacultyName: TextView = itemView.findViewById(R.id.textFacultyName)
        internal var mTextFacultyQualification: TextView = itemView.findViewById(R.id.textFacultyQualification)
        internal var mTextFacultyExperience: TextView = itemView.findViewById(R.id.textFacultyExperience)
        internal var mImageFaculty: ImageView = itemView.findViewById(R.id.imageFacultyProfile)
    }


}
