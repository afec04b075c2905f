/*
 * Backs a list of tasks with one title row each, and narrows it with a case-insensitive substring
 * search. The constructor copies the given list into arraylist. filter then rebuilds the caller's
 * own list from that copy and asks the view to redraw. The shown rows and getCount both read
 * mListData.
 */
package com.zalrino.app.user.main.student_info_center.notice

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.zalrino.app.user.R
import com.zalrino.app.user.main.student_info_center.task.Task

import java.util.Locale

class NoticeAdapter(val mContext: Context, val mListData: ArrayList<Task>) : BaseAdapter() {
    /**
     * This is the copy taken at construction, and filter reads only from it. Only tasks present
     * when the adapter was built survive a filter call.
     */
    var arraylist: ArrayList<Task> = ArrayList()

    init {
        arraylist.clear()
        arraylist.addAll(mListData)
    }

    override fun getCount(): Int {
        return mListData.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(pos: Int, child: View?, parent: ViewGroup): View? {
        var child = child

        val holder: Holder
        // Bind the data efficiently with the holder.
        if (child == null) {
            val mInflater = mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A reused row keeps its Holder in the view tag, so findViewById runs only when a new
            // row is inflated.
            child = mInflater.inflate(R.layout.item_task, null)
            holder = Holder()
            holder.mTextTestTitle = child!!.findViewById<View>(R.id.textViewTestTitle) as TextView

            child.tag = holder
        } else {
            holder = child.tag as Holder

        }

        val taskTitle = mListData[pos].taskTitle
        holder.mTextTestTitle!!.text = taskTitle

        return child
    }

    inner class Holder {
        internal var mTextTestTitle: TextView? = null

    }

    //Filtering

    fun filter(character: String?) {
        // An empty query restores every task, and a null query leaves the list empty. Any other
        // query keeps tasks whose title contains it after both are lower-cased in the default
        // locale, so "ma" keeps "Math Test".
        mListData.clear()
        if (character != null && character.length == 0) {
            mListData.addAll(arraylist)
        } else {

            for (notice in arraylist) {
                if (character != null) {
                    val lang = Locale.getDefault()
                    if (notice.taskTitle.toLowerCase(lang).contains(character.toLowerCase(lang))) {
                        Log.d("FilterChars", "" + character)
                        mListData.add(notice)
                    }
                }
            }

        }
        notifyDataSetChanged()
    }

}
