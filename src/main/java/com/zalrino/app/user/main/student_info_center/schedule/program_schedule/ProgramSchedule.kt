/*
 * Holds five text fields for one scheduled program as plain strings, with no parsing or checking
 * of the date values.
 */
package com.zalrino.app.user.main.student_info_center.schedule.program_schedule

/**
 * Defines all the objects that belongs to the Schedule of a Program.
 */
class ProgramSchedule(programTitle: String, programDescription: String, programPublishedOn: String, programScheduledOn: String, scheduleDateString: String) {
    var programTitle: String = ""
    var programPublishedOn: String = ""
    var programScheduledOn: String = ""
    var programDescription: String = ""
    var scheduleDateString: String = ""

    /**
     * Copies each constructor argument over its empty-string default before any caller can read
     * it, so the assignment order has no effect.
     */
    init {
        this.programDescription = programDescription
        this.programTitle = programTitle
        this.programPublishedOn = programPublishedOn
        this.programScheduledOn = programScheduledOn
        this.scheduleDateString = scheduleDateString
    }
}
