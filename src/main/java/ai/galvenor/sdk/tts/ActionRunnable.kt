/*
 * Bundles many unrelated deferred tasks into one Runnable. A caller builds it with an integer tag
 * and three untyped arguments, then posts or submits it; run() picks a branch by the tag, casts
 * the arguments to that branch's types and performs the task. The branches forward player events,
 * complete Guava futures, start WebView or run scripts in it, and finish a WorkManager worker.
 * Others dispatch ExoPlayer events, refresh newsstand and edition views, build and apply reader
 * configuration, follow HTTP redirects before handing a URL back through a Handler, and delegate
 * to content, speech and edition managers. Branches share no state, and each caller must pair its
 * tag with arguments of the expected types and order.
 */
package ai.galvenor.sdk.tts

import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.internal.events.PlayerEvent
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebSettings
import android.widget.ImageView
import androidx.media3.session.SessionResult
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewStartUpConfig
import androidx.work.Logger
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.model.generationalId
import com.android.volley.Cache
import com.brightcove.player.event.EventEmitterImpl
import com.quadator.connatixplayersdk.external.ConnatixPlayer
import com.quadator.connatixplayersdk.external.JsResultCallback
import com.quadator.connatixplayersdk.internal.JSResultListener
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.sollario.configlib.model.App
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Settings
import com.sollario.configlib.model.Theme
import com.sollario.configlib.parser.config.SettingsConfigParser
import com.sollario.configlib.parser.config.ToolbarConfigParser
import com.sollario.psreadersdkcontainer.model.FeedPublicationGroup
import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionGroupPublicationFragment
import com.sollario.psreadersdkcontainer.ui.fragment.publication.FeedEditionPublicationGroup
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment
import com.sollario.psreadersdkcontainer.ui.fragment.tab.TabEditionsUpdateListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.content.PSTTSManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.embedding.PSEmbeddingManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericReaderSettings
import com.sollario.reader_sdk.component.`object`.config.PSConfigGenericViewSettings
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.DownloadEntry
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.widget.TopCropImageView
import com.sollario.reader_sdk.widget.video.SimpleMediaPlayer
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.ContentCoverLoadedListener
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.fragment.BasePaperFragment
import com.sollario.readerui.fragment.UIBaseFragment
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.manager.ActivityTransitionRunnable
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.withtoolbar.EditionsWithToolbarFragment
import com.sollario.utilities.FileManipUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.TabTouchListener
import com.selrator.articles.ArticlesActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import org.json.JSONObject

/**
 * Runs one of several posted tasks, chosen by [tag], on its three arguments.
 */
@Suppress("DEPRECATION")
public class ActionRunnable(tag: Int, firstArg: Any?, secondArg: Any?, thirdArg: Any?) : Runnable {
    /**
     * Selects the branch in run(). Tags 0 through 28 each have their own case; every other value,
     * negative ones included, falls to the last branch, which opens a page browser.
     */
    val tag: Int
    /**
     * The three arguments have no type of their own. Each branch casts them in slot order, so a
     * caller must pass them in the order and types its tag expects, or a cast at the start of the
     * branch throws before any work is done.
     */
    val firstArg: Any?
    val secondArg: Any?

    val thirdArg: Any?

    init {
        // The fields are set once here and never reassigned, so a built runnable always works on
        // the same objects.
        this.tag = tag
        this.firstArg = firstArg
        this.secondArg = secondArg
        this.thirdArg = thirdArg
    }

    /**
     * Runs on whatever thread the runnable was posted to. Several branches catch failures from
     * their main call and report them; the others let exceptions from the called code reach that
     * thread.
     */
    override fun run() {
        when (tag) {
            0 -> {
                // Tag 0 takes a presenter, the raw event map and a parsed event that may be null.
                val presenter = this.firstArg as GalveNorPresenter
                val eventData = this.secondArg as LinkedHashMap<*, *>
                val event = this.thirdArg as PlayerEvent?

                presenter.playerListener?.onEvent(eventData)

                // The listener hears every event map first, even one whose parsed form is null;
                // such an event then stops here and never reaches the media session.
                if (event == null) {
                    return
                }

                // A "playerReady" event also ends the branch, so it is never forwarded to the
                // media session.
                if (event.name == "playerReady") {
                    event.data["playerId"]
                    return
                }

                // The player is read before forwarding so the failure path below can report
                // through it. When it is null, a forwarding failure is dropped without any report.
                val ttsPlayer = presenter.ttsPlayer

                try {
                    presenter.forwardPlayerEvent(event, presenter.currentMediaSession())
                } catch (e: Exception) {

                    // Any exception from forwarding, whatever its type, is wrapped in this single
                    // exception type together with a fixed message and the original exception.
                    val trinityException = TrinityException.IllegalArgumentException(
                        "Failed to forward play event to media session",
                        e
                    )
                    ttsPlayer?.reportError(trinityException)
                }
            }

            1 -> {
                // Tag 1 completes outputFuture from inputFuture through an asynchronous function.
                // inputFuture must already be done when this runs: getDone throws if it is not,
                // and that failure lands on the output below.
                val inputFuture = this.firstArg as ListenableFuture<Any?>
                val outputFuture = this.secondArg as SettableFuture<Any?>
                val transformFunction = this.thirdArg as AsyncFunction<Any?, Any?>

                val input: Any? = try {
                    // Each outcome of the input maps to one outcome of the output. A cancelled
                    // input cancels the output without interrupting it, a failed input passes on
                    // its cause, and an unchecked exception or Error thrown while reading becomes
                    // the output's failure.
                    Futures.getDone(inputFuture)
                } catch (e: CancellationException) {
                    outputFuture.cancel(false)
                    return
                } catch (e: ExecutionException) {
                    // ExecutionException wraps the input's real failure, so its cause is
                    // unwrapped; the wrapper itself is used only when it has no cause.
                    val cause: Throwable = e.cause ?: e
                    outputFuture.setException(cause)
                    return
                } catch (e: RuntimeException) {
                    outputFuture.setException(e)
                    return
                } catch (e: Error) {
                    outputFuture.setException(e)
                    return
                }
                try {
                    // The output then follows whatever future the function returns and completes
                    // when that future does. A throw from apply, checked or not, becomes the
                    // output's failure instead.
                    outputFuture.setFuture(transformFunction.apply(input))
                } catch (e: Throwable) {
                    outputFuture.setException(e)
                }
            }

            2 -> {
                // Tag 2 runs a task and then completes a session-result future with a fixed
                // result.
                val resultFuture = this.firstArg as SettableFuture<SessionResult>
                val task = this.secondArg as Runnable
                val sessionResult = this.thirdArg as SessionResult

                try {
                    // A cancelled future skips the task entirely and is left as it is. The task
                    // runs before set, so the result is delivered only after the task's effects.
                    if (!resultFuture.isCancelled) {
                        task.run()
                        resultFuture.set(sessionResult)
                    }
                } catch (e: Throwable) {
                    // If the task throws, the future fails with that exception and the fixed
                    // result is never set.
                    resultFuture.setException(e)
                }
            }

            3 -> {
                // Tag 3 carries the context in the third slot, even though the start-up call takes
                // it first.
                val config = this.firstArg as WebViewStartUpConfig
                val callback = this.secondArg as WebViewCompat.WebViewStartUpCallback
                val context = this.thirdArg as Context

                // Starts WebView on the config's background executor: through the WebView glue when
                // it supports start-up, else by asking for the default user agent (when the config
                // runs the UI-thread tasks); the callback is always told on the main thread.
                WebViewCompat.startUpWebView(context, config, callback)
            }

            4 -> {
                // Tag 4 reports a finished worker back to the WorkManager processor. get() blocks
                // this thread until the worker's future completes.
                val processor = this.firstArg as Processor
                val future = this.secondArg as Future<*>
                val workerWrapper = this.thirdArg as WorkerWrapper

                // Starts as true, so a wait that is interrupted or whose future failed still tells
                // the processor to reschedule. Only a completed future's own Boolean can turn it
                // off.
                var reschedule = true
                try {
                    reschedule = future.get() as Boolean
                } catch (e: InterruptedException) {
                    // a failed wait keeps the default of rescheduling
                } catch (e: ExecutionException) {
                    // a failed wait keeps the default of rescheduling
                }
                // The processor drops the wrapper if it is still the one registered for that
                // generational id, logs the result and tells its listeners, under its lock.
                processor.onExecuted(workerWrapper.workGenerationalId, reschedule)
            }

            5 -> {
                // Tag 5 emits one event with its properties map through the event emitter, on
                // whatever thread runs this.
                val eventEmitterImpl = this.firstArg as EventEmitterImpl
                val eventType = this.secondArg as String
                val eventPropertiesMap = this.thirdArg as Map<String, Any?>

                eventEmitterImpl.emit(eventType, eventPropertiesMap)
            }

            6 -> {
                // Tag 6 evaluates a script in the player's WebView. The listener may be null; it
                // is wrapped in a JsResultCallback, the value callback that evaluateJavascript
                // takes for the script's string result.
                val connatixPlayer = this.firstArg as ConnatixPlayer
                val script = this.secondArg as String
                val jsResultListener = this.thirdArg as JSResultListener?

                connatixPlayer.playerWebView.evaluateJavascript(script, JsResultCallback(jsResultListener))
            }

            7 -> {
                // Tags 7 and 10 hand a renderer's new input format, with an optional decoder reuse
                // evaluation, to the audio or video event dispatcher.
                val eventDispatcher = this.firstArg as AudioRendererEventListener.EventDispatcher
                val format = this.secondArg as Format
                val decoderReuseEvaluation = this.thirdArg as DecoderReuseEvaluation?

                eventDispatcher.inputFormatChanged(format, decoderReuseEvaluation)
            }

            8 -> {
                // Tags 8 and 9 call one listener directly, filling in the window index and media
                // period id held by the dispatcher, so each runnable delivers one event to one
                // listener.
                val eventDispatcher = this.firstArg as DrmSessionEventListener.EventDispatcher
                val eventListener = this.secondArg as DrmSessionEventListener
                val error = this.thirdArg as Exception

                eventListener.onDrmSessionManagerError(eventDispatcher.windowIndex, eventDispatcher.mediaPeriodId, error)
            }

            9 -> {
                val eventDispatcher = this.firstArg as MediaSourceEventListener.EventDispatcher
                val eventListener = this.secondArg as MediaSourceEventListener
                val mediaLoadData = this.thirdArg as MediaLoadData

                eventListener.onDownstreamFormatChanged(eventDispatcher.windowIndex, eventDispatcher.mediaPeriodId, mediaLoadData)
            }

            10 -> {
                // Same as tag 7, but for the video renderer's dispatcher.
                val eventDispatcher = this.firstArg as VideoRendererEventListener.EventDispatcher
                val format = this.secondArg as Format
                val decoderReuseEvaluation = this.thirdArg as DecoderReuseEvaluation?

                eventDispatcher.inputFormatChanged(format, decoderReuseEvaluation)
            }

            11 -> {
                // Tag 11 pushes a freshly loaded edition list into a newsstand fragment and ends
                // the refreshing state.
                val newsstandFragment = this.firstArg as UIBaseFragment<*, *>
                val publicationGroupFragment = this.secondArg as FeedEditionPublicationGroup
                val editions = this.thirdArg as ArrayList<PublishedEdition>

                // Only a FeedEditionGroupPublicationFragment gets the name, the fallback list and
                // a rebuilt group. Any other fragment goes straight to showing the manager's
                // group.
                val fragment = newsstandFragment as? FeedEditionGroupPublicationFragment
                if (fragment != null) {
                    fragment.publicationName = publicationGroupFragment.publication?.name
                }
                if (fragment != null) {
                    // The fallback list is the caller's list itself, while the group gets its own
                    // copy. An empty list yields a group with a null lead edition.
                    fragment.fallbackItems = editions
                    val feedGroup = FeedPublicationGroup()
                    feedGroup.editions = ArrayList(editions)
                    feedGroup.leadEdition = editions.firstOrNull()
                    fragment.publicationGroup = feedGroup
                    // Refresh runs after all three fields are set, so it sees the new name, list
                    // and group.
                    fragment.refreshContent()
                }
                // With no manager, or a manager without a group, an empty PublicationGroup is
                // shown. The refreshing indicator is turned off in every case, after the group is
                // shown.
                newsstandFragment.showPublicationGroup(publicationGroupFragment.newsstandManager?.publicationGroup ?: PublicationGroup())
                publicationGroupFragment.showRefreshing(false)
            }

            12 -> {
                // Tag 12 picks or builds the app's config model, applies it to the SDK manager,
                // turns on navbar overlay mode and refreshes the downloaded editions.
                val sollaRioEditionFragment = this.firstArg as SollaRioEditionFragment
                val appConfig = this.secondArg as ConfigModel?
                val tabTouchListener = this.thirdArg as TabTouchListener

                val configInstance = sollaRioEditionFragment.configInstance
                // Without a config instance nothing happens, because both parsers below are built
                // from it.
                if (configInstance != null) {
                    // Any failure, from reading resources through parsing to applying, lands in
                    // the catch below and is reported under the fragment's class name. A failure
                    // before the apply step means applyConfigModel is never called.
                    try {
                        val applicationContext = ReaderManagerInstance.getInstance().getApplicationContext()
                        val model: ConfigModel
                        // The passed config is used as it stands only when it exists and the
                        // boolean resource enables the full config. A null config, or the flag
                        // turned off, leads to the model built below.
                        if (appConfig != null && applicationContext.resources.getBoolean(R.bool.ps_useFullConfig)) {
                            model = appConfig
                        } else {
                            // Without the full config, build one from the toolbar and settings files
                            var toolbarJson: String? = null
                            try {
                                val identifier = applicationContext.resources
                                    .getIdentifier("toolbar_archive", "raw", applicationContext.packageName)
                                // getIdentifier returns 0 when no such raw resource exists; in
                                // that case, and when reading fails, the stored file is read
                                // instead.
                                if (identifier != 0) {
                                    applicationContext.resources.openRawResource(identifier).use { stream ->
                                        toolbarJson = stream.bufferedReader().use { it.readText() }
                                    }
                                }
                            } catch (e: Exception) {
                                // an unreadable raw resource falls back to the stored file
                            }
                            if (toolbarJson == null) {
                                toolbarJson = FileManipUtils.readFile(applicationContext, "toolbar_archive.json")
                            }
                            // Unlike the settings below, the toolbar has no null branch, so its
                            // JSON must come from the resource or the file.
                            val toolbar = ToolbarConfigParser(configInstance).parseToolbar(JSONObject(toolbarJson), true, null)

                            var settingsJson: String? = null
                            try {
                                val identifier = applicationContext.resources
                                    .getIdentifier("settings_menu", "raw", applicationContext.packageName)
                                if (identifier != 0) {
                                    applicationContext.resources.openRawResource(identifier).use { stream ->
                                        settingsJson = stream.bufferedReader().use { it.readText() }
                                    }
                                }
                            } catch (e: Exception) {
                                // an unreadable raw resource falls back to the stored file
                            }
                            if (settingsJson == null) {
                                settingsJson = FileManipUtils.readFile(applicationContext, "settings_menu.json")
                            }
                            // Settings are optional. When neither source gives text, the model is
                            // built with null settings.
                            val settings: Settings? = if (settingsJson != null) {
                                SettingsConfigParser(configInstance).parseSettings(JSONObject(settingsJson))
                            } else {
                                null
                            }

                            val theme = Theme(sollaRioEditionFragment.indicatorColor)
                            val accountGuid = applicationContext?.getString(R.string.ps_account_guid)
                            // The publication guid comes from the fragment's first publication
                            // model, or is null when there are none.
                            val app = App(
                                accountGuid,
                                publicationGuid = sollaRioEditionFragment.publicationModels?.firstOrNull()?.publicationGuid,
                                theme = theme
                            )
                            // Tabs still come from the passed config when it exists, even though
                            // the rest of that config is replaced here.
                            model = ConfigModel(
                                app = app,
                                tabs = appConfig?.tabs,
                                toolbar = toolbar,
                                settings = settings
                            )
                        }

                        SdkManagerInstance.sdkManager?.applyConfigModel(model, null)

                        // The reader settings are read back only after the model is applied. The
                        // overlay flag is set only when they are the generic reader kind, and any
                        // missing link in the chain skips it.
                        val viewSettings: PSConfigGenericViewSettings? = SdkManagerInstance.sdkManager
                            ?.readerManager?.getConfigManager()?.getConfig()?.reader?.settings
                        val readerSettings = viewSettings as? PSConfigGenericReaderSettings
                        readerSettings?.navbarOverlayMode = true

                        // The download refresh gets an empty string as its first argument and a
                        // listener that carries the passed config and the tab touch listener.
                        SdkManagerInstance.sdkManager?.publishedEditionsManager?.updateDownloadedEditions(
                            "",
                            TabEditionsUpdateListener(appConfig, tabTouchListener)
                        )
                    } catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                sollaRioEditionFragment.javaClass.simpleName,
                                e
                            )
                        )
                    }
                }
            }

            13 -> {
                // Tags 13 to 22 only unpack their arguments and call one static method. Slot order
                // and call order can differ: in tag 14 the listener sits in the second slot but is
                // passed last.
                val readerManager = this.firstArg as ReaderManager
                val json = this.secondArg as String
                val startupListener = this.thirdArg as ReaderManager.StartupListener

                ReaderManager.performStartup(readerManager, json, startupListener)
            }

            14 -> {
                val pSContentManager = this.firstArg as PSContentManager
                val iContentListListener = this.secondArg as IContentManager.IContentListListener
                val content = this.thirdArg as List<MediaObject>

                PSContentManager.deliverContentList(pSContentManager, content, iContentListListener)
            }

            15 -> {
                val pSContentManager = this.firstArg as PSContentManager
                val uri = this.secondArg as Uri
                val iContentListener = this.thirdArg as IContentManager.IContentListener<Any?>

                // Tag 15 loads content from a Uri and reports it to a listener typed to accept any
                // value.
                PSContentManager.loadContentFromUri(pSContentManager, uri, iContentListener)
            }

            16 -> {
                val pSContentManager = this.firstArg as PSContentManager
                val type = this.secondArg as String
                val options = this.thirdArg as ContentOptions

                // Tag 16 prefetches content of the given type; no listener takes part.
                PSContentManager.prefetchContent(pSContentManager, type, options)
            }

            17 -> {
                val pSTTSManager = this.firstArg as PSTTSManager
                val url = this.secondArg as String
                val iContentListener = this.thirdArg as IContentManager.IContentListener<Any?>

                // Tags 17 and 18 both give a speech manager a content listener; 17 passes a URL
                // string and 18 a TTSData object.
                PSTTSManager.fetchSpeech(pSTTSManager, url, iContentListener)
            }

            18 -> {
                val pSTTSManager = this.firstArg as PSTTSManager
                val ttsData = this.secondArg as TTSData
                val iContentListener = this.thirdArg as IContentManager.IContentListener<Any?>

                PSTTSManager.synthesizeSpeech(pSTTSManager, ttsData, iContentListener)
            }

            19 -> {
                val pSEditionManager = this.firstArg as PSEditionManager
                val pageCollection = this.secondArg as PageCollection
                val iContentListener = this.thirdArg as IContentManager.IContentListener<Any?>

                PSEditionManager.processPageCollection(pSEditionManager, pageCollection, iContentListener)
            }

            20 -> {
                val pSEditionManager = this.firstArg as PSEditionManager
                val url = this.secondArg as String
                val downloadEntry = this.thirdArg as DownloadEntry

                // Tag 20 passes a download entry and its URL to the edition manager; unlike tags
                // 19 and 21, no listener is involved.
                PSEditionManager.handleDownloadEntry(pSEditionManager, url, downloadEntry)
            }

            21 -> {
                val pSEditionManager = this.firstArg as PSEditionManager
                val url = this.secondArg as String
                val iContentListener = this.thirdArg as IContentManager.IContentListener<Any?>

                PSEditionManager.loadEdition(pSEditionManager, url, iContentListener)
            }

            22 -> {
                val simpleMediaPlayer = this.firstArg as SimpleMediaPlayer
                val filePath = this.secondArg as String
                val mediaObject = this.thirdArg as MediaObject

                // Tag 22 is the only one in this group whose first argument is a player rather
                // than a manager; the embedding manager's static method gets it together with the
                // file path and media object.
                PSEmbeddingManager.prepareAndPlay(simpleMediaPlayer, filePath, mediaObject)
            }

            23 -> {
                val newsstandManager = this.firstArg as NewsstandManager
                // Tag 23 passes a URL and a cache entry, either of which may be null, to the
                // newsstand manager.
                val url = this.secondArg as String?
                val entry = this.thirdArg as Cache.Entry?

                try {
                    // A failure to handle the publication group response is reported and does not
                    // escape this runnable.
                    newsstandManager.handlePubGroupResponse(url, entry)
                } catch (e: Throwable) {
                    // The manager's log tag is the source name, and the cause is attached through
                    // setInternalException rather than the constructor.
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandManager.logTag)
                    contentException.setInternalException(e)
                    NewsstandManager.reportException(contentException)
                }
            }

            24 -> {
                val basicContentAdapter = this.firstArg as BasicContentAdapter<*>
                // Tag 24 loads the cover image of one item into a view holder.
                val contentViewHolder = this.secondArg as ContentViewHolder
                val item = this.thirdArg

                try {
                    // A holder without an image view is skipped entirely.
                    if (contentViewHolder.imageView != null) {
                        val imageUrl = basicContentAdapter.getImageUrl(item)
                        // The view is tagged, under its own key, with the URL it is about to load.
                        contentViewHolder.imageView?.setTag(R.id.tag_imageUrl, imageUrl)
                        val options = ImageOptions()
                        // The same placeholder is used while loading, for a missing image and on
                        // error.
                        options.placeholderResource = R.drawable.cover_placeholder
                        options.fallbackResource = R.drawable.cover_placeholder
                        options.errorResource = R.drawable.cover_placeholder
                        // Ordinal 1 scales by matrix with top cropping, 2 leaves the view as it is,
                        // any other uses the adapter's scale type
                        val ordinal = (basicContentAdapter.thumbnailMode ?: NewsstandManager.thumbnailMode).ordinal
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                val coverImage = contentViewHolder.imageView
                                if (coverImage is TopCropImageView) {
                                    coverImage.setCroppingEnabled(false)
                                }
                                contentViewHolder.imageView?.scaleType = basicContentAdapter.scaleType
                            }
                        } else {
                            // In this mode all four image states use matrix scaling, and a
                            // TopCropImageView has its cropping turned on.
                            val type = ImageView.ScaleType.MATRIX
                            options.loadedScaleType = type
                            options.errorScaleType = type
                            options.mFallbackScaleType = type
                            options.placeholderScaleType = type
                            val coverImage = contentViewHolder.imageView
                            if (coverImage is TopCropImageView) {
                                coverImage.setCroppingEnabled(true)
                            }
                        }
                        // The requested path is set in every mode, after the scale handling.
                        options.requestedPath = basicContentAdapter.getRequestedPath(item)
                        // The listener is bound to this adapter and holder for when the cover
                        // finishes loading.
                        ReaderManagerInstance.getInstance().getImageManager().loadImage(
                            contentViewHolder.imageView,
                            imageUrl,
                            options,
                            ContentCoverLoadedListener(basicContentAdapter, contentViewHolder)
                        )
                    }
                } catch (e: Throwable) {
                    // Failures are reported under a fixed name, not the adapter's class name.
                    NewsstandManager.reportException(
                        ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", e)
                    )
                }
            }

            25 -> {
                // Tag 25 forwards an updated map of downloaded editions, which may be null, to a
                // paper fragment. Failures are reported under the fragment's concrete class name.
                val paperFragment = this.firstArg as BasePaperFragment
                val publicationGroup = this.secondArg as PublicationGroup
                val publishedEditionMap = this.thirdArg as HashMap<String?, PublishedEdition?>?

                try {
                    paperFragment.onDownloadedEditionsUpdated(publicationGroup, publishedEditionMap)
                } catch (e: Throwable) {
                    NewsstandManager.reportException(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            paperFragment.javaClass.simpleName,
                            e
                        )
                    )
                }
            }

            26 -> {
                // Tag 26 binds a lead publication of any type to the view in four steps.
                val view = this.firstArg as AbstractLeadEditionView<Any?>
                val publication = this.secondArg
                val isDownloaded = this.thirdArg as Boolean?

                try {
                    // The steps run in this order. A throw in one leaves the earlier steps done
                    // and skips the rest.
                    view.mLeadPublication = publication
                    view.bindPublication(publication)
                    view.onPublicationSelected(publication)
                    // The downloaded flag may be null.
                    view.loadEditionDownloadButton(publication, isDownloaded)
                } catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, "AbstractLeadEditionView")
                    contentException.setInternalException(e)
                    NewsstandManager.reportException(contentException)
                }
            }

            27 -> {
                // Tag 27 resolves a start URL through its redirects on the thread that runs this,
                // then posts the result to the given handler.
                val activity = this.firstArg as ArticlesActivity
                var startUrlForLoad = this.secondArg as String
                val handler = this.thirdArg as Handler

                // Follow redirects by hand; on any failure the original address is loaded
                var followRedirects = true
                // url tracks the current hop, while startUrlForLoad changes only once a
                // non-redirect response is reached.
                var url = startUrlForLoad
                // Hops are capped at the platform's default redirect limit; past it the original
                // address is kept.
                var redirectHops = 0
                while (true) {
                    if (!followRedirects) {
                        // Reached only on the pass after a non-3xx response, so the loaded address
                        // is the last hop that answered without redirecting.
                        startUrlForLoad = url
                        break
                    }
                    // The count is compared before it is incremented, so passes 1 to 20 may
                    // connect and pass 21 breaks out.
                    if (redirectHops++ >= 20) {
                        break
                    }
                    try {
                        val connection = URL(url).openConnection() as HttpURLConnection
                        // Automatic redirects are turned off for each connection, so every 3xx
                        // response and its Location header can be read here.
                        connection.instanceFollowRedirects = false
                        val responseCode = connection.responseCode
                        // Any status from 300 to 399 counts as a redirect here.
                        if (300 <= responseCode && responseCode < 400) {
                            val location = connection.getHeaderField("Location")
                            // A Location that starts with "/" is resolved against the current hop,
                            // keeping its scheme and host. Any other value is used as given; if it
                            // is not a full URL, the next pass fails to open it and the original
                            // address is kept.
                            url = if (location.startsWith("/")) {
                                URL(URL(url), location).toString()
                            } else {
                                location
                            }
                        } else {
                            followRedirects = false
                        }
                        // The connection is closed on both paths before the next pass.
                        connection.disconnect()
                        continue
                    } catch (e: Exception) {
                        // stop following and keep the original address
                    }
                    // Reached only from the catch: any exception while connecting or reading ends
                    // the loop with startUrlForLoad still holding the original address.
                    break
                }
                // The follow-up step runs on the handler's thread, as tag 2 of
                // ActivityTransitionRunnable with the activity and the chosen address.
                handler.post(ActivityTransitionRunnable(2, activity, startUrlForLoad))
            }

            28 -> {
                val editionsFragment = this.firstArg as EditionsWithToolbarFragment
                val browsable = this.secondArg as IBrowsable
                val pullout = this.thirdArg as TemplatePullout

                // Opens the browsable (and pullout) with the defaults for the page and back stack.
                editionsFragment.openBrowsable(browsable, pullout)
            }

            else -> {
                // Every tag above 28 or below 0 lands here.
                val editionsFragment = this.firstArg as EditionsWithToolbarFragment
                val customViewName = this.secondArg as String
                val editionBrowser = this.thirdArg as EditionsBrowserFragment

                // The custom view is reported as shown before the page browser is displayed.
                editionsFragment.notifyViewShown(customViewName)
                editionsFragment.showPageBrowser(editionBrowser)
            }
        }
    }
}
