/*
 * Holds one calendar cell whose mType is DAY or DATE, with its day and date text.
 */
package com.zalrino.app.user.util.model

class CalModel(mType: Int, mDay: String, mDate: String) {
    internal var mType = -1
    internal var mDay = ""
    internal var mDate = ""

    fun getmDay(): String? {
        return mDay
    }

    fun setmDay(mDay: String) {
        this.mDay = mDay
    }

    fun getmType(): Int {
        return mType
    }

    fun setmType(mType: Int) {
        this.mType = mType
    }

    companion object {
        val DAY = 0
        val DATE = 1
    }
    /**
     * Runs after the property initializers above, so the constructor values replace the defaults.
     */
    init {
        this.mType = mType
        this.mDay = mDay
        this.mDate = mDate
    }


}
