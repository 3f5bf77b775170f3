/*
 * Plays one Brightcove video from a TemplateVideo content item inside a reader popover. setupViews
 * binds the player, caption and thumbnail views, registers one EventCallback for the player's
 * events and, when attached to an activity, builds an OfflineCatalog with a download listener for
 * the video's account. setupComponents sets the caption and thumbnail URL; online it posts a
 * PlayerTask and looks the video up in the catalog through VideoFoundCallback, offline it loads
 * the thumbnail and shows an alert. controlsShown drives how the media controller hides, and
 * page-view and custom actions report the content with duration and position to the action
 * manager. onDestroyView unregisters listeners and drops every player reference, and onPause
 * pauses playback.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import callbacks.PlayerTask
import com.brightcove.player.edge.OfflineCatalog
import com.brightcove.player.event.EventEmitter
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.psreadersdk.activity.archive.DialogClickCallback
import com.sollario.psreadersdkcontainer.ui.fragment.publication.EventCallback
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.fragment.BaseContentFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.PSBrightcoveVideoView
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class FragmentBrightcovePlayer() : BaseContentFragment<TemplateVideo>(), ITrackableFragment  {

    var videoView: PSBrightcoveVideoView? = null

    var captionView: AppCompatTextView? = null
    var thumbnailView: ImageView? = null

    var imageUrl: String? = null
    var offlineCatalog: OfflineCatalog? = null
    var eventEmitter: EventEmitter? = null
    var downloadListener: DownloadListener? = null
    var autoplay: Boolean = false
    var listening = false
    var editionId: String? = null

    /**
     * As a plain JVM field the property gets no generated setter, so the explicit
     * setControlsShown(Boolean) below does not clash with one; it defaults to true.
     */
    @JvmField
    var controlsShown = true

    override fun getLayout(): Int {
        return R.layout.fragment_brightcove
    }

    override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)

        //Get Args
        try {
            // Comparing with true turns a null Bundle into false, so autoplay is off unless the
            // argument is explicitly true.
            autoplay = arguments?.getBoolean("arg_autoplay") == true
            editionId = arguments?.getString("arg_edition_id")
        }catch (ex: Exception) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    final override fun decrypt(): Boolean {
        return false
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)
        if (root != null)
        {
            try
            {
                videoView = root.findViewById(R.id.brightcove_video_view)
                captionView = root.findViewById(R.id.image_description)
                thumbnailView = root.findViewById(R.id.brightcove_thumbnail)

                //Add Event Listener
                if (videoView != null && !listening)
                {
                    // Without content nothing is registered and no catalog is built, so the later
                    // catalog lookup is skipped through its safe call.
                    if (mContent != null)
                    {
                        val video: TemplateVideo = mContent
                        // One callback instance receives the size event and every player event
                        // registered below.
                        val eventListener = EventCallback(this, 22)
                        val emitter = videoView!!.eventEmitter
                        if (emitter != null)
                        {
                            // once means only the first "videoSizeKnown" event reaches the
                            // callback.
                            emitter.once("videoSizeKnown", eventListener)

                            // The catalog needs the application context; a detached fragment
                            // leaves offlineCatalog null.
                            val applicationContext = activity?.applicationContext
                            if (applicationContext != null)
                            {
                                // Account id and policy come from the content, and the base URL
                                // points at Brightcove's Playback API.
                                val builder: OfflineCatalog.Builder = OfflineCatalog.Builder(applicationContext, emitter, video.videoAccountId)
                                builder.setPolicy(video.videoAccountPolicy)
                                builder.setBaseURL("https://edge.api.brightcove.com/playback/v1")
                                val catalog = builder.build()
                                // Downloads are allowed on mobile data but refused on metered and
                                // roaming connections.
                                catalog.setMobileDownloadAllowed(true)
                                catalog.setMeteredDownloadAllowed(false)
                                catalog.setRoamingDownloadAllowed(false)

                                val listener = DownloadListener()
                                catalog.addDownloadEventListener(listener)
                                // Kept so onDestroyView can remove the same listener from the
                                // catalog.
                                downloadListener = listener
                                offlineCatalog = catalog
                            }
                        }
                        // Stored even when null so onDestroyView's off() can clear whatever
                        // emitter was used.
                        eventEmitter = emitter

                        //Add event types
                        if (videoView != null)
                        {
                            videoView!!.addListener("didPlay", eventListener)
                            videoView!!.addListener("didPause", eventListener)
                            videoView!!.addListener("completed", eventListener)
                            videoView!!.addListener("seekTo", eventListener)
                            videoView!!.addListener("didEnterFullScreen", eventListener)
                            videoView!!.addListener("didExitFullScreen", eventListener)
                            videoView!!.addListener("enterFullScreen", eventListener)
                            videoView!!.addListener("exitFullScreen", eventListener)
                            videoView!!.addListener("didSetVideo", eventListener)
                        }
                    }
                }
            } catch (t: Throwable) {
                ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
            }
        }
    }

    final override fun doOnPostResume(restored: Boolean) {
        super.doOnPostResume(restored)
        // Runs on every post-resume, so each return to the fragment is counted as a new page view.
        onPageViewed()
    }

    //Page Analytics
    open fun onPageViewed() {
        try
        {
            ReaderManagerInstance.getInstance().actionManager.notify(createPageViewedAction())

            ReaderManagerInstance.getInstance().applicationContext
            // Crashlytics is only called when a Firebase app exists, since its getInstance fails
            // without an initialised default app.
            if (!FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext).isEmpty())
                FirebaseCrashlytics.getInstance().log("${this.javaClass.simpleName}.onPageViewed: ${mContent.id}")
        }catch (ex : Exception) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    override fun setupComponents()
    {
        super.setupComponents()

        try
        {
            //Set Caption
            if (captionView != null) {
                captionView!!.text = mContent?.videoCaption
            }

            //Set image
            val isLowRes: Boolean = SdkManagerInstance.instance?.isLowResEdition(editionId) ?: false
            // The URL is resolved from the full and small image URLs using the low-res flag and
            // edition id.
            imageUrl = SdkManagerInstance.instance?.resolveLocalUrl(mContent?.videoImageUrl, mContent?.videoImageUrlSmall, isLowRes, editionId)

            //Play local content
            val brightcoveVideoId: String? = mContent?.videoId
            if (brightcoveVideoId != null)
            {
                if (NetworkUtils.isNetworkAvailable(mRootView?.context))
                {
                    // The player task is queued on the thumbnail's message queue, and the catalog
                    // lookup reports its result asynchronously to VideoFoundCallback.
                    thumbnailView?.post(PlayerTask(this, 0))
                    offlineCatalog?.findVideoByID(brightcoveVideoId, VideoFoundCallback(this))
                }
                else
                {
                    //Set image
                    if (thumbnailView != null)
                        // The URL is stored under tag_imageUrl on the view before the image
                        // manager loads it.
                        thumbnailView!!.setTag(R.id.tag_imageUrl, imageUrl)

                    //Load Image
                    SdkManagerInstance.instance
                        ?.readerManager?.imageManager?.loadImage(thumbnailView, imageUrl)

                    //Notify User - Video not available offline
                    val context = mRootView?.context
                    // Without a context no dialog is shown; the thumbnail still loads.
                    if (context != null)
                    {
                        AlertDialog.Builder(context).apply {
                            setTitle(R.string.error_opening_offline_video)
                            setMessage(R.string.error_opening_offline_video_desc)
                            setNegativeButton(R.string.ok, DialogClickCallback(8))

                            create().show()
                        }
                    }
                }
            }
        }
        catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final fun setControlsShown(shown : Boolean) {
        try
        {
            controlsShown = shown
            // Shown controls hide after 3000 ms; a timeout of 0 is passed when they are hidden.
            videoView?.brightcoveMediaController?.setShowHideTimeout(if (controlsShown) 3000 else 0)
        }
        catch (ex: Exception) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    final fun autoHideControls()
    {
        try
        {
            if (controlsShown)
                // Shown controls get a PlayerTask posted 3000 ms later; if mUIHandler is null
                // nothing is scheduled.
                mUIHandler?.postDelayed(PlayerTask(this, 1), 3000L)
            else
                videoView?.brightcoveMediaController?.hide()
        }
        catch (ex: Exception) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Open so subclasses can change the page-view event; the default names it
     * "screen.Video.VideoView" and attaches the content.
     */
    open fun createPageViewedAction(): Action {
        val action = Action(Action.ActionName.PAGE_VIEWED, this.javaClass.simpleName)
        action.addParam(Action.ActionParam.CONTENT, mContent)
        action.addParam(Action.ActionParam.EVENT_NAME, "screen.Video.VideoView")
        return action
    }

    final fun sendCustomAction(event: String?) {
        try
        {
            val customAction = Action(Action.ActionName.CUSTOM_ACTION, this.javaClass.simpleName)
            customAction.addParam(Action.ActionParam.CUSTOM_ACTION_NAME, event)
            customAction.addParam(Action.ActionParam.CONTENT, mContent)
            // Duration and position are null when the player view is gone, and those nulls are
            // passed on as they are.
            customAction.addParam(Action.ActionParam.DURATION, videoView?.duration)
            customAction.addParam(Action.ActionParam.MEDIA_PROGRESS, videoView?.currentPosition)
            // With no SDK instance the action is silently dropped.
            SdkManagerInstance.instance
                ?.readerManager
                ?.actionManager
                ?.notify(customAction)
        }
        catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final override fun onDestroyView() {
        // Emitter and player listeners are cleared and playback stopped before the base teardown,
        // then every reference is nulled so the destroyed views are not held.
        eventEmitter?.off()
        videoView?.stopPlayback()
        videoView?.clear()
        videoView?.removeListeners()
        videoView?.removeAllViews()
        videoView?.brightcoveMediaController?.removeListeners()
        // Removal only happens when a listener was created, which needs the catalog to have been
        // built.
        downloadListener?.let{ offlineCatalog?.removeDownloadEventListener(it) }
        super.onDestroyView()
        captionView = null
        videoView = null
        eventEmitter = null
        downloadListener = null
        offlineCatalog = null
        Log.d(this.javaClass.simpleName, "onDestroyView: ")
    }


    final override fun onPause() {
        // Playback is paused before the base onPause so the video does not keep playing in the
        // background.
        videoView?.pause()
        super.onPause()
    }
}
