/*
 * Binds a list of WeekTimeTable entries into a strip of day cells, each sized to one seventh of
 * the screen width so that seven cells span the display. onCreateViewHolder inflates and sizes a
 * cell. onBindViewHolder fills in the three-letter day name and the date, picks a colour scheme
 * from mTTType, and gives a circle background to the cell whose date equals selectedDay. Changes
 * to selectedDay or the list show up only when cells are bound again.
 */
package com.zalrino.app.user.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrino.app.user.R
import com.zalrino.app.user.util.model.WeekTimeTable

import java.util.ArrayList

/**
 * The exact string "info" in mTTType selects dark day text, and any other value selects white
 * text. selectedDay is compared with each item's date string, not with its day name.
 */
class WeekTimeTableListAdapter(internal var context: Context, var mListOptions: ArrayList<WeekTimeTable>,var mTTType:String, var selectedDay:String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return WeekTTViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_week_timetable, parent, false).apply {
                // This uses integer division, so on a 1080-pixel-wide display each cell is 154
                // pixels wide and 2 pixels are left over.
                layoutParams.width = getScreenWidth()/7
            }
        )
    }

    override fun getItemCount(): Int {
        return mListOptions.size
    }

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentItem = mListOptions[position]
        val day = currentItem.day
        val date = currentItem.date

        // day must be non-null and at least three characters long; for example, "Monday" is shown
        // as "Mon".
        val strDay = day!!.substring(0,3)
        (holder as WeekTTViewHolder).mTextDay.text = strDay
        holder.mTextDate.text = date

        // Colours are reset on every bind before the selection check, so a recycled cell that was
        // selected gets its normal date colour back.
        if (mTTType == "info"){
            holder.mTextDay.setTextColor(context.resources.getColor(android.R.color.black))
            holder.mTextDate.setTextColor(context.resources.getColor(android.R.color.darker_gray))
        }else {
            holder.mTextDay.setTextColor(context.resources.getColor(android.R.color.white))
            holder.mTextDate.setTextColor(context.resources.getColor(R.color.colorText))
        }

        // Only the matching date gets the circle; any other date has it cleared, since a recycled
        // holder may have shown the selected day.
        if(date!! == selectedDay) {
            if (mTTType == "info"){
                holder.mTextDate.setTextColor(context.resources.getColor(android.R.color.white))
                holder.mTextDate.setBackgroundResource(R.drawable.bg_red_circle)
            }else{
                holder.mTextDate.setTextColor(context.resources.getColor(android.R.color.white))
                holder.mTextDate.setBackgroundResource(R.drawable.bg_circle_light_blue)
            }

        } else {
            holder.mTextDate.setBackgroundResource(0)
        }
    }

    /**
     * Every row uses the same layout, so a single view type is enough.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    class WeekTTViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var mTextDay: TextView = itemView.findViewById(R.id.textWeekDay)
        internal var mTextDate: TextView = itemView.findViewById(R.id.textWeekDate)
        internal var mLinearTimetable: LinearLayout = itemView.findViewById(R.id.linearTimetable)

    }

    @SuppressLint("ObsoleteSdkInt")
    fun getScreenWidth():Int{
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }
}
