/*
 * Feeds a grid of option tiles from a list of SICOptions: the count comes from the list, each tile
 * shows that entry's title and icon, and tapping a tile starts one of eight activities chosen by
 * the tile's position, not by the entry's data. getItem always returns null and getItemId always
 * returns 0, so nothing can be learned about a tile through them.
 */
package com.zalrino.app.user.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.main.student_info_center.apply_for_leave.ApplyForLeaveActivity
import com.zalrino.app.user.main.student_info_center.attendance.AttendanceTabsActivity
import com.zalrino.app.user.main.student_info_center.books_stationary.BooksStationaryActivity
import com.zalrino.app.user.main.student_info_center.fees.FeesActivity
import com.zalrino.app.user.main.student_info_center.notes.NotesActivity
import com.zalrino.app.user.main.student_info_center.schedule.ScheduleActivity
import com.zalrino.app.user.main.student_info_center.score.ScoreActivity
import com.zalrino.app.user.main.student_info_center.task.TasksActivity
import com.zalrino.app.user.util.model.SICOptions
import com.zalrino.app.user.util.utils.RippleRelativeLayout

/**
 * mContext must be able to start activities and supply the layout inflater; mArraySICOption is
 * held by reference, not copied, so a change to it shows up once the grid asks for views again.
 */
class SICGridAdapter(val mContext: Context, val mArraySICOption: ArrayList<SICOptions>) : BaseAdapter() {

    override fun getCount(): Int {
        return mArraySICOption.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertViewLocal = convertView

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // A view is inflated only when none is passed in; text, icon and listener are set for this
        // position either way.
        if (convertViewLocal == null) {
            convertViewLocal = View(mContext)

            // Inflating with a null parent means the layout params on the root of item_grid_sic
            // are not applied against the grid.
            convertViewLocal = inflater.inflate(R.layout.item_grid_sic, null)
        }

        // set value into textview
        val textView = convertViewLocal.findViewById<View>(R.id.textSIC) as TextView
        val imageView = convertViewLocal.findViewById<View>(R.id.imageSIC) as ImageView
        // The same position indexes both the title and the icon, so they always come from one
        // entry.
        textView.text = mArraySICOption[position].getmTitle()

        // set the option icon
        imageView.setImageResource(mArraySICOption[position].getmIcon())

        val mainFrame = convertViewLocal.findViewById<RippleRelativeLayout>(R.id.rippleSic)
        // The listener is replaced on every call, so a recycled view opens its current row.
        mainFrame.setOnRippleCompleteListener { _ ->
            when (position) {
                0 -> mContext.startActivity(Intent(mContext, ScheduleActivity::class.java))
                1 -> mContext.startActivity(Intent(mContext, AttendanceTabsActivity::class.java))
                2 -> mContext.startActivity(Intent(mContext, ScoreActivity::class.java))
                3 -> mContext.startActivity(Intent(mContext, ApplyForLeaveActivity::class.java))
                4 -> mContext.startActivity(Intent(mContext, NotesActivity::class.java))
                5 -> mContext.startActivity(Intent(mContext, BooksStationaryActivity::class.java))
                6 -> mContext.startActivity(Intent(mContext, TasksActivity::class.java))
                7 -> mContext.startActivity(Intent(mContext, FeesActivity::class.java))
                else -> {
                }
            }
        }

        return convertViewLocal
    }

}
