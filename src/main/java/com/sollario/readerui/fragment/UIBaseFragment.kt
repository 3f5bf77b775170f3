package com.sollario.readerui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollario.psreadersdk.activity.search.DispatchRunnable
import com.sollario.psreadersdkcontainer.ui.fragment.publication.RefreshListener
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.page.edition.pdf.PostRunnable
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Base for content panes. It owns the swipe refresh, the adapter and an action observer whose
 * registration follows the lifecycle.
 */
open abstract class UIBaseFragment<EDITION_TYPE,PUBLICATION_TYPE> : BaseFragment() {

    protected var swipeRefresh : SwipeRefreshLayout? = null
    protected abstract fun createAdapter() : BasicContentAdapter<EDITION_TYPE>?
    protected var pendingRefresh = false
    protected var adapter: BasicContentAdapter<EDITION_TYPE>? = null
    /**
     * Set by the parent fragment before it attaches this one; it may be null before then.
     */
    internal var manager: NewsstandManager? = null
    protected var actionObserver : ActionObserver? = null
    var useGrid = false

    abstract fun refreshContent()
    abstract fun showPublicationGroup(pubGroup: PublicationGroup)
    open fun setupRefreshLayout(rootView: View?) {
        try {
            swipeRefresh = rootView?.findViewById(R.id.ps_newsstand_swipeRefresh)
            swipeRefresh?.setOnRefreshListener(RefreshListener(this, 11))
        } catch (e : Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }

    companion object {
        @JvmStatic
        fun applyTodaysPaperBackground(fragment: UIBaseFragment<*, *>) {
            ReaderManagerInstance.getInstance().stylingManager
                ?.applyBackgroundColor(
                    fragment.mRootView,
                    "reader_primary",
                    ReaderManagerInstance.getInstance().applicationContext.getColor(
                        R.color.ps_background_fragment_todaysPaper
                    )
                )
        }
    }

    /**
     * Posted so the background is applied after the root view is laid out. Any failure is only
     * printed, not reported.
     */
    protected fun applyBackgroundLater(){
        try {
            mRootView?.post(PostRunnable(this, 10))
        } catch (e: Throwable){
            e.printStackTrace()
        }
    }

    /**
     * The observer is enabled on every resume and disabled in onPause, so actions reach it only
     * while it is in front.
     */
    override fun doOnPostResume(delayed: Boolean) {
        super.doOnPostResume(delayed)
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.enableObserver(actionObserver)
            applyBackgroundLater()
        } catch (e: Throwable) {
            NewsstandManager.reportException(
                ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", e))
        }
    }

    /**
     * The observer is created and added once here and removed in onDestroy. This pairing must
     * stay, or the action manager keeps a reference to a destroyed fragment.
     */
    override fun doPostOnCreate(delayed: Boolean) {
        super.doPostOnCreate(delayed)
        try {
            actionObserver = ActionObserver(this)
            ReaderManagerInstance.getInstance()?.actionManager?.addObserver(actionObserver)
        }  catch (e: Throwable) {
            NewsstandManager.reportException(
                ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", e))
        }
    }

    /**
     * Colours may change with the configuration, so the background is applied again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyBackgroundLater()
    }

    override fun onDestroy() {
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.removeObserver(actionObserver)
        }  catch (e: Throwable) {
            NewsstandManager.reportException(
                ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", e))
        }
        super.onDestroy()
    }

    override fun onPause() {
        try {
            ReaderManagerInstance.getInstance()?.actionManager?.disableObserver(actionObserver)
        }  catch (e: Throwable) {
            NewsstandManager.reportException(
                ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment", e))
        }
        super.onPause()
    }

    /**
     * The grid flag changes only when the key is present, so it otherwise stays false.
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        if(args != null) {
            if (args.containsKey("args_use_grid")) {
                useGrid = args.getBoolean("args_use_grid")
            }
        }
    }

    /**
     * This does not call super.setupViews. The work is posted so it runs after the view is
     * attached.
     */
    override fun setupViews(rootView: View?) {
        try {
            rootView?.post(DispatchRunnable(28, this, rootView))
            applyBackgroundLater()

        } catch (e: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            exception.setInternalException(e)
            NewsstandManager.reportException(exception)
        }
    }
}
