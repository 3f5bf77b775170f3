/*
 * A single-method interface whose default dismiss() forwards to onDismiss(), so a lambda covers
 * both.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

/** Closes a reader popover when its dialog is done (the error message popover's OK listener); dismiss() and onDismiss() do the same. */
fun interface IDismissListener {
    fun onDismiss()

    fun dismiss() {
        onDismiss()
    }
}
