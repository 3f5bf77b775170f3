/*
 * refreshContent asks the published-editions manager for the feed's editions and flattens every
 * returned group into one list. It hands that list, on the view's thread, to showEditions, which
 * shows the editions, a no-internet row or a no-items row. A row tap reaches
 * loadHandleLoadEdition, which checks that the edition is downloaded or the device is online, then
 * asks the security manager for access. openEdition then hands the edition to the nearest
 * EditionTabArchive's callback, the activity, or a new edition reader.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.view.View
import callback.EditionCallback
import com.sollario.SollaRioEditionFragmentProcessor
import com.sollario.psreadersdkcontainer.adapter.FeedEditionArchiveAdapter
import com.sollario.psreadersdkcontainer.model.NoInternetModel
import com.sollario.psreadersdkcontainer.ui.fragment.tab.EditionTabArchive
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.NoItemsModel
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.AbstractSimplifiedPublicationFragment
import com.sollario.readerui.fragment.SinglePublicationFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The editions of one feed publication in a grid, the newest first as the lead: they are fetched
 * from the feed (the publication's guid is its application guid), a row's tap opens its edition once
 * access is checked, and pulling down fetches them again. Offline or empty, the grid shows a
 * no-internet or no-items row.
 */
class FeedEditionPublication : AbstractSimplifiedPublicationFragment<IBrowsable>() {

    /** The feed publication, as the screen holding this pane names it. */
    val publication: PublicationModel?
        get() = (parentFragment as? SinglePublicationFragment)?.publication

    /**
     * Both click listeners wrap this fragment with their own task. The adapter's refreshCallback
     * runs refreshContent, the same as a pull.
     */
    override fun createAdapter(): BasicContentAdapter<IBrowsable> =
        FeedEditionArchiveAdapter(
            getItemLayout(),
            getLoadingItemLayout(),
            0,
            R.layout.ps_item_grid_archivezero,
            FeedPublicationClickListener(this, FeedPublicationClickListener.TASK_EDITION_CLICKED),
            FeedPublicationClickListener(this, FeedPublicationClickListener.TASK_PULL_TO_REFRESH),
            publication
        ).also { it.refreshCallback = { refreshContent() } }

    override fun setupViews(view: View?) {
        super.setupViews(view)
        // Date formats are set up only after the base views exist.
        setupAdapterDateFormats()
    }

    /** Fetches the feed's editions; the grid shows them when they are in. */
    override fun refreshContent() {
        // Without a publication nothing is fetched, and the refresh spinner is not started.
        val feed = publication ?: return
        // Without an editions manager the grid shows the offline or no-items row at once.
        val editionsManager = SdkManagerInstance.instance?.publishedEditionsManager ?: return showEditions(null)
        swipeRefresh?.isRefreshing = true
        // An empty or missing domain leaves listUrl null. Otherwise the domain replaces every
        // {{{domain}}} placeholder in the string resource.
        val listUrl = feed.domain?.takeIf { it.isNotEmpty() }?.let {
            context?.getString(R.string.urls_sdk_listPublishedEditionsForDomain)?.replace("{{{domain}}}", it)
        }
        editionsManager.downloadPublishedEditions(
            listUrl,
            SdkManagerInstance.instance?.configModel?.app?.code,
            feed.applicationGuid,
            ContentOptions(),
            object : CompletedPublishedEditionsListener {
                override fun onCompleted(model: PublishedEditionsModel?, result: ContentDownloadResult?) {
                    // Every group's editions are joined into one list, in the model's order.
                    val editions = model?.flatMap { it.editions?.toList() ?: emptyList() }
                    // Any result but SUCCESS shows no editions, so the grid falls back to its
                    // offline or no-items row.
                    view?.post { showEditions(if (result == ContentDownloadResult.SUCCESS) editions else null) }
                }
            }
        )
    }

    /**
     * The group itself is not used; its arrival only triggers a fresh fetch.
     */
    override fun showPublicationGroup(pubGroup: PublicationGroup) {
        refreshContent()
    }

    /** Shows the editions, or the row telling there are none (offline: no connection). */
    fun showEditions(editions: List<PublishedEdition>?) {
        // A failed fetch while offline gives the no-internet row, and the same failure online
        // gives the no-items row.
        val rows: List<Any> = when {
            !editions.isNullOrEmpty() -> editions
            !NetworkUtils.isNetworkAvailable(context) -> listOf(NoInternetModel())
            else -> listOf(NoItemsModel())
        }
        adapter?.setItems(rows)
        // The timestamp marks when the grid was last filled, whatever it shows.
        timestamp = System.currentTimeMillis()
        swipeRefresh?.isRefreshing = false
    }

    /** Opens the edition when the reader may (access is checked first); offline, only a downloaded one. */
    fun loadHandleLoadEdition(item: IBrowsable?) {
        val edition = item as? PublishedEdition ?: return
        val activity = activity ?: return
        // An edition counts as downloaded when a template edition exists for its download id.
        val downloaded = SdkManagerInstance.instance?.publishedEditionsManager?.getTemplateEdition(edition.getDownloadId()) != null
        if (!downloaded && !NetworkUtils.isNetworkAvailable(activity)) {
            showDownloadErrorSnackbar()
            return
        }
        val security = ReaderManagerInstance.getInstance().securityManager
        // Access is checked under "Reader" with the edition's guid and the publication's product
        // id.
        if (security.hasAccess("Reader", edition.editionGuid, publication?.productId)) {
            openEdition(edition)
        } else {
            // On a failed check, the security manager is told of invalid access, and the edition
            // opens only if that flow reports success.
            security.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS) { success, _, _ ->
                if (success) openEdition(edition)
            }
        }
    }

    /** The e-newspaper tab (or the activity) opens it; elsewhere it opens in the edition reader. */
    private fun openEdition(edition: PublishedEdition) {
        // Walks up through the parent fragments. If the nearest EditionTabArchive has no
        // editionCallback, the activity is tried instead.
        val callback = generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<EditionTabArchive>().firstOrNull()?.editionCallback
            ?: activity as? EditionCallback
        if (callback != null) {
            callback.onEditionSelected(edition)
        } else {
            // With no callback anywhere, the edition opens through a new processor.
            SollaRioEditionFragmentProcessor().open(requireContext(), edition, null)
        }
    }
}
