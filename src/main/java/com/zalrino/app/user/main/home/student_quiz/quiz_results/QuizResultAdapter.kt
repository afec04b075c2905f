/*
 * ListView adapter that shows one row per QuizResult, with the quiz name and the winner name.
 * getView inflates item_quiz_results only when no recycled row is given and stores its TextViews
 * in a Holder on the view's tag. Recycled rows skip the findViewById lookups. mType sets how the
 * third text view is hidden.
 */
package com.zalrino.app.user.main.home.student_quiz.quiz_results

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zalrino.app.user.R
import java.util.ArrayList

class QuizResultAdapter(val mContext: Context, val mListData: ArrayList<QuizResult>, var mType: String) : BaseAdapter() {
    /**
     * This is a copy of mListData made at construction. getCount and getView read mListData, not
     * this copy.
     */
    var arraylist: ArrayList<QuizResult>

    init {
        this.arraylist = ArrayList()
        this.arraylist.clear()
        this.arraylist.addAll(mListData)
    }


    inner class Holder {
        internal var mTextQuizDate: TextView? = null
        internal var mTextQuizNo: TextView? = null
        internal var mTextDummy: TextView? = null
    }

    override fun getCount(): Int {
        return mListData.size
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so any item data must come
     * from mListData.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    @SuppressLint("ViewHolder")
    override fun getView(pos: Int, child: View?, parent: ViewGroup): View? {
        var child = child
        val holder: Holder
        if (child == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            child = inflater.inflate(R.layout.item_quiz_results, null)
            holder = Holder()
            holder.mTextQuizDate = child!!.findViewById<TextView>(R.id.textQuizDate)
            holder.mTextQuizNo = child.findViewById<TextView>(R.id.textQuizNo)
            holder.mTextDummy = child.findViewById<TextView>(R.id.textQuizDummy)
            child.tag = holder
        } else {
            // A recycled row already holds its Holder in the tag from when it was inflated.
            holder = child.tag as Holder
        }

        val quizName = mListData[pos].quizName
        val winnerName = mListData[pos].winnerName
        holder.mTextQuizDate!!.text = quizName
        holder.mTextQuizNo!!.text = winnerName
        // With "all" the dummy view is GONE and takes no space. With "home" it is INVISIBLE and
        // keeps its space. Any other mType leaves the visibility as it was inflated.
        if (mType.equals("all"))  holder.mTextDummy!!.visibility=View.GONE
        if (mType.equals("home")) holder.mTextDummy!!.visibility=View.INVISIBLE

        return child
    }
   }
