/*
 * Shows a filterable list of tasks, each row a single title. The constructor snapshots the full
 * list into arraylist, while mListData is the list actually shown; filter rebuilds mListData from
 * that snapshot and then tells the view to redraw. The type string sets how titles appear:
 * upper-cased for "task", as stored for "note".
 */
package com.zalrino.app.user.adapter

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

class TaskAdapter(val mContext: Context, val mListData: ArrayList<Task>, var type: String) : BaseAdapter()
{
    /**
     * Full set of tasks, copied once at construction; filter always reads from here, so later
     * changes to mListData are replaced on the next filter.
     */
    var arraylist: ArrayList<Task> = ArrayList()

    init {
        this.arraylist.clear()
        this.arraylist.addAll(mListData)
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
        if (child == null) {
            val mInflater = mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            child = mInflater.inflate(R.layout.item_task, null)
            holder = Holder()
            holder.mTextTestTitle = child.findViewById(R.id.textViewTestTitle)

            child.tag = holder
        } else {
            holder = child.tag as Holder
        }

        val title = mListData[pos].taskTitle
        // With any type other than "task" or "note" the text is not set, so a recycled row keeps
        // the title it showed before.
        if (type == "task") {
            holder.mTextTestTitle!!.apply {
                text = title!!.toUpperCase()
            }
        }
        if (type == "note") {
            holder.mTextTestTitle!!.apply {
                text = title
            }
        }
        return child
    }
    internal class Holder {
        internal var mTextTestTitle: TextView? = null
    }

    fun filter(character: String?) {
        // mListData is the list the caller passed in, so filtering changes that list in place.
        mListData.clear()


        // An empty query restores every task, while a null query leaves the list empty. Only the
        // title is lower-cased, so "math" matches "Math homework" but "Math" matches nothing.
        if (character != null && character.length == 0) {
            mListData.addAll(arraylist)
        } else {
            for (task in arraylist) {
                if (character != null) {
                    if (task.taskTitle!!.toLowerCase(Locale.getDefault()).contains(character)) {
                        Log.d("FilterChars", "" + character)
                        mListData.add(task)
                    }
                }
            }

        }
        notifyDataSetChanged()
    }

}
