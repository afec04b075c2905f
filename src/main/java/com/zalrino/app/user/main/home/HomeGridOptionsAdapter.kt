/*
 * Lays out the home screen menu as a RecyclerView of fixed-width tiles, each built from a
 * HomeOptions name and icon. onCreateViewHolder inflates one tile layout and sizes it from the
 * display width through getScreenWidth. onBindViewHolder fills the holder's title and icon, then
 * sets a ripple-complete listener that opens a screen chosen by the tile's list position. The list
 * order must therefore match the position cases in that listener, because a tile's label and its
 * destination are tied only by index.
 */
package com.zalrino.app.user.main.home

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.login.LoginActivity
import com.zalrino.app.user.main.about_us.AboutUsActivity
import com.zalrino.app.user.main.contact_us.ContactUsActivity
import com.zalrino.app.user.main.facilities.FacilitiesActivity
import com.zalrino.app.user.main.faculty.FacultyActivity
import com.zalrino.app.user.main.gallery.GalleryTabActivity
import com.zalrino.app.user.main.student_info_center.InformationActivity
import com.zalrino.app.user.util.utils.RippleRelativeLayout
import com.zalrino.app.user.util.utils.SaveSharedPreference
import java.util.ArrayList

class HomeGridOptionsAdapter(internal var context: Context, var mListOptions: ArrayList<HomeOptions>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every tile uses the same layout, so the adapter reports the single view type 0 for each
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_home_options, parent, false)
            // each item takes a sixth of the screen width
            view.layoutParams.width = getScreenWidth() / 6
            return HomeGridOptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val options = mListOptions[position]
        val optionName = options.optionName
        val optionIcon = options.optionIcon
        (holder as HomeGridOptionViewHolder).let {
            it.mTextTitle.text = optionName
            it.mImageIcon.setImageResource(optionIcon)
            it.mRippleHome.setOnRippleCompleteListener(object :
                RippleRelativeLayout.OnRippleCompleteListener {
                override fun onComplete(rippleView: RippleRelativeLayout?) {
                    // The listener uses the position captured at bind time; positions above 5
                    // match no branch, and tapping those tiles does nothing.
                    when (position) {
                        0 -> {
                            // Position 0 goes straight to InformationActivity when a student id is
                            // stored, and to LoginActivity tagged "HOME" when the stored id is
                            // empty.
                            var studentId = SaveSharedPreference.getStudentId(context)
                            if (studentId.isNotEmpty()) {
                                context.startActivity(
                                    Intent(
                                        context,
                                        InformationActivity::class.java
                                    )
                                )
                            } else {
                                context.startActivity(
                                    Intent(
                                        context,
                                        LoginActivity::class.java
                                    ).putExtra("tag", "HOME")
                                )
                            }
                        }
                        1 -> context.startActivity(Intent(context, GalleryTabActivity::class.java))
                        2 -> context.startActivity(Intent(context, AboutUsActivity::class.java))
                        3 -> context.startActivity(Intent(context, FacultyActivity::class.java))
                        4 -> context.startActivity(Intent(context, ContactUsActivity::class.java))
                        5 -> context.startActivity(Intent(context, FacilitiesActivity::class.java))
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return mListOptions.size
    }

    /**
     * Returns the default display's width in pixels; for example, a 1080-pixel-wide display gives
     * 180-pixel tiles after the division by 6 in onCreateViewHolder.
     */
    fun getScreenWidth(): Int {
        val wm =
            context.getSystemService(Context.WINDOW_SERVICE)as WindowManager
        val display = wm.defaultDisplay
        val point = Point()
        display.getSize(point)

        return point.x
    }

    /**
     * Looks up the three views once when the holder is created, so binding only sets the text, the
     * icon and the listener.
     */
    class HomeGridOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var mTextTitle: TextView = itemView.findViewById(R.id.textHomeOption)
        internal var mImageIcon: ImageView = itemView.findViewById(R.id.imageHomeOption)
        internal var mRippleHome: RippleRelativeLayout = itemView.findViewById(R.id.rippleHome)
    }
}
