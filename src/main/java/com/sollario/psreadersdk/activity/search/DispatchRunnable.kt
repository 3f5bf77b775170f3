/*
 * Defers a set of unrelated UI and download calls by packing an integer action code, a target and
 * an argument into one Runnable. When run() is called it switches on the code, casts target and
 * argument to the types that code expects and calls one method. Codes 0 to 28 are matched
 * explicitly, and every other code falls to the else branch, which sets a lead edition title. Some
 * branches wrap their work in try/catch and report a ContentException through
 * NewsstandManager.reportException or ReaderManager.reportError. The rest let cast and call
 * failures escape from run() to whatever thread runs it.
 */
package com.sollario.psreadersdk.activity.search

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionPublicationGroup
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSTTSManager
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.downloads2.request.BytesRequest
import com.sollario.reader_sdk.component.images.PSImageManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.menu.PSMenuHelper
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.SearchResult
import com.sollario.reader_sdk.component.`object`.packet.AbstractDownloadPacket
import com.sollario.reader_sdk.component.`object`.packet.ArchiveDownloadPacket
import com.sollario.reader_sdk.fragment.page.PageFragment
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.fragment.withtoolbar.ReaderWithToolbarFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.fragment.SettingsFragment
import com.sollario.readerui.fragment.UIBaseFragment
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.spreedinc.providers.talrotia.ladailynews.R

import kotlin.jvm.internal.Ref

/**
 * Runs one of several deferred actions, chosen by [action], on [target] with [argument].
 */
class DispatchRunnable(
    private val action: Int,
    private val target: Any?,
    private val argument: Any?
) : Runnable {

    /**
     * The casts are unchecked against the code. If a code is paired with the wrong target, a
     * ClassCastException is thrown. A null argument cast to a non-null type also throws. Outside
     * the try blocks, either one escapes from run().
     */
    override fun run() {
        // Codes are positional, so the code that creates a DispatchRunnable and this when must
        // agree on each number. Renumbering a branch silently changes which method an existing
        // caller reaches.
        when (action) {
            // Generic casts like List<SearchResult> check only the raw List type at run time
            // because of erasure. A list of other elements passes here and fails later, where an
            // element is used.
            0 -> PSSearchActivity.applySearchResults(target as PSSearchActivity, argument as List<SearchResult>)
            1 -> (target as FeedEditionPublicationGroup).finishGroupLoading(argument as ArrayList<com.sollario.timessdk.data.model.PublishedEdition>)
            2 -> ReaderManager.applyThemeMode(target as Consts.ThemeMode, argument as Listeners.SimpleResult)
            3 -> ReaderManager.deliverResult(target as ReaderManager, argument as Listeners.SimpleResult)
            4 -> ReaderContainerActivity.applyLayoutParams(target as ReaderContainerActivity, argument as ViewGroup.LayoutParams)
            5 -> PSTTSManager.notifyContentListener(target as PSTTSManager, argument as IContentManager.IContentListener<ByteContent>)
            6 -> PSCacheManager.storeCachedObject(target as PSCacheManager, argument as CachedObject)
            7 -> PSEditionManager.notifyListener(
                target as PSEditionManager,
                argument as com.sollario.utilities.Listeners.CompleteFailedListener
            )
            // Only the List type is checked, and the element type is left to processPackets.
            8 -> PSEditionManager.processPackets(target as PSEditionManager, argument as List<*>)
            9 -> PSEditionManager.applyPageCollection(target as PSEditionManager, argument as PageCollection)
            10 -> BytesRequest.deliverError(target as BytesRequest, argument as VolleyError)
            11 -> PSImageManager.applyDrawable(target as ImageView, argument as Drawable)
            12 -> PSMenuHelper.applyLayoutParams(target as View, argument as ViewGroup.LayoutParams)
            13 -> PSNavigationBarView.applyLayoutParams(target as PSNavigationBarView, argument as ViewGroup.LayoutParams)
            14 -> (target as PageFragment).showErrorCard(argument as ContentException)
            15 -> (target as PageFragment).loadContent(argument as IContentManager.IContentListener<PageGroup>)
            16 -> PSPageBrowserFragment.openBrowsable(target as PSPageBrowserFragment<*>, argument as IBrowsable)
            17 -> PSReader.onPageFragmentReady(target as View, argument as PageFragment)
            18 -> PSReader.applyPageCollection(target as PSReader, argument as PageCollection)
            19 -> PSReader.observeLiveData(target as PSReader, argument as LiveData<*>)
            20 -> ReaderWithToolbarFragment.setupToolbarView(target as ReaderWithToolbarFragment, argument as View)
            21 -> ReaderWithToolbarFragment.applyLayoutParams(target as ReaderWithToolbarFragment, argument as ViewGroup.LayoutParams)
            // Any Throwable from downloadPubGroups is wrapped in a ContentException tagged with
            // NewsstandManager.logTag, with the cause attached, and reported. It is not rethrown.
            22 -> {
                val manager = target as NewsstandManager
                val id = argument as Long
                try {
                    manager.downloadPubGroups(id)
                } catch (e: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandManager.logTag)
                    exception.setInternalException(e)
                    NewsstandManager.reportException(exception)
                }
            }
            // This follows the same wrap-and-report pattern as code 22, around
            // handleSupplementResponse.
            23 -> {
                val manager = target as NewsstandManager
                val feed = argument as Feed
                try {
                    manager.handleSupplementResponse(feed)
                } catch (e: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandManager.logTag)
                    exception.setInternalException(e)
                    NewsstandManager.reportException(exception)
                }
            }
            // Sizes a content item's container to the aspect ratio of the image it already holds,
            // then makes the image fill that container. Only the argument is used, and the target
            // is ignored.
            24 -> {
                val holder = argument as ContentViewHolder
                try {
                    // If the image view, the container or the drawable is null, the branch leaves
                    // run() early and changes nothing.
                    val imageView = holder.imageView ?: return
                    val container = holder.container ?: return
                    val drawable = imageView.drawable ?: return
                    val width = drawable.intrinsicWidth
                    val height = drawable.intrinsicHeight
                    // Drawables without an intrinsic size report -1, so this guard skips them as
                    // well as zero sizes. That avoids a division by zero or a negative ratio.
                    if (width > 0 && height > 0) {
                        // Set ratio on the container: "w, ratio : 1"
                        val ratio = width.toFloat() / height
                        // When the container's parent is not a ConstraintLayout, the safe cast
                        // yields null and the ratio is skipped. The image is still set to match
                        // its parent.
                        val params = container.layoutParams as? ConstraintLayout.LayoutParams
                        if (params != null) {
                            params.dimensionRatio = "w,$ratio:1"
                            // Assigning layoutParams back requests a new layout, so the changed
                            // ratio takes effect.
                            container.layoutParams = params
                        }

                        // Make the view fill parent
                        val imageParams = imageView.layoutParams
                        imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        // If the image view has no layout params, this branch throws a
                        // NullPointerException, which the catch below reports.
                        imageView.layoutParams = imageParams
                    }
                } catch (e: Exception) {
                    // Only Exception is caught here, so Errors escape from run(). The fixed tag
                    // identifies the content adapter in the report.
                    NewsstandManager.reportException(
                        ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e)
                    )
                }
            }
            25 -> {
                val edition = target as ReaderEdition
                // The listener is read from the ref's element when run() executes, not when the
                // runnable is built. A value assigned to the ref after posting is therefore the
                // one used, and it may be null.
                val listenerRef = argument as Ref.ObjectRef<*>
                try {
                    // This call uses the global ReaderManagerInstance edition manager, not an
                    // object passed in, so the target only supplies the edition.
                    ReaderManagerInstance.getInstance().editionManager
                        .get(edition, listenerRef.element as IContentManager.IContentProgressListener<*>?)
                } catch (e: Throwable) {
                    ReaderManager.reportError(
                        ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e)
                    )
                }
            }
            // There is no try block here. A wrong packet type or an invalid position escapes from
            // run().
            26 -> {
                val adapter = target as RecyclerView.Adapter<*>
                val packet: AbstractDownloadPacket = argument as ArchiveDownloadPacket
                adapter.notifyItemChanged(packet.position)
            }
            // Rebuilds the deletion progress dialog sized to the number of items in the list, with
            // one step per item.
            27 -> {
                val fragment = target as SettingsFragment
                val list = argument as List<*>
                try {
                    // Any dialog still showing is dismissed first, so the new one does not stack
                    // on top of it.
                    fragment.progressDialog?.dismiss()
                    val message = fragment.getString(R.string.ps_settings_deleting_inProgress)
                    fragment.showProgressDialog(message, false)
                    // If showProgressDialog leaves progressDialog null, these ?. calls do nothing
                    // and no dialog appears.
                    fragment.progressDialog?.setMax(list.size)
                    fragment.progressDialog?.show()
                } catch (e: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, "SettingsFragment")
                    exception.setInternalException(e)
                    NewsstandManager.reportException(exception)
                }
            }
            // There is no try block here either, so failures in setupRefreshLayout escape from
            // run().
            28 -> (target as UIBaseFragment<*, *>).setupRefreshLayout(argument as View)
            else -> {
                // Every code outside 0 to 28 lands here, and the target must then be an
                // AbstractLeadEditionView.
                val view = target as AbstractLeadEditionView<*>
                val titleRef = argument as Ref.ObjectRef<*>
                try {
                    // The title is read from the ref at run time. If the title view is null,
                    // nothing is set.
                    view.mLeadEditionTitle?.setText(titleRef.element as CharSequence?)
                } catch (e: Throwable) {
                    val exception = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
                    exception.setInternalException(e)
                    NewsstandManager.reportException(exception)
                }
            }
        }
    }
}
