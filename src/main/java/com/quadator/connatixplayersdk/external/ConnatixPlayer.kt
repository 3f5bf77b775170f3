/*
 * Hosts a web-based video player inside a horizontal LinearLayout: it inflates a layout that holds
 * a WebView, sets that WebView up for script-driven playback, attaches an OM service to it and
 * exposes a Kotlin bridge object to its JavaScript. Commands reach the web player as JavaScript
 * strings built here and posted to the WebView inside an ActionRunnable. setConfig fetches the
 * advertising ID on a short-lived background thread, then either caches the config while offline
 * or signals init and posts a load task. Event subscriptions wait in eventsToListenTo until the
 * player has rendered. JavaScript console errors come back through the chrome client and go to the
 * oldest queued ConsoleListener as typed exceptions.
 */
package com.quadator.connatixplayersdk.external

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.quadator.connatixplayersdk.internal.Queue
import com.quadator.connatixplayersdk.internal.extensions.UpdateConnectionTypeListener
import com.quadator.connatixplayersdk.internal.imasdk.IMAPlayerController
import com.quadator.connatixplayersdk.internal.imasdk.IMAPlayerControllerDelegate
import com.quadator.connatixplayersdk.internal.managers.ConnectionTypeManager
import com.quadator.connatixplayersdk.internal.managers.WebPlayerInterface
import com.quadator.connatixplayersdk.internal.models.FriendlyObstruction
import com.quadator.connatixplayersdk.internal.omsdk.OMService
import com.quadator.connatixplayersdk.internal.omsdk.OMServiceException
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.recycler.holders.PlayableMediaViewHolder
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import kotlin.Unit

/**
 * The Connatix video player view. It hosts the player WebView, provides APIs
 * to interact with the player and forwards the player's events.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class ConnatixPlayer(context: Context, holder: PlayableMediaViewHolder) :
    LinearLayout(context),
    EventsAPI,
    BaseAPI,
    IMAPlayerControllerDelegate {

    /**
     * Held weakly, so this player does not by itself keep the view holder reachable; callers must
     * expect get() to return null once the holder is collected.
     */
    val holderRef: WeakReference<PlayableMediaViewHolder> = WeakReference(holder)

    /**
     * Player WebView that loads the Connatix player.
     */
    var playerWebView: WebView

    /**
     * OM service used for measurements against the player.
     */
    internal var openMeasurementService: OMService

    /**
     * An object that manages the connection type of the device.
     */
    val connectionTypeManager: ConnectionTypeManager

    /**
     * The listener to be invoked during an event of the [ConnatixPlayer]
     */
    var onPlayerEvent: ((event: PlayerEvent) -> Unit)? = null

    /**
     * A custom bundle ID.
     */
    var bundleId: String? = null

    /**
     * Whether the player has already rendered.
     */
    internal var playerRendered = false

    /**
     * The elements config cached by [setConfig] while there is no network connection.
     */
    internal var cachedElementsConfig: ElementsConfig? = null

    /**
     * The playspace config cached by [setConfig] while there is no network connection.
     */
    internal var cachedPlayspaceConfig: PlayspaceConfig? = null

    /**
     * Advertising ID of the Android device, or an empty string if it is not available.
     */
    var advertisingId: String? = null

    /**
     * Debug environment of the player.
     */
    var debugEnvironment: String? = null

    /**
     * Debug environment for ad serving.
     */
    var servingDebugEnvironment: String? = null

    /**
     * The set of events that will be listened to when the player has rendered
     * and is ready to take event listeners.
     */
    internal var eventsToListenTo = mutableSetOf<EventType>()

    /**
     * The set of events that are already being listened to.
     */
    internal var eventsAlreadyListeningTo = mutableSetOf<EventType>()

    /**
     * The friendly obstructions added to this player.
     */
    internal var friendlyObstructions = mutableListOf<FriendlyObstruction>()

    /**
     * The listeners waiting for a JS console error. The first listener receives
     * the next error and is then removed.
     */
    internal var jsConsoleListenerQueue = Queue<ConsoleListener>()

    /**
     * The IMA player controllers of this player.
     */
    internal var imaPlayerControllers: MutableList<IMAPlayerController> = mutableListOf()

    /**
     * The network callback of this player, registered while it is attached to a window.
     */
    private val networkCallback = NetworkCallbackListener(this)

    /**
     * Whether [networkCallback] is currently registered.
     */
    private var networkCallbackRegistered = false

    /**
     * Inflates the player layout, sets up the player WebView and starts the OM service.
     */
    init {
        // Horizontal orientation with vertical centering applies to the views inflated into this
        // layout just below.
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        // attachToRoot is true, so the inflated views become children of this player, and the
        // findViewById lookup for the WebView below can only succeed after this call.
        inflater.inflate(R.layout.connatix_player_sdk_layout, this, true)
        // An empty NetworkRequest matches all networks, so the callback hears about any network
        // change, not only a given transport.
        val networkRequest: NetworkRequest = NetworkRequest.Builder()
            .build()
        // The application context is used here and in every later ConnectivityManager lookup, so
        // the registration is not tied to the activity context the view was built with.
        val connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager
            .registerNetworkCallback(
                networkRequest,
                networkCallback
            )
        // Setting the flag right after registering lets the first onAttachedToWindow skip a second
        // registration, which ConnectivityManager would reject for the same callback.
        networkCallbackRegistered = true
        playerWebView = findViewById(R.id.playerWebView)
        // JavaScript and DOM storage are needed for the web player to run. LOAD_NO_CACHE makes
        // every load go to the network, and turning off the user-gesture requirement lets media
        // start without a tap.
        playerWebView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowContentAccess = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            mediaPlaybackRequiresUserGesture = false
        }
        playerWebView.webViewClient = AddWebViewClient(this)
        playerWebView.webChromeClient = ConnatixWebChromeClient()
        // The OM service is built around the configured WebView, so it must come after the
        // settings and clients above are in place.
        openMeasurementService = OMService(context, playerWebView)
        connectionTypeManager = ConnectionTypeManager(context)
        // Exposes the SDK to the player's JavaScript as `androidSDKInterface`.
        playerWebView.addJavascriptInterface(WebPlayerInterface(this), "androidSDKInterface")
        // Any exception from starting the OM service is swallowed, so construction still completes
        // without a working OM session; later OM calls such as removeFriendlyObstruction then find
        // no ad session and return early.
        try {
            openMeasurementService.start()
        } catch (ex: Exception) {
        }
    }

    /**
     * Registers the network callback again when the view returns to a window after a detach. The
     * flag makes this a no-op on the first attach, because init has already registered it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!networkCallbackRegistered) {
            val connectivityManager = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                networkCallback
            )
            networkCallbackRegistered = true
        }
    }

    /**
     * Unregisters before calling super and clears the flag, so a later attach registers again and
     * two detaches in a row do not unregister twice.
     */
    override fun onDetachedFromWindow() {
        if (networkCallbackRegistered) {
            val connectivityManager = context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(networkCallback)
            networkCallbackRegistered = false
        }
        super.onDetachedFromWindow()
    }

    /**
     * Publishes an ad event with its payload to the player's external ad service.
     */
    override fun publish(eventName: String?, payload: String) {
        // eventName goes inside single quotes, but payload is spliced in as a raw JavaScript
        // expression, so the caller must pass valid JS such as a JSON object. Example:
        // publish("adStart", "{\"a\":1}") builds
        // window.player._internals.externalAdService.publish('adStart', {"a":1});
        val ps = "window.player._internals.externalAdService.publish('" + eventName + "', " + payload + ");"
        // Posting puts the script on the WebView's message queue, so it runs after work already
        // queued there and may run after this method has returned.
        playerWebView.post(
            ai.galvenor.sdk.tts.ActionRunnable(
                6,
                this,
                ps,
                null
            )
        )

        Logger.log(LogLevel.ERROR, TAG, "\ud83d\ude08 - PUBLISH SCRIPT: $ps")
    }

    /**
     * Passes the ad tag URL to the IMA player controller with the given id.
     */
    override fun setImaAdTagUrl(id: String, adTagURL: String) {
        // first throws NoSuchElementException when no controller has this id, and the catch turns
        // that into a silent no-op. Only the first controller with a matching id gets the URL.
        try {
            val imaPlayerController = imaPlayerControllers.first { it.id == id }
            imaPlayerController.setAdTagUrl(adTagURL)
        } catch (ex: Exception) {
        }
    }

    /**
     * Removes the matching IMA player controllers from [imaPlayerControllers].
     */
    override fun imaPlayerControllerOnImaClearResources(id: String?) {
        // Every controller matched by the ImaClearResourcesListener predicate for this id is
        // removed, so no controller stays in the list after its resources are cleared.
        imaPlayerControllers.removeAll(ImaClearResourcesListener(id))
    }

    /**
     * Removes the given view from the friendly obstructions of the OM ad session
     * and from [friendlyObstructions].
     */
    override fun removeFriendlyObstruction(child: ViewGroup?, s: String?) {
        try {
            // With no ad session the thrown exception is caught at the bottom, so the local
            // friendlyObstructions list is left unchanged in that case too.
            val session = openMeasurementService.adSession
                ?: throw OMServiceException("No OMID ad session is started")
            val obstructions = session.obstructions
            // The OM session's obstruction list is only changed while session.isFinished is false. The
            // local friendlyObstructions list is updated either way.
            if (!session.isFinished) {
                // Views are compared with ==, and only the first matching entry in the session's
                // list is removed. An entry whose weak reference has been cleared returns null and
                // matches only when child is null.
                obstructions.find { it.viewRef.get() == child }?.let { obstructions.remove(it) }
            }
            // filter builds a separate list before the removals, so friendlyObstructions is not
            // changed while it is being iterated. Every entry for the view is removed, duplicates
            // included.
            friendlyObstructions.filter { it.view == child }
                .forEach { friendlyObstructions.remove(it) }
        } catch (ex: Exception) {
        }
    }

    /**
     * Adds an event to the events that will be listened to.
     * [EventType.VIDEO_STARTED] and events requested before the player has
     * rendered are added to [eventsToListenTo]. Otherwise a listener is
     * registered in [playerWebView]'s DOM using player.on, once per event.
     *
     * @param event Event to be triggered
     */
    fun listenForEvent(event: EventType) {
        val eventName = event.value
        // VIDEO_STARTED is always deferred, even after rendering, and so is every event requested
        // before playerRendered is true. Code that processes eventsToListenTo once the player has
        // rendered must handle these entries.
        if (event == EventType.VIDEO_STARTED || !playerRendered) {
            eventsToListenTo.add(event)
        } else {
            // The eventsAlreadyListeningTo check keeps a second call for the same event from
            // adding a second player.on handler, which would deliver each event twice.
            if (!eventsAlreadyListeningTo.contains(event)) {
                // Objects are passed to the bridge as JSON strings and other values as they are,
                // so getPlayerEvent receives a string or a primitive for the same event name.
                val describeActor = "if(typeof data === 'object' && data !== null) " +
                    "{window.androidSDKInterface.getPlayerEvent('$eventName', " +
                    "JSON.stringify(data));} " +
                    "else {window.androidSDKInterface.getPlayerEvent('$eventName', data);}"
                // For an event whose value is "foo", this builds window.fooDestroy =
                // window.player.on('foo', function(data) {...}); and keeps what player.on returns
                // under that global name. Before the data is forwarded, imaMetadata.adsManager is
                // set to null, so it goes into the JSON as null.
                val ps = ("window.$eventName" + "Destroy = window.player.on") +
                    "('$eventName', function(data) { if (data && data.adSourceData && data.adSourceData.imaMetadata) {\n" +
                    "    data.adSourceData.imaMetadata.adsManager = null\n" +
                    "}" + describeActor + " });"
                playerWebView.post(
                    ai.galvenor.sdk.tts.ActionRunnable(
                        6,
                        this,
                        ps,
                        null
                    )
                )
                // The event is marked as soon as the script is posted, before it runs, so a second
                // call made while it is still queued is skipped too.
                eventsAlreadyListeningTo.add(event)
                Logger.log(
                    LogLevel.DEBUG,
                    TAG,
                    "Listen for: $event, on"
                )
            }
        }
    }

    /**
     * Sets the elements config. The advertising ID is fetched on a background thread;
     * without a network connection the config is cached in [cachedElementsConfig].
     */
    fun setConfig(config: ElementsConfig) {
        // A new HandlerThread is made for each call and quit at the end of its single task on both
        // paths, so no thread lives past one config request. Two quick calls run on two threads
        // and can finish in either order.
        val handlerThread = HandlerThread("AdvertisingIdThread")
        handlerThread.start()
        Handler(handlerThread.looper).post {
            // The advertising ID lookup blocks and may not be called on the main thread, which is
            // why this whole block runs on the background looper. advertisingId is written from
            // that thread.
            advertisingId = getAdvertisingId(this, context.applicationContext)
            // When offline, only the latest config is kept, since each call overwrites
            // cachedElementsConfig. The PlayerTask is posted to the main looper, not to the
            // WebView.
            if (!isNetworkConnected(this)) {
                cachedElementsConfig = config
                Handler(Looper.getMainLooper()).post(PlayerTask(this, 2))
                handlerThread.quit()
                return@post
            }
            // The init signal is sent before the load task is posted, on a separate thread of its
            // own, so the request and the config load proceed independently.
            signalEarliestPlayerInit(this, config.token, config.cid)
            // The load runs on the WebView's queue because WebView methods must be called on its
            // UI thread, not on this background thread.
            playerWebView.post(LoadConfigTask(this, config))
            handlerThread.quit()
        }
    }

    /**
     * Sets the playspace config. The advertising ID is fetched on a background thread;
     * without a network connection the config is cached in [cachedPlayspaceConfig].
     */
    fun setConfig(config: PlayspaceConfig) {
        // Same flow as the ElementsConfig overload, except that the offline path stores into
        // cachedPlayspaceConfig and posts PlayerTask with 3 instead of 2.
        val handlerThread = HandlerThread("AdvertisingIdThread")
        handlerThread.start()
        Handler(handlerThread.looper).post {
            advertisingId = getAdvertisingId(this, context.applicationContext)
            if (!isNetworkConnected(this)) {
                cachedPlayspaceConfig = config
                Handler(Looper.getMainLooper()).post(PlayerTask(this, 3))
                handlerThread.quit()
                return@post
            }
            signalEarliestPlayerInit(this, config.token, config.cid)
            playerWebView.post(LoadConfigTask(this, config))
            handlerThread.quit()
        }
    }

    /**
     * Handles fullscreen video by attaching the WebView's custom view to the activity's decor
     * view, and routes JavaScript console errors to the queued API listeners.
     */
    internal inner class ConnatixWebChromeClient : WebChromeClient() {
        /**
         * Non-null while a fullscreen custom view is shown; onShowCustomView uses it to decide
         * between showing and hiding.
         */
        var customView: View? = null
        /**
         * The system UI flags and requested orientation saved at show time and restored by
         * onHideCustomView.
         */
        var originalSystemUiVisibility: Int = 0
        var originalOrientation: Int = 0
        var customViewCallback: CustomViewCallback? = null

        init {
            // The values are captured once when the client is created, then refreshed in
            // onShowCustomView. -1 for orientation and 0 for the UI flags are used when no
            // activity can be found.
            originalOrientation = findActivity(context)?.requestedOrientation ?: -1
            originalSystemUiVisibility =
                findActivity(context)?.window?.decorView?.systemUiVisibility ?: 0
        }

        /**
         * A 1x1 ARGB_8888 bitmap, whose pixels start out fully transparent, is returned as the
         * poster, so no visible poster image appears before playback.
         */
        override fun getDefaultVideoPoster(): Bitmap {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        /**
         * Called again while a custom view is already showing, this hides the current one and
         * returns without showing the new view; that new view's callback is never stored.
         */
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            val activity = findActivity(context)
            if (customView != null) {
                onHideCustomView()
                return
            }
            customView = view
            // State is saved before the UI flags change, so onHideCustomView can restore what the
            // activity had just before fullscreen. Orientation is saved but not changed here.
            originalSystemUiVisibility = activity?.window?.decorView?.systemUiVisibility ?: 0
            originalOrientation = activity?.requestedOrientation ?: -1
            customViewCallback = callback
            (activity?.window?.decorView as? FrameLayout)?.addView(
                customView,
                FrameLayout.LayoutParams(-1, -1)
            )
            // Hides the navigation and status bars in immersive mode, replacing the saved flags
            // until onHideCustomView restores them.
            activity?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        }

        /**
         * Works even when no view is shown: removeView(null) does nothing, and the saved state is
         * still written back to the activity.
         */
        override fun onHideCustomView() {
            val activity = findActivity(context)
            (activity?.window?.decorView as? FrameLayout)?.removeView(customView)
            customView = null
            activity?.window?.decorView?.systemUiVisibility = originalSystemUiVisibility
            activity?.requestedOrientation = originalOrientation
            // The callback is told after the view is removed and state restored, then cleared so
            // it is not told twice.
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Only ERROR-level messages are handled. Every message, at any level, makes this
            // method return true.
            if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                // Only the head of the queue is used, so errors must arrive in the order the
                // commands were queued. One console error fails exactly one pending call, and with
                // an empty queue the error is ignored.
                jsConsoleListenerQueue.items.firstOrNull()?.let { consoleListener ->
                    val jsException = consoleMessage.message()
                    val fallible = consoleListener.listener
                    // firstParam holds the argument of the failed call, which is rebuilt from its
                    // string form for the exception in the branches below.
                    val throwsOffsetIndex = consoleListener.firstParam
                    when (fallible) {
                        /**
                         * BaseAPI listeners
                         */
                        is PlayListener -> {
                            fallible.onException(BaseAPIException.PlayJSError(jsException))
                        }
                        is PauseListener -> {
                            fallible.onException(BaseAPIException.PauseJSError(jsException))
                        }
                        is SetVolumeListener -> {
                            // A null firstParam gives -1f. Otherwise its string is parsed, so 0.5
                            // becomes "0.5" and then 0.5f; a non-numeric string throws
                            // NumberFormatException out of this callback before the dequeue.
                            val volume = throwsOffsetIndex?.toString()?.toFloat() ?: -1f
                            fallible.onException(
                                BaseAPIException.SetVolumeJSError(
                                    jsException,
                                    volume
                                )
                            )
                        }
                        is GetVolumeListener -> {
                            fallible.onException(BaseAPIException.GetVolumeJSError(jsException))
                        }
                        is SetQualityListener -> {
                            // The same parsing pattern, as Int: 720 becomes "720" and then 720,
                            // and null becomes -1. The later index, connection type and card index
                            // branches follow it too.
                            val quality =
                                throwsOffsetIndex?.toString()?.toInt() ?: -1
                            fallible.onException(
                                BaseAPIException.SetQualityJSError(
                                    quality,
                                    jsException
                                )
                            )
                        }
                        is GetQualityListener -> {
                            fallible.onException(
                                BaseAPIException.GetQualityJSError(
                                    jsException
                                )
                            )
                        }
                        is DisableAdvertisingListener -> {
                            fallible.onException(
                                BaseAPIException.DisableAdvertisingJSError(
                                    jsException
                                )
                            )
                        }
                        is EnableAdvertisingListener -> {
                            fallible.onException(
                                BaseAPIException.EnableAdvertisingJSError(
                                    jsException
                                )
                            )
                        }
                        is SetMacrosListener -> {
                            // The key is the string form of firstParam, or an empty string when
                            // firstParam is null.
                            val key = throwsOffsetIndex?.toString() ?: ""
                            fallible.onException(
                                BaseAPIException.SetMacrosJSError(
                                    key,
                                    jsException
                                )
                            )
                        }
                        is SetPreRollBreakListener -> {
                            val adExtensionsIndex =
                                throwsOffsetIndex?.toString()?.toInt() ?: -1
                            fallible.onException(
                                BaseAPIException.SetPreRollBreak(
                                    adExtensionsIndex,
                                    jsException
                                )
                            )
                        }
                        is SetPostRollBreakListener -> {
                            val adExtensionsIndex =
                                throwsOffsetIndex?.toString()?.toInt() ?: -1
                            fallible.onException(
                                BaseAPIException.SetPostRollBreak(
                                    adExtensionsIndex,
                                    jsException
                                )
                            )
                        }
                        is UpdateConnectionTypeListener -> {
                            val connectionType =
                                throwsOffsetIndex?.toString()?.toInt() ?: -1
                            fallible.onException(
                                BaseAPIException.UpdateConnectionTypeJSError(
                                    connectionType,
                                    jsException
                                )
                            )
                        }

                        /**
                         * ElementsAPI listeners
                         */
                        is GetVideoDetailsListener -> {
                            fallible.onException(
                                ElementsAPIException.GetVideoDetailsJSError(
                                    jsException
                                )
                            )
                        }
                        is GetVideoCurrentPositionListener -> {
                            fallible.onException(
                                ElementsAPIException.GetVideoCurrentPositionJSError(
                                    jsException
                                )
                            )
                        }
                        is GetVideoDurationListener -> {
                            fallible.onException(
                                ElementsAPIException.GetVideoDurationJSError(
                                    jsException
                                )
                            )
                        }
                        is GetVideoIndexListener -> {
                            fallible.onException(
                                ElementsAPIException.GetVideoIndexJSError(
                                    jsException
                                )
                            )
                        }
                        is SetVideoIndexListener -> {
                            fallible.onException(
                                ElementsAPIException.SetVideoIndexJSError(
                                    jsException
                                )
                            )
                        }
                        is SetAutoQualityListener -> {
                            fallible.onException(
                                ElementsAPIException.SetAutoQualityJSError(
                                    jsException
                                )
                            )
                        }
                        is ToggleFullscreenListener -> {
                            fallible.onException(
                                ElementsAPIException.ToggleFullscreenJSError(
                                    jsException
                                )
                            )
                        }
                        is ToggleSubtitlesListener -> {
                            // Kotlin's toBoolean is true only for "true" in any letter case, so
                            // any other value, or null, gives false.
                            val hint =
                                throwsOffsetIndex?.toString()?.toBoolean() ?: false
                            fallible.onException(
                                ElementsAPIException.ToggleSubtitlesJSError(
                                    hint,
                                    jsException
                                )
                            )
                        }
                        is GetSubtitlesListener -> {
                            fallible.onException(
                                ElementsAPIException.GetSubtitlesJSError(
                                    jsException
                                )
                            )
                        }
                        is SetSubtitleListener -> {
                            fallible.onException(
                                ElementsAPIException.SetSubtitleJSError(
                                    jsException
                                )
                            )
                        }
                        is GetVideoAvailableQualitiesListener -> {
                            fallible.onException(
                                ElementsAPIException.GetAvailableQualitiesJSError(
                                    jsException
                                )
                            )
                        }

                        /**
                         * PlayspaceAPI listeners
                         */
                        is GetStoryPositionListener -> {
                            fallible.onException(
                                PlayspaceAPIException.GetStoryPositionJSError(
                                    jsException
                                )
                            )
                        }
                        is SetStoryPositionListener -> {
                            fallible.onException(
                                PlayspaceAPIException.SetStoryPositionJSError(
                                    jsException
                                )
                            )
                        }
                        is GetStoryIdListener -> {
                            fallible.onException(
                                PlayspaceAPIException.GetStoryIdJSError(
                                    jsException
                                )
                            )
                        }
                        is GetStoryTimelineListener -> {
                            fallible.onException(
                                PlayspaceAPIException.GetStoryTimelineJSError(
                                    jsException
                                )
                            )
                        }
                        is GetLayoutListener -> {
                            fallible.onException(
                                PlayspaceAPIException.GetLayoutJSError(
                                    jsException
                                )
                            )
                        }
                        is SetLayoutListener -> {
                            fallible.onException(
                                PlayspaceAPIException.SetLayoutJSError(
                                    jsException
                                )
                            )
                        }
                        is SetCtaLabelListener -> {
                            val cardIndex =
                                throwsOffsetIndex?.toString()?.toInt() ?: -1
                            fallible.onException(
                                PlayspaceAPIException.SetCtaLabelJSError(
                                    cardIndex,
                                    "",
                                    jsException
                                )
                            )
                        }
                        is GetStoryMetadataListener -> {
                            fallible.onException(
                                PlayspaceAPIException.GetStoryMetadataJSError(
                                    jsException
                                )
                            )
                        }
                    }
                    // The listener is dequeued after its branch runs, and also when its type
                    // matches no branch, so an unmatched listener still uses up one error.
                    jsConsoleListenerQueue.dequeue()
                }
            }
            return true
        }
    }

    /**
     * Pairs a pending API listener with the arguments of its call, so a console error can be
     * reported along with the value that failed.
     */
    internal data class ConsoleListener(
        val listener: Fallible,
        val firstParam: Any? = null,
        val secondParam: Any? = null
    )

    companion object {
        /**
         * Debug tag used for logging.
         */
        private const val TAG = "ConnatixPlayer"

        const val DEFAULT_FLAG = 0

        /**
         * Uses the application context's ConnectivityManager. A null active network reads as not
         * connected.
         */
        internal fun isNetworkConnected(player: ConnatixPlayer): Boolean {
            val cm: ConnectivityManager = player.context.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            return activeNetwork?.isConnected ?: false
        }

        /**
         * Returns an empty string when the ID is null, empty or the all-zero value, and when the
         * lookup throws; the exception is logged, not rethrown. It blocks, so callers run it off
         * the main thread.
         */
        internal fun getAdvertisingId(player: ConnatixPlayer, context: Context): String {
            try {
                return AdvertisingIdClient.getAdvertisingIdInfo(context).id?.takeIf {
                    !(it.isEmpty() || it == "00000000-0000-0000-0000-000000000000")
                } ?: ""
            } catch (ex: Exception) {
                Logger.log(
                    LogLevel.ERROR,
                    TAG,
                    "Could not get advertising ID: ${ex.message}"
                )
            }
            return ""
        }

        internal fun signalEarliestPlayerInit(player: ConnatixPlayer, playspaceToken: String, cid: String) {
            // Token and cid are concatenated without URL encoding, so their characters go into the
            // query string exactly as given.
            val url = "https://capi.connatix.com/tr/si?token=" + playspaceToken + "&cid=" + cid
            // A malformed URL is swallowed, and no thread is started in that case because the URL
            // is built before the HandlerThread.
            try {
                val urlObject = URL(url)
                val handlerThread = HandlerThread("EarliestPlayerInitThread")
                handlerThread.start()
                // The request task receives its own HandlerThread along with the URL, so the
                // network call runs off the calling thread, including when it is called from
                // setConfig's background thread.
                Handler(handlerThread.looper)
                    .post(SignalEarliestPlayerInitTask(urlObject, handlerThread))
            } catch (ex: MalformedURLException) {
                // Do nothing
            }
        }

        /**
         * Helper method used for getting the hosting activity. This is needed
         * for managing the screen orientation in events such as going fullscreen.
         */
        private fun findActivity(context: Context?): Activity? {
            var ctx = context
            // Walks down baseContext links until it finds an Activity. A null context, or one that
            // is neither an Activity nor a ContextWrapper, ends the loop with null.
            while (ctx !is Activity) {
                if (ctx is ContextWrapper) {
                    ctx = ctx.baseContext
                } else {
                    return null
                }
            }
            return ctx as Activity
        }
    }
}
