/*
 * Shows the editions of a publication group in a recycler list and opens the one that is tapped.
 * showPublicationGroup hands off to loadPublicationGroups, which registers a GroupsReadyCallback
 * as the manager's page listener and then fills the adapter through setupAdapterDateFormats from
 * the manager's current publicationGroup items; onDestroy clears that listener again. The
 * pendingRefresh flag, shared with the superclass, decides whether onResume rebinds every row.
 * Each method catches any throwable, wraps it in a ContentException and reports it through
 * NewsstandManager instead of letting it reach the caller.
 */
package com.sollario.readerui.fragment

import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ArchiveLayoutConfig
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.fragment.page.edition.pdf.DeferredViewTask
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class RecycledPublicationFragment : AbstractSimplifiedPublicationFragment<ReaderEdition>() {

    /**
     * Passes null to downloadPubGroups; with no manager the call is skipped and nothing is
     * refreshed.
     */
    override fun refreshContent() {
        val manager = manager
        if (manager != null) {
            manager.downloadPubGroups(null)
        }
    }

    /**
     * The click handler reads the ReaderEdition stored under the tag_metaItem tag of the tapped
     * view; a view without that tag yields null, which sends openEdition to its snackbar branch.
     * Any failure while building the adapter is reported and null is returned, so callers must
     * accept a missing adapter.
     */
    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        try {
            val adapter = ArchiveAdapter(
                getItemLayout(),
                getLoadingItemLayout(),
                { openEdition(it.getTag(R.id.tag_metaItem) as ReaderEdition?) },
                ArchiveLayoutConfig(7)
            )
            adapter.refreshCallback = PublicationRefreshCallback(this)
            return adapter
        } catch (e: Throwable) {
            val contentException =
                ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
            return null
        }
    }

    override fun showPublicationGroup(group: PublicationGroup) {
        loadPublicationGroups(group)
    }

    final override fun onResume() {
        super.onResume()
        try {
            // Rebind every item so their state is refreshed after returning to the screen
            if (!pendingRefresh) {
                val adapter = adapter
                if (adapter != null) {
                    val count: Int = adapter.getItemCount()
                    for (index in 0 until count) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }
            // Setting the flag after the check means a later resume skips the rebinding loop until
            // pendingRefresh is cleared again; setupAdapterDateFormats sets it too, so a resume
            // right after items are loaded does not rebind them again.
            pendingRefresh = true
        } catch (th: Throwable) {
            val aSimpleName: String = this.javaClass.getSimpleName()
            val contentException =
                ContentException(ContentException.Reason.EXCEPTION, aSimpleName, th)
            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Clearing pageListener detaches the GroupsReadyCallback set by loadPublicationGroups, so the
     * manager no longer calls into this fragment; a failure here is reported and super.onDestroy
     * still runs.
     */
    final override fun onDestroy() {
        var contentException: ContentException? = null
        try {
            val manager = manager
            if (manager != null) {
                manager.pageListener = null
            }
        } catch (e: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            contentException.setInternalException(e)
            NewsstandManager.reportException(contentException)
        }
        super.onDestroy()
    }

    /**
     * Empty hook called by setupAdapterDateFormats just before a non-empty list is handed to the
     * adapter; subclasses override it.
     */
    open fun onPrepareItems() {}

    /**
     * Empty hook called instead of setItems when publicationItems returns null or an empty list,
     * so the adapter keeps whatever items it held before.
     */
    open fun onEmptyContent() {}

    /**
     * Returns null when there is no manager or no current publicationGroup, which
     * setupAdapterDateFormats treats the same as an empty list.
     */
    open fun publicationItems(): List<ReaderEdition>? {
        val manager = manager
        if (manager != null) {
            val items = manager.publicationGroup
            if (items != null) {
                return items.items
            }
        }
        return null
    }

    /**
     * The page listener is registered before postDelayedInit and the adapter fill run; with no
     * manager the listener step is skipped but both later steps still run.
     */
    open fun loadPublicationGroups(group: PublicationGroup?) {
        var contentException: ContentException? = null
        try {
            val manager = manager
            if (manager != null) {
                manager.pageListener = GroupsReadyCallback(this)
            }
            postDelayedInit()
            setupAdapterDateFormats()
            return
        } catch (th: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            contentException.setInternalException(th)
            NewsstandManager.reportException(contentException)
            return
        }
    }

    /**
     * Runs the superclass setup first, then fills the adapter. Example: a group with 3 editions
     * calls onPrepareItems, passes the 3 items to setItems and posts a DeferredViewTask to the
     * recycler view's queue, so it runs later on the UI thread rather than inside this call; with
     * 0 items or a null list only onEmptyContent runs.
     */
    final override fun setupAdapterDateFormats() {
        var contentException: ContentException? = null
        super.setupAdapterDateFormats()
        try {
            pendingRefresh = true
            val items: List<ReaderEdition>? = publicationItems()
            if (items != null && !items.isEmpty()) {
                onPrepareItems()
                adapter?.setItems(items)
                val list = recyclerView
                list?.post(DeferredViewTask(this, 8))
            } else {
                onEmptyContent()
            }
        } catch (th: Throwable) {
            contentException =
                ContentException(ContentException.Reason.EXCEPTION, "NewsstandFragment")
            contentException.setInternalException(th)
            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Nothing happens without an attached activity. An edition opens only if it is already
     * downloaded or the network is available, and the security manager grants "Reader" access for
     * its id and publication id; a denied check is passed to notifyAccessCheckFailure with an
     * EditionAccessCallback holding the activity and edition, and an undownloaded edition while
     * offline shows the download error snackbar.
     */
    open fun openEdition(edition: ReaderEdition?) {
        try {
            val activity: FragmentActivity? = getActivity()
            if (activity != null) {
                if (edition != null) {
                    if (edition.isDownloaded() || NetworkUtils.isNetworkAvailable(getActivity())) {
                        if (ReaderManagerInstance.getInstance().getSecurityManager()
                                .hasAccess("Reader", edition.getId(), edition.getPublicationId())
                        ) {
                            val manager: NewsstandManager? = manager
                            manager?.loadEdition(activity, edition)
                        } else {
                            ReaderManagerInstance.getInstance().getSecurityManager()
                                .notifyAccessCheckFailure(
                                    ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                                    EditionAccessCallback(this, activity, edition)
                                )
                        }
                    } else {
                        showDownloadErrorSnackbar()
                    }
                } else {
                    // mRootView is asserted non-null here; if it is null, the exception is caught
                    // and reported by this inner handler, not the outer one.
                    try {
                        val snackbar: Snackbar =
                            Snackbar.make(mRootView!!, getString(R.string.error_access_notConnected), 0)
                        val listener = SnackbarActionListener(snackbar, 2)
                        snackbar.setAction(
                            snackbar.context.getText(
                                android.R.string.ok
                            ), listener
                        )
                        snackbar.show()
                    } catch (e: Throwable) {
                        NewsstandManager.reportException(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                "NewsstandFragment",
                                e
                            )
                        )
                    }
                }
            }
        } catch (e2: Exception) {
            NewsstandManager.reportException(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "NewsstandFragment",
                    e2
                )
            )
        }
    }
}
