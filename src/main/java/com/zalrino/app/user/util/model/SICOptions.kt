/*
 * Pairs a title with an Int icon value, copied in by init; neither field has a setter.
 */
package com.zalrino.app.user.util.model

class SICOptions(mTitle: String, mIcon: Int) {

    internal var mTitle = ""
    internal var mIcon = 0

    fun getmIcon(): Int {
        return mIcon
    }

    fun getmTitle(): String? {
        return mTitle
    }

    init {
        this.mTitle = mTitle
        this.mIcon = mIcon
    }
}
