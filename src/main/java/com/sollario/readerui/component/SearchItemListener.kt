/*
 * Adapts ReaderManager's startup callback to a Boolean function.
 */
package com.sollario.readerui.component

import com.sollario.reader_sdk.ReaderManager

/**
 * Passes the reader manager's start-up result on; the action says to whom: 0 to the newsstand's
 * ready listener.
 */
class SearchItemListener(private val listener: (Boolean) -> Unit, private val action: Int) : ReaderManager.StartupListener {
    override fun onStartupComplete(ready: Boolean) {
        when (action) {
            // Only action 0 is handled. Any other action throws when start-up completes, not when
            // the listener is constructed.
            0 -> listener.invoke(ready)
            else -> throw IllegalStateException("Unknown start-up action $action")
        }
    }
}
