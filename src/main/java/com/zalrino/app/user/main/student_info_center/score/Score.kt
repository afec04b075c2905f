/*
 * Holds one subject's maximum, minimum and obtained marks as strings, copied from the constructor
 * into mutable properties in init.
 */
package com.zalrino.app.user.main.student_info_center.score

class Score(subject: String, maxMarks: String, minMarks: String, obtainedMarks: String) {
    var subject : String = ""
    var maxMarks : String = ""
    var minMarks : String = ""
    var obtainedMarks : String = ""

    init {
        this.subject = subject
        this.maxMarks = maxMarks
        this.minMarks = minMarks
        this.obtainedMarks = obtainedMarks
    }
}
