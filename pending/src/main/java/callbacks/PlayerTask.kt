package callbacks

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentBrightcovePlayer

/**
 * Posted steps of the reader's video player, chosen by kind: 0 shows the video's poster image in
 * the thumbnail view while the video is looked up, 1 hides the player controls.
 */
class PlayerTask(private val fragment: FragmentBrightcovePlayer, private val kind: Int) : Runnable {

    override fun run() {
        try {
            when (kind) {
                0 -> fragment.thumbnailView?.let { thumbnail ->
                    thumbnail.setTag(R.id.tag_imageUrl, fragment.imageUrl)
                    SdkManagerInstance.instance?.readerManager?.imageManager?.loadImage(thumbnail, fragment.imageUrl)
                }
                1 -> fragment.videoView?.brightcoveMediaController?.hide()
                else -> throw IllegalStateException("Unknown player step $kind")
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, fragment.javaClass.simpleName, t))
        }
    }
}
