/*
 * Shows a list of ProgramSchedule items in a ListView, one item_program_schedule row per item,
 * with its title, published-on and scheduled-on text. Each new row stores a
 * ListViewHolder.ProgramScheduleViewHolder in its tag, so the three findViewById lookups run only
 * when the row is first inflated. The row count is read from mProgramSchedule, the same list
 * handed to ArrayAdapter.
 */
package com.zalrino.app.user.main.student_info_center.schedule.program_schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.zalrino.app.user.R
import com.zalrino.app.user.adapter.ListViewHolder

class ProgramScheduleAdapter(context: Context, resource: Int, var mProgramSchedule: ArrayList<ProgramSchedule>): ArrayAdapter<ProgramSchedule>(context, resource, mProgramSchedule) {
    /**
     * Obtained once from the constructor's context and reused for every inflated row.
     */
    private val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val programSchedule = getItem(position)
        val view: View
        val programScheduleViewHolder: ListViewHolder.ProgramScheduleViewHolder
        // A null convertView means there is no recycled row, so a new one is inflated without
        // attaching it to parent.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_program_schedule, parent, false)
            programScheduleViewHolder = ListViewHolder.ProgramScheduleViewHolder().apply {
                mTextProgramTitle = view.findViewById<TextView>(R.id.textProgramTitle)
                mTextProgramPublishedOn = view.findViewById<TextView>(R.id.textProgramPublishedOn)
                mTextProgramScheduledOn = view.findViewById<TextView>(R.id.textProgramScheduledOn)
            }
            // The tag is what the else branch casts back, so a reused row skips the id lookups.
            view.tag = programScheduleViewHolder
        } else {
            view = convertView
            programScheduleViewHolder = view.tag as ListViewHolder.ProgramScheduleViewHolder
        }
        // The !! throws if getItem returns null for this position.
        val getProgramTitle: String = programSchedule!!.programTitle
        val getProgramPublishedOn: String = programSchedule.programPublishedOn
        val getProgramScheduledOn: String = programSchedule.programScheduledOn
        programScheduleViewHolder.mTextProgramTitle!!.text = getProgramTitle
        programScheduleViewHolder.mTextProgramPublishedOn!!.text = getProgramPublishedOn
        programScheduleViewHolder.mTextProgramScheduledOn!!.text = getProgramScheduledOn
        return view
    }

    /**
     * Every position reports type 0, so any recycled row fits any position.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        // ListView requires at least one view type, even for an empty list
        return maxOf(1, this.count)
    }

    /**
     * The size comes straight from mProgramSchedule.
     */
    override fun getCount(): Int {
        return mProgramSchedule.size
    }
}
