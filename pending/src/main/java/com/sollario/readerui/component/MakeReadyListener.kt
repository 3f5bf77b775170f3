package com.sollario.readerui.component

/**
 * Told whether the reader manager is ready: the newsstand then starts following the reader's
 * actions and the ready callback runs (also when the reader could not start, so screens can show
 * what they have).
 */
class MakeReadyListener(private val manager: NewsstandManager, private val readyCallback: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(ready: Boolean) {
        manager.ready = ready
        if (ready && manager.actionObserver == null) manager.registerActionObserver()
        readyCallback.invoke()
    }
}
