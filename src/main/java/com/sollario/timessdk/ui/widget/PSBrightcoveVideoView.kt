/*
 * Tracks the listeners it attaches to the player's event emitter so removeListeners can detach
 * them all; listeners added straight to the emitter are not tracked.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.brightcove.player.event.EventListener
import com.brightcove.player.view.BaseVideoView

/** The reader's video player view: listeners added through it can all be taken off at once. */
class PSBrightcoveVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseVideoView(context, attrs) {

    /**
     * Each entry holds the event type and the token that on() returned; off() needs both.
     */
    private val listenerTokens = ArrayList<Pair<String, Int>>()

    /** Listens to the player's events of the type. */
    fun addListener(type: String, listener: EventListener) {
        listenerTokens.add(type to eventEmitter.on(type, listener))
    }

    /** Takes off every listener added through [addListener]. */
    fun removeListeners() {
        listenerTokens.forEach { (type, token) -> eventEmitter.off(type, token) }
        // Cleared so a second call has nothing left to detach.
        listenerTokens.clear()
    }
}
