/*
 * Defers one of many unrelated actions to a later run on whatever thread executes it, by pairing a
 * numeric task code with an untyped target object. Each constructor stores a code and a target,
 * and run() switches on that code, casts the target to the type that branch expects and performs
 * the action on it. Codes 0 to 28 have their own branches, and every other code falls through to
 * the adapter refresh at the end. Nothing is shared between instances, and both fields are fixed
 * at construction, so a runnable can be posted more than once and repeats the same action each
 * time.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ai.galvenor.sdk.tts

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ComputableLiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.internal.util.Checks
import androidx.test.rule.ActivityTestRule
import androidx.work.CoroutineWorker
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.BackgroundEventListener
import com.brightcove.player.network.DownloadManager
import com.brightcove.player.playback.MediaPlayerPlayback
import com.brightcove.player.view.BaseVideoView
import com.quadator.connatixplayersdk.external.EventType
import com.quadator.connatixplayersdk.external.PlayerEvent
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.quadator.connatixplayersdk.internal.managers.WebPlayerInterface
import com.quadator.connatixplayersdk.internal.managers.`WebPlayerInterface$playerIsRendered$1$1$1`
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.dorbeza.activities.MainActivity
import com.sollario.psreadersdk.activity.pagebrowser.PSPageBrowserActivity
import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionPublicationGroup
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaEditionPublication
import com.sollario.psreadersdkcontainer.ui.fragment.publication.ReplicaPublicationGroup
import com.sollario.psreadersdkcontainer.ui.fragment.tab.EditionTabArchive
import com.sollario.psreadersdkcontainer.ui.widget.FeedLeadEditionView
import com.sollario.psreadersdkcontainer.ui.widget.ReplicaLeadEditionView
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.CustomToolbarActivity
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays
import com.sollario.reader_sdk.component.downloads2.request.BytesRequest
import com.sollario.reader_sdk.component.menu.PSMenuDrawer
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageBrowserPage
import com.sollario.reader_sdk.component.`object`.content.ReaderSection
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen
import com.sollario.timessdk.ui.fragment.reader.bookmark.EditionBookmarksReader
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The work happens only inside run(), on the thread that calls it. The constructors only record
 * what to do, so creating an instance has no side effect.
 */
class DispatchingRunnable : Runnable {
    /**
     * Selects the branch in run(). A value outside 0 to 28, such as 29 or -1, is not rejected and
     * goes to the adapter branch.
     */
    val taskId: Int
    /**
     * Stored untyped and cast in run(), so a target of the wrong type for its code surfaces as a
     * cast exception only when the runnable runs, not when it is built.
     */
    val target: Any?

    constructor(target: GalveNorPresenter?, position: Float) {
        // Code 0 keeps the presenter itself as the target for the presenter branch.
        taskId = 0
        this.target = target
    }

    constructor(target: MainActivity?, sz: ArrayList<*>?, name: String?) {
        // Code 17 keeps the list rather than the activity as the target, which is why the branch
        // for 17 casts target to ArrayList.
        taskId = 17
        this.target = sz
    }

    constructor(target: ActivityTestRule<*>?, activity: Activity?) {
        // Code 3 keeps the activity, not the rule. A null activity is accepted here and only
        // rejected by the state check in run().
        taskId = 3
        this.target = activity
    }

    constructor(target: Any?, taskId: Int) {
        // The caller must pair the code with a target of the type its branch casts to, for example
        // 2 with a ProcessLifecycleOwner or 12 with a WorkInitializer.
        this.taskId = taskId
        this.target = target
    }

    override fun run() {
        when (taskId) {
            0 -> {
                // A non-null cast, so a null target throws here instead of skipping the branch.
                val presenter = target as GalveNorPresenter
                if (presenter.state != null) {
                    TrinityStates.values()
                }
            }
            1 -> {
                // The type argument is erased at run time, so only the ComputableLiveData class
                // itself is checked by this cast.
                val instance = target as ComputableLiveData<Any?>
                // The live data's own refresh: recomputes while it is invalid (one computation at a
                // time) and posts the latest result.
                instance.refreshRunnable.run()
                return
            }
            2 -> {
                val owner = target as ProcessLifecycleOwner
                // Pause is only dispatched when no activity resumed meanwhile, and stop only when
                // none is started and the pause went out, so ON_STOP never precedes ON_PAUSE.
                owner.dispatchPauseIfNeeded()
                owner.dispatchStopIfNeeded()
                return
            }
            3 -> {
                // A nullable cast, so a null activity reaches checkState and produces its
                // explanatory message rather than a cast failure.
                val activity = target as Activity?
                Checks.checkState(
                    activity != null,
                    "Activity was not launched. If you manually finished it, you must launch it again before finishing it. "
                )
                // finish() runs before the main-thread check, so when called from another thread
                // the finish request is already made by the time the check throws.
                activity!!.finish()
                Checks.checkState(
                    Looper.myLooper() === Looper.getMainLooper(),
                    "Must be called on the main thread!"
                )
                try {
                    // The result fields are declared on Activity itself, so looking them up on
                    // Activity's class also reads them from any subclass instance passed in.
                    val mResultCode = Activity::class.java.getDeclaredField("mResultCode")
                    mResultCode.isAccessible = true
                    val mResultData = Activity::class.java.getDeclaredField("mResultData")
                    mResultData.isAccessible = true
                    // Pairs the code and intent last stored by setResult; the code is unboxed
                    // through the Int cast and the intent may be null.
                    val result = Instrumentation.ActivityResult(
                        mResultCode[activity] as Int,
                        mResultData[activity] as Intent?
                    )
                } catch (e: NoSuchFieldException) {
                    // Both reflection failures are logged under the rule's tag and then rethrown
                    // unchecked, so run() needs no throws clause and the caller sees a
                    // RuntimeException with the cause attached.
                    Log.e(
                        "ActivityTestRule",
                        "Looks like the Android Activity class has changed its" +
                                "private fields for mResultCode or mResultData. Time to update the reflection code.",
                        e
                    )
                    throw RuntimeException(
                        "Looks like the Android Activity class has changed its" +
                                "private fields for mResultCode or mResultData. Time to update the reflection code.",
                        e
                    )
                } catch (e: IllegalAccessException) {
                    Log.e(
                        "ActivityTestRule",
                        "Field mResultCode or mResultData is not accessible",
                        e
                    )
                    throw RuntimeException(
                        "Field mResultCode or mResultData is not accessible",
                        e
                    )
                }
            }
            4 -> {
                // A non-null cast; the worker's future and job are read directly from it.
                val worker = target as CoroutineWorker
                // Only acts when the worker's future was cancelled; then its coroutine job is
                // cancelled too. Otherwise the worker is left untouched.
                if (worker.future.isCancelled) {
                    worker.job.cancel(null)
                }
                return
            }
            5 -> {
                // Any failure while updating the label is reported through the reader's error
                // channel instead of escaping run().
                val publishedEditionLoadingScreen = target as PublishedEditionLoadingScreen
                val contentException: ContentException
                try {
                    // A missing label view is skipped silently; only a failure in getString or
                    // setText is reported.
                    if (publishedEditionLoadingScreen.downloadLabelView != null) publishedEditionLoadingScreen.downloadLabelView!!
                        .setText(publishedEditionLoadingScreen.getString(R.string.published_loading_opening))
                } catch (e: Throwable) {
                    // The screen's simple class name is passed as the source, with the caught
                    // throwable as the cause.
                    contentException = ContentException(
                        ContentException.Reason.EXCEPTION,
                        publishedEditionLoadingScreen.javaClass.simpleName,
                        e
                    )
                    ReaderManager.reportError(contentException)
                }
                return
            }
            6 -> {
                val editionBookmarksReader = target as EditionBookmarksReader
                val action: Action
                try {
                    // The block flag is cleared before the unblock action is sent, so listeners see
                    // the reader already in its unblocked state.
                    editionBookmarksReader.actionsBlocked =
                        false
                    // The block-further-actions action with STATE set to false is how the
                    // unblocking is announced to the action manager.
                    action = Action(
                        Action.ActionName.BLOCK_FURTHER_ACTIONS,
                        "EditionBookmarksReader"
                    )
                    action.addParam(
                        Action.ActionParam.STATE,
                        false
                    )
                    ReaderManagerInstance.getInstance().actionManager.notify(
                        action
                    )
                } catch (e: Throwable) {
                    // Unlike the loading-screen branch, the cause here is attached through the
                    // internalException property after construction.
                    val contentException = ContentException(
                        ContentException.Reason.EXCEPTION,
                        "EditionBookmarksReader"
                    )
                    contentException.internalException = e
                    ReaderManager.reportError(contentException)
                }
                return
            }
            7 -> {
                // The cast is nullable, so a null target is handed to the static helper as is.
                ExoPlayerVideoDisplayComponent.refreshVideoView(target as BaseVideoView?)
                return
            }
            8 -> {
                // Same pattern as the video view: a possibly null listener is passed straight to
                // the static quit helper.
                BackgroundEventListener.quit(target as BackgroundEventListener?)
                return
            }
            9 -> {
                // A possibly null download manager is passed straight to the static cancel helper.
                DownloadManager.cancelAll(target as DownloadManager?)
                return
            }
            10 -> {
                // A possibly null playback is passed straight to the static progress helper.
                MediaPlayerPlayback.emitProgress(target as MediaPlayerPlayback?)
                return
            }
            11 -> {
                val playerInterface = target as WebPlayerInterface
                // The interface holds the player weakly; if it has been collected, nothing below runs.
                val player = playerInterface.playerReference.get()
                if (player != null) {
                    // Marked as rendered before any event registration below, so that state is set
                    // even if registration throws.
                    player.playerRendered = true
                    // Both ad-session events are registered on every render, before and
                    // independent of the requested event list.
                    player.listenForEvent(EventType.OMID_AD_SESSION_START)
                    player.listenForEvent(EventType.OMID_AD_SESSION_FINISH)

                    // READY is delivered to the listener and the callback right away,
                    // every other requested event is registered with the player
                    if (player.eventsToListenTo.isNotEmpty()) {
                        // For a list of READY and one other type, READY is emitted immediately and
                        // the other type is registered; an empty list skips the loop entirely.
                        for (eventType in player.eventsToListenTo) {
                            if (eventType === EventType.READY) {
                                val event = PlayerEvent(eventType, null)
                                // The holder is also weakly referenced; if it has been collected,
                                // only the lambda receives the event.
                                player.holderRef.get()?.onPlayerEvent(
                                    event
                                )
                                // invoke the lambda if available
                                player.onPlayerEvent?.invoke(event)
                            } else {
                                player.listenForEvent(eventType)
                            }
                        }
                    }
                    try {
                        // Start the OMID ad session
                        player.openMeasurementService.startAdSession(`WebPlayerInterface$playerIsRendered$1$1$1`(player))
                    } catch (exception: Exception) {
                        // A failing session start is logged at error level and swallowed, so the
                        // events registered above stay in place.
                        Logger.log(
                            LogLevel.ERROR,
                            "WebPlayerInterface",
                            "Failed to start OMID ad session"
                        )
                    }
                }
                return
            }
            12 -> {
                val initializer = target as WorkInitializer
                // Schedules every active transport context again, inside the store's guard.
                initializer.ensureContextsScheduled()
                return
            }
            13 -> {
                val collector = target as DefaultAnalyticsCollector
                // Sends the player-released event (1028) to the listeners, then releases them.
                collector.release()
                return
            }
            14 -> {
                val subManager = target as SsMediaSource
                // The manifest reload is private to the source: it is called by reflection, as
                // the test rule branch reads Activity's private fields.
                SsMediaSource::class.java.getDeclaredMethod("startLoadingManifest")
                    .apply { isAccessible = true }.invoke(subManager)
                return
            }
            15 -> {
                // A new layout pass places the button's icon again.
                (target as MaterialButton?)?.requestLayout()
                return
            }
            16 -> {
                // Setting the alignment again drops the keyline state and lays the carousel out anew.
                val carousel = target as CarouselLayoutManager
                carousel.setCarouselAlignment(carousel.carouselAlignment)
                return
            }
            17 -> {
                val sz = target as ArrayList<*>
                for (i in sz) {
                }
                return
            }
            18 -> {
                // Rebuilds the page carousel and section tabs from the activity's pages and
                // sections, then moves to the start page.
                val pageBrowserActivity = target as PSPageBrowserActivity
                val pagesToAdd: MutableList<PageBrowserPage>
                var displayedPage: BaseReaderPage? = null
                try {
                    // A null page list skips the whole rebuild, leaving the browser unchanged.
                    if (pageBrowserActivity.pages != null) {
                        // pagesToAdd is sized to this count, and one browser page is added per
                        // input page in the same order.
                        val pageCount = pageBrowserActivity.pages!!.size
                        pagesToAdd =
                            ArrayList(pageCount)
                        // With no section list the count is zero, the inner loop never runs and no
                        // tabs are added.
                        val sectionCount =
                            if (pageBrowserActivity.sections != null) pageBrowserActivity.sections!!.size else 0
                        // Declared outside the page loop, so it carries over: with sections
                        // starting at pages 1 and 5, pages 1 to 4 map to index 0 and pages 5
                        // onward map to index 1, while pages before the first section start stay
                        // unmapped.
                        var highlightedTabIndex = -1
                        for (i in 0 until pageCount) {
                            // Each element is cast to BaseReaderPage; any other element type
                            // throws and is reported by the catch.
                            val pageIn = pageBrowserActivity.pages!![i] as BaseReaderPage
                            val pageToAdd = PageBrowserPage()
                            // startPage is a one-based page number, so the page whose pageNum equals it is
                            // the one shown.
                            if (pageIn.pageNum == pageBrowserActivity.startPage) displayedPage =
                                pageIn
                            // The image address is built from the page's id, encryption flag and
                            // last-modified value, so a change in any of them gives a different
                            // URL.
                            pageToAdd.url =
                                ReaderManagerInstance.getInstance().endpointManager.getPageJpgEndpoint(
                                    pageIn.iosPid,
                                    pageIn.isEncrypted,
                                    pageIn.lastModified
                                ).toString()
                            // The last-modified value is copied alongside the URL onto the browser
                            // page.
                            pageToAdd.lastModified = pageIn.lastModified
                            pagesToAdd.add(pageToAdd)
                            for (sectionIndex in 0 until sectionCount) {
                                // A null section entry throws here and is reported by the catch
                                // below.
                                val section = pageBrowserActivity.sections!![sectionIndex]!! as ReaderSection
                                if (section.startPage == pageIn.pageNum) {
                                    // Tabs are added in page order, one for the first section
                                    // whose start matches the page. The break means two sections
                                    // starting on the same page yield only one tab.
                                    val sectionTab = pageBrowserActivity.sectionTabs.newTab()
                                    sectionTab.setText(section.name)
                                    pageBrowserActivity.sectionTabs.addTab(sectionTab)
                                    highlightedTabIndex = sectionIndex
                                    break
                                }
                            }
                            if (highlightedTabIndex > -1) {
                                // Maps the page number to the index of its section in the sections
                                // list.
                                pageBrowserActivity.pageToTabIndex.put(
                                    pageIn.pageNum,
                                    highlightedTabIndex
                                )
                            }
                        }


                        // Display Pages
                        pageBrowserActivity.imageCarousel.setItems(pagesToAdd)

                        // Scroll to user position.
                        val scrollToPos = pageBrowserActivity.startPage
                        // startPage is one-based, so page 3 scrolls to adapter position 2; zero or
                        // negative means no scroll.
                        if (scrollToPos > 0 && pageBrowserActivity.imageCarousel != null) {
                            pageBrowserActivity.imageCarousel.scrollToPosition(scrollToPos - 1)
                        }

                        // Hand the current page, if found, to the UI thread
                        if (displayedPage != null) PSThreadManager.getInstance().submitOnUiThread(
                            { pageBrowserActivity.titleView.text = displayedPage?.name }
                        )
                    }
                } catch (t: Throwable) {
                    // Any failure during the rebuild is reported rather than rethrown. Tabs and
                    // mappings added before the failure remain on the activity.
                    val contentException = ContentException(
                        ContentException.Reason.EXCEPTION,
                        "PS_PSPageBrowserActivity"
                    )
                    contentException.internalException = t
                    ReaderManager.reportError(contentException)
                }
                return
            }
            19 -> {
                val publicationGroup = target as FeedEditionPublicationGroup
                // Asks the group to refresh its content; the cast is non-null, so a null target
                // throws.
                publicationGroup.refreshGroupContent()
                return
            }
            20 -> {
                val edition = target as ReplicaEditionPublication
                // A missing refresh layout is skipped; otherwise the refreshing indicator is
                // switched off.
                if (edition.swipeRefreshLayout != null) edition.swipeRefreshLayout!!.isRefreshing = false
                return
            }
            21 -> {
                val publicationGroup = target as ReplicaPublicationGroup
                // Starts the group's edition list download; the cast is non-null.
                publicationGroup.downloadListOfEditions()
                return
            }
            22 -> {
                val tabArchive = target as EditionTabArchive?
                tabArchive?.loadEditions()
                return
            }
            23 -> {
                val mLeadEditionView = target as FeedLeadEditionView
                if (mLeadEditionView.mLeadEditionTitle != null) {
                    // Uses the platform Resources.getFont, available from API 26, and loads the
                    // font only when a title view exists.
                    val typeCondensed = mLeadEditionView.resources.getFont(R.font.primary)
                    // The primary font is applied with the bold style to the title.
                    mLeadEditionView.mLeadEditionTitle!!.setTypeface(
                        typeCondensed, Typeface.BOLD
                    )
                }
                return
            }
            24 -> {
                val mLeadEditionView = target as ReplicaLeadEditionView
                // Loaded through ResourcesCompat and before the null check, so the font is fetched
                // even when no title view exists.
                val typeCondensed = ResourcesCompat.getFont(mLeadEditionView.context, R.font.primary)
                if (mLeadEditionView.mLeadEditionTitle != null) mLeadEditionView.mLeadEditionTitle!!.setTypeface(
                    typeCondensed, Typeface.BOLD
                )
                return
            }
            25 -> {
                val customToolbarActivity = target as CustomToolbarActivity?
                customToolbarActivity?.updateTheme()
                return
            }
            26 -> {
                val autoCleanerAfterDays = target as PSAutoCleanerAfterDays?
                autoCleanerAfterDays?.runCleanup()
                return
            }
            27 -> {
                val bytesRequest = target as BytesRequest?
                BytesRequest.cancel(bytesRequest)
                return
            }
            28 -> {
                val menuDrawer = target as PSMenuDrawer?
                menuDrawer?.closeDrawer()
                return
            }
            else -> {
                // Reached for every code not listed above, so any unlisted code must be paired
                // with a BaseRecyclerViewAdapter or this cast throws.
                val adapter = target as BaseRecyclerViewAdapter
                adapter.notifyDataSetChanged()
                return
            }

        }
    }

}
