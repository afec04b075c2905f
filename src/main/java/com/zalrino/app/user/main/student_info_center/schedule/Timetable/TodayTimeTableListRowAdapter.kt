/*
 * Feeds a list view with today's classes, one row per TodayTimeTable. Each row holds the room,
 * start time, subject, timing, teacher details and a coloured timeline marker. The list is handed
 * to ArrayAdapter and also kept as mTodayTimeTable, which getCount reads. getView inflates a row
 * once and caches its views in a ListViewHolder.TodayTimeTable stored in the row's tag. On every
 * call it copies the item's fields into those views and picks the marker colour from the item's
 * status.
 */
package com.zalrino.app.user.main.student_info_center.schedule.Timetable

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.zalrino.app.user.R
import com.zalrino.app.user.adapter.ListViewHolder
import com.zalrino.app.user.util.model.TodayTimeTable
import com.zalrino.app.user.util.timeline.CircleColorStatus
import com.github.vipulasri.timelineview.TimelineView

class TodayTimeTableListRowAdapter(context: Context, resource: Int,
        var mTodayTimeTable: ArrayList<TodayTimeTable>) : ArrayAdapter<TodayTimeTable>(context, resource, mTodayTimeTable) {
    private val mInflater: LayoutInflater

    init {

        // The inflater is fetched once here and reused by every getView call.
        this.mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    }

    /**
     * Reports as many view types as rows, and at least one for an empty day, although
     * getItemViewType always returns 0, so every row shares one type.
     */
    override fun getViewTypeCount(): Int {
        return maxOf(1, count)
    }

    override fun getItemViewType(position: Int): Int {
        // With a single type, any recycled row can serve any position, so the holder cast in
        // getView always finds the same holder class.
        return 0
    }

    override fun getCount(): Int {
        // The row count comes from mTodayTimeTable. An empty day gives zero rows, which is why
        // getViewTypeCount falls back to 1.
        return if (mTodayTimeTable == null) 0 else mTodayTimeTable!!.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        val item = getItem(position)
        val table: ListViewHolder.TodayTimeTable


        if (convertView == null) {

            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row; the list adds the row itself.
            convertView = mInflater.inflate(R.layout.item_today_timetable, parent, false)
            table = ListViewHolder.TodayTimeTable()

            table.mTextRoomNo = convertView!!.findViewById<View>(R.id.textRoomNo) as TextView
            table.mTextHour = convertView.findViewById<View>(R.id.textViewHour) as TextView
            table.mTextMin = convertView.findViewById<View>(R.id.textViewMin) as TextView
            table.mTextAmPm = convertView.findViewById<View>(R.id.textViewAmPm) as TextView

            table.mTextClassSubjectName = convertView.findViewById<View>(R.id.textClassSubjectName) as TextView
            table.mTextClassSubjectTiming = convertView.findViewById<View>(R.id.textClassTiming) as TextView
            table.mImageClassSubjectTeacherPic = convertView.findViewById<View>(R.id.imageClassSubjectTeacher) as ImageView
            table.mTextClassSubjectTeacherName = convertView.findViewById<View>(R.id.textClassSubjectTeacherName) as TextView
            table.mTextClassSubjectTeacherDesig = convertView.findViewById<View>(R.id.textClassSubjectTeacherDesig) as TextView

            table.mTimelineView = convertView.findViewById(R.id.time_marker) as TimelineView

            convertView.tag = table

        } else {

            // A recycled row already carries its holder, so only the binding steps below run for
            // it.
            table = convertView.tag as ListViewHolder.TodayTimeTable
        }

        // Bind the data efficiently with the holder.
        val mRoomNo = item.getRoomno()
        val mHour = item.getmTimeHour()
        val mMin = item.getmTimeMin()
        val mAmPm = item.getmTimeAmPm()
        val mClassSubjectName = item.getclassSubjectName()
        val mClassSubjectTiming = item.getclassTiming()
        val mClassSubjectTeacherPic = item.getclassSubjectTeacherImage()
        val mClassSubjectTeacherName = item.getclassSubjectTeacherName()
        val mClassSubjectTeacherDesig = item.getclassSubjectTeacherDesig()
        val mTimeLineStatus = item.getStatus()


        table.mTextRoomNo!!.text = mRoomNo
        table.mTextHour!!.text = mHour
        table.mTextMin!!.text = mMin
        table.mTextAmPm!!.text = mAmPm

        table.mTextClassSubjectName!!.text = mClassSubjectName
        table.mTextClassSubjectTiming!!.text = mClassSubjectTiming
        table.mImageClassSubjectTeacherPic!!.setImageResource(R.mipmap.ic_launcher)
        table.mTextClassSubjectTeacherName!!.text = mClassSubjectTeacherName
        table.mTextClassSubjectTeacherDesig!!.text = mClassSubjectTeacherDesig


        // This call comes after the launcher icon set above and wins, so every row ends up showing
        // this bundled picture.
        table.mImageClassSubjectTeacherPic!!.setImageResource(R.drawable.profile_demo)

        // Statuses are compared by identity; LIGHTBLUE draws a light blue marker and YELLOW a yellow one.
        if (mTimeLineStatus === CircleColorStatus.LIGHTBLUE) {
            table.mTimelineView!!.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker), ContextCompat.getColor(context, R.color.colorLightBlue))
        } else if (mTimeLineStatus === CircleColorStatus.YELLOW) {
            table.mTimelineView!!.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker), ContextCompat.getColor(context, R.color.colorYellow))
        } else {
            // Any other status, including null, gets a red marker.
            table.mTimelineView!!.setMarker(ContextCompat.getDrawable(context, R.drawable.ic_marker), ContextCompat.getColor(context, R.color.colorRed))
        }


        return convertView
    }

}
