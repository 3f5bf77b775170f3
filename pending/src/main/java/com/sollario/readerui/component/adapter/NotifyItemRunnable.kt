package com.sollario.readerui.component.adapter

/**
 * Redraws one row of a list on the main thread; the action says why: 0 its item was replaced,
 * 1 its edition finished downloading (its stored progress is dropped too).
 */
class NotifyItemRunnable(private val adapter: BasicNewsstandAdapter, private val position: Int, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> adapter.notifyItemChanged(position)
            1 -> {
                adapter.itemStates?.let { states ->
                    adapter.getItems().getOrNull(position)?.let { states.remove(it.id); states.remove(it.editionGuid) }
                }
                adapter.notifyItemChanged(position)
            }
            else -> throw IllegalStateException("Unknown row action $action")
        }
    }
}
