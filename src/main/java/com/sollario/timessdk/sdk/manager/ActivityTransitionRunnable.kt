/*
 * Runs one of nine deferred jobs chosen by taskId, so one Runnable type can carry unrelated work
 * for SDK managers, fragments, activities, a WorkManager worker, a coroutine continuation and an
 * in-app message view. The constructor only stores target and argument. run() casts both to the
 * types its branch expects, so a wrong pair shows up as a ClassCastException when the job runs,
 * not when it is created. The branches share no state and do not call each other, and the
 * file-level suppression lets the code compile references that Kotlin visibility checks would
 * otherwise reject.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sollario.timessdk.sdk.manager

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.ProgressBar

import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.brightcove.player.model.Video
import com.google.common.util.concurrent.ListenableFuture
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigNavigationBarItems
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.sdk.published.PublishedEditionsManager
import com.sollario.timessdk.ui.activity.EditionsForBrowserListener
import com.sollario.timessdk.ui.activity.EditionsResultListener
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import com.sollario.timessdk.ui.activity.TemplateReaderActivity
import com.sollario.timessdk.ui.fragment.reader.content.TemplateWebViewFragment
import com.sollario.timessdk.ui.fragment.reader.content.runPostedAction
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentBrightcovePlayer
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.utilities.NetworkUtils
import com.velsarix.android.appmessages.AppMessageLayoutListener
import com.velsarix.android.appmessages.AppMessageView
import com.velsarix.android.appmessages.MessageDismissListener
import com.velsarix.android.appmessages.PopupShownCallback
import com.velsarix.android.appmessages.ShowPopupRunnable
import com.velsarix.android.enums.PNAppMessagePosition
import com.velsarix.android.enums.PNAppMessageStyle
import com.velsarix.android.models.PNAppMessage
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.articles.ArticlesActivity

import kotlin.NoWhenBranchMatchedException
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.android.HandlerContext


/**
 * taskId 0 to 8 selects a branch; any other value, negative ones included, falls to the final else
 * branch, which expects a TemplateReaderActivity and an EditionsResultListener.
 */
class ActivityTransitionRunnable(val taskId:Int, val target: Any?, val argument: Any?): Runnable{

    /**
     * Only task 7 catches its own exceptions; a failed cast or an error in any other branch
     * propagates to whatever thread runs this Runnable.
     */
    override fun run(){
        when(taskId){
            0->{
                val manager = target as SdkEditionManager
                // Generic element types are erased, so the cast checks only that argument is an
                // ArrayList; the branch reads nothing but its size.
                val list = argument as ArrayList<String>
                PSUtils.displayToast(manager.mApplication, "auto cleanup started: " + list.size)
            }
            1->{
                val fragment = target as TemplateWebViewFragment
                // The cast checks only that argument is a Ref.ObjectRef, not the type it holds;
                // the holder itself is passed on to runPostedAction.
                val methodToCall = argument as Ref.ObjectRef<*>
                TemplateWebViewFragment.runPostedAction(fragment, methodToCall)
            }
            2->{
                val activity = target as ArticlesActivity
                val articleUrl = argument as String
                // finish() comes first, so this activity is already finishing when launchArticle
                // is called with the URL and false.
                activity.finish()
                activity.launchArticle(articleUrl, false)
            }
            3->{
                val fragment = target as FragmentBrightcovePlayer
                val video = argument as Video
                // When videoView is null the call is skipped and the video is dropped without any
                // error.
                fragment.videoView?.add(video)
            }

            4->{
                val constraintTrackingWorker: ConstraintTrackingWorker = target as ConstraintTrackingWorker
                val future = argument as ListenableFuture<ListenableWorker.Result>
                // The flag test and the completion of the future happen inside one synchronized block, so
                // code holding the same lock cannot change the flag between the test and the set.
                synchronized(constraintTrackingWorker.lock) {
                    // With unmet constraints the worker's future completes with a Retry result and
                    // the passed future is ignored; otherwise the worker's future is bound to the
                    // passed one and completes with whatever result that future yields.
                    if (constraintTrackingWorker.areConstraintsUnmet) {
                        constraintTrackingWorker.future.set(ListenableWorker.Result.Retry())
                    } else {
                        constraintTrackingWorker.future.setFuture(future)
                    }
                }
            }

            5->{
                val continuation = target as CancellableContinuationImpl<Unit>
                val handlerContext = argument as HandlerContext
                with(continuation) {
                    // with(continuation) puts the continuation's member extension
                    // resumeUndispatched in scope with handlerContext as its dispatcher receiver,
                    // so when that context is the continuation's dispatcher it resumes with Unit
                    // on the current thread instead of being dispatched again.
                    handlerContext.resumeUndispatched(Unit)
                }
            }

            6->{
                val messagePresenter = target as AppMessageView
                val activity = argument as Activity
                val message: PNAppMessage = messagePresenter.message
                messagePresenter.closeButton.visibility = if (message.closeButtonVisible) View.VISIBLE else View.GONE
                // This runs before the displaying check below, so the close-button visibility and
                // this layout listener are applied even when no new popup is created.
                messagePresenter.webView.viewTreeObserver.addOnGlobalLayoutListener(AppMessageLayoutListener(messagePresenter))
                val contentView = messagePresenter.view
                val callback = PopupShownCallback(messagePresenter)
                val ctx: Context = messagePresenter.context
                // A presenter that is already displaying gets no second popup, and the rest of the
                // branch is skipped.
                if (!messagePresenter.displaying) {
                    val popupWindow = PopupWindow(contentView, -1, -1, true)
                    popupWindow.setBackgroundDrawable(ColorDrawable(0))
                    popupWindow.setTouchable(true)
                    popupWindow.setClippingEnabled(false)
                    // Positions with ordinal 2 or 3 keep this starting value; an ordinal above 3
                    // throws NoWhenBranchMatchedException.
                    var gravity = 1
                    // Gravity by message position: top, bottom, or centered horizontally
                    when (message.getPosition(ctx).ordinal) {
                        0 -> gravity = 49
                        1 -> gravity = 81
                        2, 3 -> {}
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // A modal message ignores touches outside the popup and gets no dismiss
                    // listener; a non-modal one reports its dismissal through
                    // MessageDismissListener.
                    if (message.isModal) {
                        popupWindow.setOutsideTouchable(false)
                    } else {
                        popupWindow.setOnDismissListener(MessageDismissListener(messagePresenter))
                    }
                    // Example: a non-fullscreen banner at the bottom gets TYPE_APPLICATION_PANEL,
                    // as does every fullscreen message; a non-fullscreen banner at the top, or any
                    // non-fullscreen non-banner message, gets TYPE_APPLICATION_ATTACHED_DIALOG.
                    popupWindow.setWindowLayoutType(if (!message.isFullscreen && (message.style != PNAppMessageStyle.BANNER || message.getPosition(ctx) != PNAppMessagePosition.BOTTOM)) {
                        WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                    } else {
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                    })
                    // Showing is posted to the activity's root view with the chosen gravity. The
                    // two lines below do not wait for it, so popupWindow is stored and the
                    // callback gets the window before the posted show need have run.
                    activity.findViewById<View>(android.R.id.content).getRootView().post(ShowPopupRunnable(popupWindow, activity, gravity))
                    messagePresenter.popupWindow = popupWindow
                    callback.invoke(popupWindow)
                }
            }

            7->{
                val activity = target as PublishedEditionReaderActivity
                val listener = argument as EditionsResultListener
                try {
                    val context = activity
                    // Online, editions are requested through the global SdkManagerInstance with
                    // the listener wrapped in EditionsForBrowserListener; offline, the stored
                    // model from the activity's own sdkManager is handed to the listener directly.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        val accountGuid = activity.getString(R.string.accountGuid)
                        val applicationGuid = activity.getString(R.string.applicationGuid)
                        val articlesListener = EditionsForBrowserListener(listener,activity)
                        val sdkManager = SdkManagerInstance.sdkManager
                        // If the global manager or its published-editions manager is null, nothing
                        // is requested and the listener is never called.
                        if (sdkManager != null) {
                            val publishedEditionsManager = sdkManager.publishedEditionsManager
                            if (publishedEditionsManager != null) {
                                publishedEditionsManager.downloadPublishedEditions(accountGuid = accountGuid, applicationGuid = applicationGuid, listener = articlesListener)
                            }
                        }
                    } else {
                        val readerSdkManager: SdkManager? = activity.sdkManager
                        var mEditions: ArrayList<PublishedEdition>? = null
                        if (readerSdkManager != null) {
                            val publishedEditionsManager: PublishedEditionsManager? = readerSdkManager.publishedEditionsManager
                            if (publishedEditionsManager != null) {
                                val editionsContentModel: PublishedEditionsModel? = publishedEditionsManager.getPublishedEditions()
                                if (editionsContentModel != null) {
                                    mEditions = editionsContentModel.editions
                                }
                            }
                        }
                        // Receives null when the manager, the editions manager or the stored model
                        // is missing, so listeners must accept a null list.
                        listener.result(mEditions)
                    }
                } catch (e: Exception) {
                    // The error is reported but not passed to the listener, which then gets no
                    // result at all.
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, activity.javaClass.simpleName, e))
                }
            }

            8->{
                val navBarView = target as TemplateNavigationBar
                val tabProgress: View = argument as ProgressBar
                val config: IConfigNavigationBar? = navBarView.getNavBarConfig()
                var items: PSConfigNavigationBarItems? = config?.getItems()
                var buttonCount = if (config != null && items != null) items.getItemCount() else 0
                if (buttonCount > 0) {
                    navBarView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    // Example: with no buttons and a progress bar 6 pixels tall, the bar becomes 6
                    // pixels; if the progress bar has height 0, for instance before its first
                    // layout, the bar is set to 4.
                    navBarView.getLayoutParams().height = if (tabProgress.getHeight() == 0) 4 else tabProgress.getHeight()
                }
                if (navBarView.getVisibility() != View.VISIBLE) {
                    navBarView.setVisibility(View.VISIBLE)
                }
            }
            else->{
                val activity = target as TemplateReaderActivity
                val listener = argument as EditionsResultListener
                TemplateReaderActivity.loadEditions(activity, listener)
            }
        }
    }
}
