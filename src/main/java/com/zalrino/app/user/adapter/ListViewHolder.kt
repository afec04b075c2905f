/*
 * Groups plain holder classes for list rows, each subclassing the empty open base so they share
 * one supertype. None of them looks up or fills views; every field starts null and must be
 * assigned by whoever inflates the row before it is read.
 */
package com.zalrino.app.user.adapter

import android.widget.ImageView
import android.widget.TextView
import com.github.vipulasri.timelineview.TimelineView

open class ListViewHolder {

    /**
     * Row holder for a timetable entry; the time is kept in three separate text views for hour,
     * minutes and the AM/PM marker, beside the full timing text, and the row also carries a
     * TimelineView from the timeline library.
     */
    internal class TodayTimeTable : ListViewHolder() {
        internal var mTextClassSubjectName: TextView? = null
        internal var mTextRoomNo: TextView? = null
        internal var mTextClassSubjectTeacherName: TextView? = null
        internal var mTextClassSubjectTeacherDesig: TextView? = null
        internal var mTextClassSubjectTiming: TextView? = null
        internal var mTextHour: TextView? = null
        internal var mTextMin: TextView? = null
        internal var mTextAmPm: TextView? = null
        internal var mImageClassSubjectTeacherPic: ImageView? = null
        internal var mTimelineView: TimelineView? = null
    }


    /**View Holder for News**/
    class NewsView:ListViewHolder(){
        internal var mTextTitle: TextView? = null
        internal var mTextDesc: TextView? = null
        internal var mImageNewsHead: ImageView? = null
    }


    class ExamScheduleViewHolder : ListViewHolder()
    {
        internal var mTextExamSubjectName: TextView? = null
        internal var mTextExamTime: TextView? = null
        internal var mTextExamDate: TextView? = null
    }


    internal class UploadedQueView : ListViewHolder() {

        internal var mTextQueTitle: TextView? = null
        internal var mTextUploadedBy: TextView? = null
        internal var mTextUploadTime: TextView? = null
        internal var mTextComments: TextView? = null
        internal var mTextLikes: TextView? = null
        internal var mTextDislikes: TextView? = null
    }

    internal class ProgramScheduleViewHolder : ListViewHolder() {

        internal var mTextProgramTitle: TextView? = null
        internal var mTextProgramScheduledOn: TextView? = null
        internal var mTextProgramPublishedOn: TextView? = null
    }



}
