package com.zalrino.app.user.main.student_info_center.schedule.exam_schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.zalrino.app.user.R
import com.zalrino.app.user.adapter.ListViewHolder

class ExamScheduleAdapter(
    /**
     * The activity from which the Adapter is called.
     */
    context: Context,
    resource: Int,
    /**
     * The [ArrayList] that stores all the information related to the exam
     * schedule.
     */
    var mExamSchedule: ArrayList<ExamSchedule>
) : ArrayAdapter<ExamSchedule>(context, resource, mExamSchedule) {
    /**
     * Context.LAYOUT_INFLATER_SERVICE names the platform inflater, so the cast yields a
     * LayoutInflater.
     */
    private val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    override fun getViewTypeCount(): Int {
        // A list view needs at least one view type, even when the schedule is empty
        return maxOf(count, 1)
    }

    /**
     * Every row uses the single layout item_exam_schedule, so all positions share type 0, which is
     * within the range getViewTypeCount allows.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ListViewHolder.ExamScheduleViewHolder
        val item = getItem(position)
        // A recycled row already carries its holder in its tag, so lookups by id run only when a
        // row is first inflated.
        if (convertView == null) {
            // Passing false keeps the row unattached; the list view adds it to the parent itself.
            convertView = mInflater.inflate(R.layout.item_exam_schedule, parent, false)
            holder = ListViewHolder.ExamScheduleViewHolder()
            holder.mTextExamSubjectName = convertView.findViewById<View>(R.id.textExamSubjectName) as TextView
            holder.mTextExamDate = convertView.findViewById<View>(R.id.textExamDate) as TextView
            holder.mTextExamTime = convertView.findViewById<View>(R.id.textExamTime) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ListViewHolder.ExamScheduleViewHolder
        }
        // getItem is non-null for any position below getCount, which the list view never exceeds.
        val mExamSubjectName = item!!.examSubjectName
        val mExamDate = item.examDate
        val mExamTime = item.examTime
        holder.mTextExamSubjectName!!.text = mExamSubjectName
        holder.mTextExamDate!!.text = mExamDate
        holder.mTextExamTime!!.text = mExamTime
        return convertView
    }

    /**
     * Counts the backing list directly, so items added to mExamSchedule show after
     * notifyDataSetChanged.
     */
    override fun getCount(): Int {
        return mExamSchedule.size
    }
}
