/*
 * Wraps Android's MediaController so that it shows without a timeout.
 */
package com.zalrino.app.user.main.gallery.videos

import android.content.Context
import android.util.AttributeSet
import android.widget.MediaController

class MyMediaController : MediaController {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, useFastForward: Boolean) : super(context, useFastForward)

    constructor(context: Context) : super(context)

    // Keeps the controller visible until hidden explicitly
    override fun show(timeout: Int) {
        // Every timeout argument is discarded and 0 is passed on instead.
        super.show(0)
    }
}
