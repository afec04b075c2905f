/*
 * Holds one home menu entry: a display name and an icon resource id.
 */
package com.zalrino.app.user.main.home

open class HomeOptions(
    var optionName: String,
    var optionIcon: Int
)
