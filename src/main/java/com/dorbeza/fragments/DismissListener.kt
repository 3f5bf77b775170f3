/*
 * Holds the sheet's Dialog. dismiss closes it without firing any cancel listener.
 */
package com.dorbeza.fragments

import android.app.Dialog
import android.view.View

/** Button that closes a bottom sheet. */
class DismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
