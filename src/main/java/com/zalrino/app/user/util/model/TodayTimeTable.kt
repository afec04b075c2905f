/*
 * Holds one class slot of today's timetable. The display time is split into hour, minute and
 * AM/PM, followed by subject, timing, teacher image, teacher name, designation, room and a
 * CircleColorStatus. Getters return these values typed as nullable.
 */
package com.zalrino.app.user.util.model

import com.zalrino.app.user.util.timeline.CircleColorStatus

class TodayTimeTable
(var timeHour: String, var timeMin: String, var timeAmPm: String, var classSubjectName: String
 , var classTiming: String, var classSubjectTeacherImage: String, var classSubjectTeacherName: String, var classSubjectTeacherDesig: String, var roomNo: String
 , mStatus: CircleColorStatus) {

    // Copied from the plain constructor parameter into a nullable var, so unlike the other fields
    // it can later be set to null.
    var mStatus: CircleColorStatus? = mStatus

    fun getRoomno(): String? {
        return roomNo
    }

    fun getmTimeHour(): String? {
        return timeHour
    }

    fun getmTimeMin(): String? {
        return timeMin
    }

    fun getmTimeAmPm(): String? {
        return timeAmPm
    }

    fun getclassSubjectName(): String? {
        return classSubjectName
    }

    fun getclassTiming(): String? {
        return classTiming
    }

    fun getclassSubjectTeacherImage(): String? {
        return classSubjectTeacherImage
    }

    fun getclassSubjectTeacherName(): String? {
        return classSubjectTeacherName
    }

    fun getclassSubjectTeacherDesig(): String? {
        return classSubjectTeacherDesig
    }

    fun getStatus(): CircleColorStatus? {
        return mStatus
    }

}
