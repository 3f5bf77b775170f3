/*
 * Gives subclasses a shared lifecycle. The arguments set the starting page. setupViews finds and
 * wires the pager, the dots and the close button, and setupComponents applies styling and then
 * calls loadContent, where the subclass fills the pager. Page changes keep currentPageIndex and
 * the dots in step, and the close button sends a CLOSE_VIEW action to the reader.
 */
package com.sollario.timessdk.ui.fragment.reader

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.DotProgressBar
import com.sollario.timessdk.ui.adapter.gallery.GalleryPagerAdapter
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * A full-screen popover that pages through items (an article's media, the helper screens): a
 * pager, page dots and a close button. Subclasses load their items into [pagerAdapter].
 */
abstract class StandaloneContentFragment : BaseFragment() {

    var viewPager: ViewPager? = null
    var pagerAdapter: GalleryPagerAdapter? = null
    var progressBar: DotProgressBar? = null
    var closeButton: View? = null

    /** The page to show, from "currentpageindex", then the page in view. */
    var currentPageIndex: Int? = null

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        // Without the key the index stays null, and the starting page is left to the subclass.
        if (args != null && args.containsKey("currentpageindex")) {
            currentPageIndex = args.getInt("currentpageindex")
        }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)
        // A failure here is reported rather than thrown, and views that were not found stay null.
        try {
            viewPager = view?.findViewById(R.id.standalone_viewPager)
            progressBar = view?.findViewById(R.id.standalone_progressBar)
            closeButton = view?.findViewById(R.id.standalone_closeButton)
            closeButton?.setOnClickListener { notifyCloseView() }
            // Swiping updates the remembered index, so after the start it always holds the page in
            // view.
            viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    currentPageIndex = position
                    progressBar?.setCurrentPage(position)
                }
            })
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        // Styling runs before loadContent, so a subclass loading its items finds the background
        // already applied.
        applyStyling()
        loadContent()
    }

    /** Colours the popover after the reader's theme. */
    open fun applyStyling() {
        ReaderManagerInstance.getInstance()?.stylingManager?.applyBackgroundColor(mRootView, "reader_primary")
    }

    /** Asks the reader to close this popover. */
    open fun notifyCloseView() {
        try {
            // Any exception raised while sending the action is reported instead of reaching the
            // click handler.
            ReaderManagerInstance.getInstance().actionManager.notify(Action(Action.ActionName.CLOSE_VIEW, javaClass.simpleName))
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    abstract fun loadContent()

    /** Shows one dot per page with the current page highlighted. */
    open fun postProgress(pageCount: Int, pageIndex: Int) {
        // Posting defers the update to the bar's UI thread. The field is read again inside the
        // posted block, so a view destroyed in the meantime is skipped.
        progressBar?.post {
            progressBar?.setPageCount(pageCount)
            progressBar?.setCurrentPage(pageIndex)
            progressBar?.visibility = View.VISIBLE
        }
    }

    /** With a single page (or none) there is nothing to page through: the dots are hidden. */
    fun postProgressBarUpdate() {
        progressBar?.post { progressBar?.visibility = View.GONE }
    }

    override fun onDestroyView() {
        // The adapter is detached before the view goes, and the view references are cleared so the
        // fragment does not hold on to destroyed views.
        viewPager?.adapter = null
        viewPager = null
        progressBar = null
        closeButton = null
        super.onDestroyView()
    }
}
