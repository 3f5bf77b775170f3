package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.view.View
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentBrightcovePlayer

/**
 * Player events of the reader's video popovers, chosen by kind. Kind 22 (the video player): once the
 * video's size is known the poster thumbnail gives way to the video; a new video takes the
 * controls' show/hide setting; playback, seeking and full-screen changes are reported as custom
 * actions, and playing hides the controls after a while.
 */
class EventCallback(private val target: Any, private val kind: Int) : EventListener {

    override fun processEvent(event: Event) {
        when (kind) {
            22 -> {
                val fragment = target as FragmentBrightcovePlayer
                when (event.type) {
                    "videoSizeKnown" -> fragment.thumbnailView?.visibility = View.GONE
                    "didSetVideo" -> fragment.setControlsShown(fragment.controlsShown)
                    "didPlay" -> {
                        fragment.sendCustomAction(event.type)
                        fragment.autoHideControls()
                    }
                    else -> fragment.sendCustomAction(event.type)
                }
            }
            else -> throw IllegalStateException("Unknown event listener $kind")
        }
    }
}
