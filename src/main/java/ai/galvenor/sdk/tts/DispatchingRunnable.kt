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
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen
import com.sollario.timessdk.ui.fragment.reader.bookmark.EditionBookmarksReader
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Runs one of many unrelated actions chosen by taskId; target must hold the type that taskId's
 * branch casts it to, or run() throws ClassCastException.
 */
class DispatchingRunnable : Runnable {
    val taskId: Int
    val target: Any?

    constructor(target: GalveNorPresenter?, position: Float) {
        taskId = 0
        this.target = target
    }

    constructor(target: MainActivity?, sz: ArrayList<*>?, name: String?) {
        taskId = 17
        this.target = sz
    }

    constructor(target: ActivityTestRule<*>?, activity: Activity?) {
        taskId = 3
        this.target = activity
    }

    constructor(target: Any?, taskId: Int) {
        this.taskId = taskId
        this.target = target
    }

    override fun run() {
        when (taskId) {
            0 -> {
                val presenter = target as GalveNorPresenter
                if (presenter.b != null) {
                    TrinityStates.values()
                }
            }
            1 -> {
                val instance = target as ComputableLiveData<Any?>
                val hasActiveObservers = instance.c
                val isInvalid = instance.d
                var computed: Any?
                var locked: Boolean
                // Loop repeats while a recompute posted a value and observers were flagged again
                // meanwhile, so a change that lands mid-computation is not lost.
                do {
                    // isInvalid acts as a compute lock here: only the thread that flips it false
                    // to true computes, others fall through with locked false and exit.
                    if (isInvalid.compareAndSet(false, true)) {
                        computed = null
                        var data = false
                        try {
                            // Consumes the flag atomically; if it is set again while computing,
                            // the loop runs a second pass and the latest result wins.
                            while (hasActiveObservers.compareAndSet(true, false)) {
                                computed = instance.a()
                                data = true
                            }
                            // Nothing is posted when no pass ran, so observers never receive a
                            // stale null.
                            if (data) {
                                instance.b.postValue(computed)
                            }
                        } finally {
                            // Released in finally so an exception from the compute call cannot
                            // leave the lock held and block every later run.
                            isInvalid.set(false)
                        }
                        locked = data
                    } else {
                        locked = false
                    }
                } while (locked && hasActiveObservers.get())
                return
            }
            2 -> {
                val owner = target as ProcessLifecycleOwner
                val registry = owner.f
                // Pause is only dispatched when the b counter is still zero at run time; a resume
                // arriving before this runs cancels it.
                if (owner.b == 0) {
                    owner.c = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // Stop requires both a zero a counter and the pause recorded just above, so
                // ON_STOP never precedes ON_PAUSE.
                if (owner.a == 0 && owner.c) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.d = true
                }
                return
            }
            3 -> {
                val activity = target as Activity?
                Checks.d(
                    "Activity was not launched. If you manually finished it, you must launch it again before finishing it. ",
                    activity != null
                )
                // Finishing happens before the main-thread check, so a call off the main thread
                // still finishes the activity and then fails the check.
                activity!!.finish()
                Checks.d(
                    "Must be called on the main thread!",
                    Looper.myLooper() === Looper.getMainLooper()
                )
                try {
                    // Reads the private result fields by reflection because Activity exposes no
                    // getter; the result object built from them is not kept.
                    val mResultCode = Activity::class.java.getDeclaredField("mResultCode")
                    mResultCode.isAccessible = true
                    val mResultData = Activity::class.java.getDeclaredField("mResultData")
                    mResultData.isAccessible = true
                    val result = Instrumentation.ActivityResult(
                        mResultCode[activity] as Int,
                        mResultData[activity] as Intent?
                    )
                } catch (e: NoSuchFieldException) {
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
                val worker = target as CoroutineWorker
                // Only acts when the f future was cancelled; otherwise the worker is left
                // untouched.
                if (worker.f.isCancelled) {
                    worker.e.b(null)
                }
                return
            }
            5 -> {
                val publishedEditionLoadingScreen = target as PublishedEditionLoadingScreen
                val contentException: ContentException
                // Any failure while setting the loading text is reported rather than thrown, so it
                // cannot crash the thread running this.
                try {
                    if (publishedEditionLoadingScreen.j != null) publishedEditionLoadingScreen.j!!
                        .setText(publishedEditionLoadingScreen.getString(R.string.published_loading_opening))
                } catch (e: Throwable) {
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
                    // The block flag is cleared before the unblock action is sent, so listeners see the reader
                    // already in its unblocked state.
                    editionBookmarksReader.actionsBlocked =
                        false
                    action = Action(
                        Action.ActionName.BLOCK_FURTHER_ACTIONS,
                        "EditionBookmarksReader"
                    )
                    // STATE false on BLOCK_FURTHER_ACTIONS lifts a block instead of imposing one.
                    action.addParam(
                        Action.ActionParam.STATE,
                        false
                    )
                    ReaderManagerInstance.getInstance().actionManager.notify(
                        action
                    )
                } catch (e: Throwable) {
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
                ExoPlayerVideoDisplayComponent.j(target as BaseVideoView?)
                return
            }
            8 -> {
                BackgroundEventListener.a(target as BackgroundEventListener?)
                return
            }
            9 -> {
                DownloadManager.h(target as DownloadManager?)
                return
            }
            10 -> {
                MediaPlayerPlayback.k(target as MediaPlayerPlayback?)
                return
            }
            11 -> {
                val playerInterface = target as WebPlayerInterface
                // a holds the player weakly; if it has been collected, nothing below runs.
                val player = playerInterface.a.get()
                if (player != null) {
                    player.playerRendered = true
                    // Session start and finish are registered ahead of the caller's events so
                    // measurement events are wired before READY fires.
                    player.i(EventType.OMID_AD_SESSION_START)
                    player.i(EventType.OMID_AD_SESSION_FINISH)

                    // READY is delivered to the listener and the callback right away,
                    // every other requested event is registered with the player
                    if (player.eventsToListenTo.isNotEmpty()) {
                        for (eventType in player.eventsToListenTo) {
                            if (eventType === EventType.READY) {
                                val event = PlayerEvent(eventType, null)
                                player.m?.get()?.d(
                                    event
                                )
                                // invoke the lambda if available
                                player.b?.invoke(event)
                            } else {
                                player.i(eventType)
                            }
                        }
                    }
                    try {
                        // Start the OMID ad session
                        player.openMeasurementService.d(`WebPlayerInterface$playerIsRendered$1$1$1`(player))
                    } catch (exception: Exception) {
                        // A failure to start the session is only logged, so rendering still counts
                        // as complete.
                        Logger.a(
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
                // The 12 passed here selects the branch inside that runnable and is unrelated to
                // this class's taskId.
                initializer.d.b(androidx.media3.common.a_2(initializer, 12))
                return
            }
            13 -> {
                val collector = target as DefaultAnalyticsCollector
                val parameters = collector.a()
                // 1028 is the event id handed to y together with the parameters from a(); the 3
                // picks the branch in the created listener.
                collector.y(parameters, 1028, com.google.android.exoplayer2.analytics.a_2(parameters, 3))
                collector.f.d()
                return
            }
            14 -> {
                val subManager = target as SsMediaSource
                subManager.S()
                return
            }
            15 -> {
                MaterialButton.a(target as MaterialButton?)
                return
            }
            16 -> {
                (target as CarouselLayoutManager).y()
                return
            }
            17 -> {
                val sz = target as ArrayList<*>
                // Iterates without doing anything, so this branch has no effect beyond checking
                // the cast.
                for (i in sz) {
                }
                return
            }
            18 -> {
                val pageBrowserActivity = target as PSPageBrowserActivity
                val pagesToAdd: MutableList<PageBrowserPage>
                var displayedPage: BaseReaderPage? = null
                try {
                    // A null f page list skips the whole rebuild, leaving the browser unchanged.
                    if (pageBrowserActivity.f != null) {
                        val pageCount = pageBrowserActivity.f!!.size
                        pagesToAdd =
                            ArrayList(pageCount)
                        val sectionCount =
                            if (pageBrowserActivity.e != null) pageBrowserActivity.e!!.size else 0
                        // Carries over between pages: once a section starts, later pages keep
                        // mapping to that section's tab until the next section starts. Pages
                        // before the first section stay unmapped.
                        var highlightedTabIndex = -1
                        for (i in 0 until pageCount) {
                            val pageIn = pageBrowserActivity.f!![i]
                            val pageToAdd = PageBrowserPage()
                            // g is a one-based page number, so the page whose pageNum equals it is
                            // the one shown.
                            if (pageIn.pageNum == pageBrowserActivity.g) displayedPage =
                                pageIn
                            pageToAdd.url =
                                ReaderManagerInstance.getInstance().endpointManager.getPageJpgEndpoint(
                                    pageIn.iosPid,
                                    pageIn.isEncrypted,
                                    pageIn.lastModified
                                ).toString()
                            pageToAdd.lastModified = pageIn.lastModified
                            pagesToAdd.add(pageToAdd)
                            // Only the first section whose startPage matches gets a tab; break
                            // stops duplicates for that page.
                            for (sectionIndex in 0 until sectionCount) {
                                // A null entry in e throws here and is reported by the catch
                                // below.
                                val section = pageBrowserActivity.e!![sectionIndex]!!
                                if (section.startPage == pageIn.pageNum) {
                                    val sectionTab = pageBrowserActivity.d.newTab()
                                    sectionTab.d(section.name)
                                    pageBrowserActivity.d.addTab(sectionTab)
                                    highlightedTabIndex = sectionIndex
                                    break
                                }
                            }
                            if (highlightedTabIndex > -1) {
                                pageBrowserActivity.h.put(
                                    pageIn.pageNum,
                                    highlightedTabIndex
                                )
                            }
                        }


                        // Display Pages
                        pageBrowserActivity.c.setItems(pagesToAdd)

                        // Scroll to user position.
                        val scrollToPos = pageBrowserActivity.g
                        // g is one-based, so page 3 scrolls to adapter position 2; zero or
                        // negative means no scroll.
                        if (scrollToPos > 0 && pageBrowserActivity.c != null) {
                            pageBrowserActivity.c.scrollToPosition(scrollToPos - 1)
                        }

                        // Hand the current page, if found, to the UI thread
                        if (displayedPage != null) PSThreadManager.getInstance().submitOnUiThread(
                            androidx.core.content.res.a_2(29, pageBrowserActivity, displayedPage)
                        )
                    }
                } catch (t: Throwable) {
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
                publicationGroup.P()
                return
            }
            20 -> {
                val edition = target as ReplicaEditionPublication
                if (edition.f != null) edition.f!!.isRefreshing = false
                return
            }
            21 -> {
                val publicationGroup = target as ReplicaPublicationGroup
                publicationGroup.O()
                return
            }
            22 -> {
                val tabArchive = target as EditionTabArchive?
                EditionTabArchive.L(tabArchive)
                return
            }
            23 -> {
                val mLeadEditionView = target as FeedLeadEditionView
                // The font is loaded only when a title view exists; the replica variant below
                // loads it first regardless.
                if (mLeadEditionView.mLeadEditionTitle != null) {
                    val typeCondensed = mLeadEditionView.resources.getFont(R.font.primary)
                    mLeadEditionView.mLeadEditionTitle!!.setTypeface(
                        typeCondensed, Typeface.BOLD
                    )
                }
                return
            }
            24 -> {
                val mLeadEditionView = target as ReplicaLeadEditionView
                val typeCondensed = ResourcesCompat.getFont(mLeadEditionView.context, R.font.primary)
                if (mLeadEditionView.mLeadEditionTitle != null) mLeadEditionView.mLeadEditionTitle!!.setTypeface(
                    typeCondensed, Typeface.BOLD
                )
                return
            }
            25 -> {
                val customToolbarActivity = target as CustomToolbarActivity?
                CustomToolbarActivity.A0(customToolbarActivity)
                return
            }
            26 -> {
                val autoCleanerAfterDays = target as PSAutoCleanerAfterDays?
                PSAutoCleanerAfterDays.g(autoCleanerAfterDays)
                return
            }
            27 -> {
                val bytesRequest = target as BytesRequest?
                BytesRequest.c(bytesRequest)
                return
            }
            28 -> {
                val menuDrawer = target as PSMenuDrawer?
                PSMenuDrawer.d(menuDrawer)
                return
            }
            else -> {
                // Every taskId outside 0 through 28 lands here, so such a target must be a
                // BaseRecyclerViewAdapter.
                val adapter = target as BaseRecyclerViewAdapter<*, *>
                adapter.notifyDataSetChanged()
                return
            }

        }
    }

}
