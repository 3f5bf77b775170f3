package com.sollario.timessdk.ui.fragment.reader.popover

/** Closes a reader popover when its dialog is done; dismiss() and onDismiss() do the same. */
interface IDismissListener {
    fun onDismiss()

    fun dismiss() {
        onDismiss()
    }
}
