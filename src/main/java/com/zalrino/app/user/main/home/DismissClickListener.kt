/*
 * Shared dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package com.zalrino.app.user.main.home

import android.content.DialogInterface

object DismissClickListener:DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
