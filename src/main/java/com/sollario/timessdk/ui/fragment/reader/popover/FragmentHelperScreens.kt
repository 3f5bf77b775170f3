/*
 * Pages through the app's configured helper screens in a view pager and shows dot progress for
 * their position. loadContent takes the list from the SDK config model and wraps it in a
 * HelperScreenGalleryAdapter on the child fragment manager. It installs that adapter on the
 * inherited pager, restores the saved page index and then posts the progress state. postProgress
 * lets the base class update the bar first and then forces the highlight dot to black.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.graphics.Color
import android.view.View
import com.sollario.configlib.model.App
import com.sollario.configlib.model.HelperScreen
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.gallery.HelperScreenGalleryAdapter
import com.sollario.timessdk.ui.fragment.reader.StandaloneContentFragment
import com.spreedinc.providers.talrotia.ladailynews.R

open class FragmentHelperScreens : StandaloneContentFragment() {

    /**
     * Keeps the list shown by the pager; it is set only when the config supplies a non-empty list.
     */
    var items: List<HelperScreen>? = null

    final override fun getLayout(): Int {
        return R.layout.fragment_reader_helperscreens
    }

    final override fun setupViews(view: View?) {
        super.setupViews(view)
        // Paints the root view with the styling manager's "reader_primary" background colour; a
        // null view or styling manager leaves it unstyled.
        val uiManagerModel = ReaderManagerInstance.getInstance().stylingManager
        uiManagerModel?.applyBackgroundColor(view, "reader_primary")
    }

    final override fun postProgress(pageCount: Int, pageIndex: Int) {
        super.postProgress(pageCount, pageIndex)
        try {
            if (progressBar == null) return
            // This runs after the base update, so the black highlight overrides whatever colour
            // the base class set.
            progressBar!!.setDotHighlightColour(Color.BLACK)
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    final override fun loadContent() {
        try {
            val sdkManagerModel = SdkManagerInstance.sdkManager
            val app: App? = sdkManagerModel?.configModel?.app
            val helperscreens = app?.helperScreens
            // A missing or empty list leaves the pager without an adapter and posts no progress.
            if (helperscreens != null && !helperscreens.isEmpty()) {
                items = helperscreens
                val adapter = HelperScreenGalleryAdapter(
                    (childFragmentManager)!!,
                    helperscreens,
                    1
                )
                pagerAdapter = adapter
                if (viewPager != null) viewPager!!.adapter = adapter
                // The pager returns to the saved currentPageIndex, or to the first page when none
                // is stored.
                if (viewPager != null) viewPager!!.currentItem = (if (currentPageIndex != null) currentPageIndex else 0)!!
                // Dot progress is posted only for more than one page; for example, 3 screens on
                // page 0 call postProgress(3, 0). A single screen instead calls
                // postProgressBarUpdate.
                if (helperscreens.size > 1) {
                    val maxValue: Int = helperscreens.size
                    // The index is read back from the pager after it was set, and is 0 when there
                    // is no pager.
                    val index = (if (viewPager != null) viewPager?.currentItem else 0)!!
                    postProgress(maxValue, index)
                } else {
                    postProgressBarUpdate()
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
    }
}
