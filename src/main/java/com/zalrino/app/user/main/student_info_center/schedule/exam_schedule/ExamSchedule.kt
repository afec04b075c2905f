/*
 * Holds one exam's subject name, date and time as mutable strings that start empty and are filled
 * from the constructor.
 */
package com.zalrino.app.user.main.student_info_center.schedule.exam_schedule

class ExamSchedule(examSubjectName: String, examDate: String, examTime: String) {
    var examSubjectName: String = ""
    var examDate: String = ""
    var examTime: String = ""

    init {
        this.examSubjectName = examSubjectName
        this.examDate = examDate
        this.examTime = examTime
    }
}
