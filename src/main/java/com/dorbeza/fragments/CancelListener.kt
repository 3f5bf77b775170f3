/*
 * Holds the sheet's Dialog. cancel, unlike dismiss, also fires the dialog's cancel listener.
 */
package com.dorbeza.fragments

import android.app.Dialog
import android.view.View

/** Cancel button of a bottom sheet: cancels the sheet. */
class CancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
