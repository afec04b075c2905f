/*
 * Binds a list of Comments to ListView rows, one item_comments row per entry, showing the author,
 * time and text. Rows are recycled through a Holder stored in each view's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.zalrino.app.user.main.home.videos_comments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zalrino.app.user.R

/**
 * mListData is the caller's list object itself, not a copy, so getView reads whatever that list
 * holds at bind time.
 */
class CommentsAdapter(val mContext: Context, val mListData: ArrayList<Comments>) : BaseAdapter() {


    var arraylist: ArrayList<Comments> = ArrayList()

    init {

        arraylist.clear()
        arraylist.addAll(mListData)

    }


    /**
     * The row count follows mListData, so an empty list shows no rows.
     */
    override fun getCount(): Int {
        return mListData.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * A non-null convertView is a row this adapter inflated earlier, so its tag is taken to be a
     * Holder, and its three TextViews are overwritten with the entry at pos.
     */
    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View? {
        val viewHolderItem: Holder
        var newView: View
        if (convertView == null) {

            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            newView = inflater.inflate(R.layout.item_comments, null)

            // let holder (tag) remember your subViews
            viewHolderItem = Holder()

            viewHolderItem.mTextCommentUser = newView.findViewById(R.id.textCommentUser) as TextView

            viewHolderItem.mTextCommentTime = newView.findViewById(R.id.textCommentTime) as TextView
            viewHolderItem.mTextComment = newView.findViewById(R.id.textComment) as TextView



            newView.tag = viewHolderItem


        } else {
            newView = convertView
            viewHolderItem = convertView.tag as Holder
        }
        val commentByUser = mListData[pos].commentByUser
        val commentTime = mListData[pos].commentTime
        val comment = mListData[pos].comment


        viewHolderItem.mTextCommentUser!!.text = commentByUser
        viewHolderItem.mTextCommentTime!!.text = commentTime
        viewHolderItem.mTextComment!!.text = comment

        return newView
    }


    inner class Holder {
        internal var mTextCommentUser: TextView? = null
        internal var mTextCommentTime: TextView? = null
        internal var mTextComment: TextView? = null
    }


}
