/*
 * Holds one weekday name and its date as strings, set by the constructor and read through getters.
 */
package com.zalrino.app.user.util.model

class WeekTimeTable {

    internal var day = ""
    internal var date = ""

    fun getDay(): String? {
        return day
    }

    fun getDate(): String? {
        return date
    }

    constructor(day: String, date: String) {
        this.day = day
        this.date = date
    }
}
