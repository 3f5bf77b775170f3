package com.sollario.timessdk.ui.fragment.reader.popover

/** Told when a popover's OK button closes it (the error message popover's listener). */
fun interface IDismissListener {
    fun onDismiss()
}
