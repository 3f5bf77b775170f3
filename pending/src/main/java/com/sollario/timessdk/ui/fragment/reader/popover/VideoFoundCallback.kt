package com.sollario.timessdk.ui.fragment.reader.popover

import android.view.View
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.model.Video
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Gets the video a player popover looked up: it goes into the player, the poster thumbnail is
 * hidden and the controls hide after a while; a failed lookup is reported and the thumbnail stays.
 */
class VideoFoundCallback(private val fragment: FragmentBrightcovePlayer) : VideoListener() {

    override fun onVideo(video: Video) {
        val videoView = fragment.videoView ?: return
        videoView.add(video)
        fragment.thumbnailView?.visibility = View.GONE
        fragment.autoHideControls()
    }

    override fun onError(error: String?) {
        ReaderManager.reportError(ContentException(ContentException.Reason.CONNECTION_ERROR, fragment.javaClass.simpleName, Exception(error)))
    }
}
