package runnables

import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.widget.carousel.TemplateEditionCarouselView

/**
 * Posted steps of the editions browser, chosen by step: 0 (posted while the editions are put in
 * the carousel, so it runs once they are there) hides the loading spinner; 1 (a second later, when
 * the carousel is laid out) scrolls smoothly to the selected edition.
 */
class DeferredRunnable(private val fragment: EditionsBrowserFragment, private val step: Int) : Runnable {

    override fun run() {
        try {
            when (step) {
                0 -> fragment.loadingSpinner?.visibility = View.GONE
                1 -> (fragment.mImageCarouselView as? TemplateEditionCarouselView)?.scrollToSelectedChild(fragment.mStartPage, true)
                else -> throw IllegalStateException("Unknown step $step")
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, fragment.javaClass.simpleName, t))
        }
    }
}
