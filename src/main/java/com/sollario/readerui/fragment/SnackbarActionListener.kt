/*
 * Click handler for a Snackbar action whose behaviour is picked by an integer code fixed when the
 * handler is built.
 */
package com.sollario.readerui.fragment

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** The action of a message bar; the action code says what it does: 2 closes the bar. */
internal class SnackbarActionListener(private val snackbar: Snackbar, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any code other than 2 throws on the click itself, not when the handler is built.
        when (action) {
            2 -> snackbar.dismiss()
            else -> throw IllegalStateException("Unknown message action $action")
        }
    }
}
