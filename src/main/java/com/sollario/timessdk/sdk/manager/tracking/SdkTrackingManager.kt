/*
 * Turns reader actions and named events into analytics calls and sends them to a set of pluggable
 * tracking systems. setup stores the configs and registers an ActionRouter on the reader's action
 * manager. It also keeps the current activity from lifecycle callbacks, so initTrackingSystems can
 * initialise and filter the systems. An action passes through trackAction, which fills in a
 * missing edition or page from the current state or from an async fetch, then through
 * ifAnyTrackNow and trackViewEvent. There getEvent picks the event name and buildParams turns
 * action params plus page and edition data into %KEY% placeholders. dispatchToSystems adds
 * time-of-day params and calls track on every remaining system, and most failures are passed to
 * ReaderManager.reportError and turned into false or null results.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.model.Item
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.component.tracking.PSTrackingManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Extends PSTrackingManager, whose mReaderManager, mApplication, mCurrentEdition and mCurrentPage
 * are read here, and implements ISdkTrackingManager. Each instance holds mutable state (activity,
 * systems, configs, observer) that setup and the lifecycle callbacks update and that every
 * tracking call reads.
 */
class SdkTrackingManager(manager: IReaderManager?) : PSTrackingManager(manager), ISdkTrackingManager {
    /**
     * Shared by buildParams for parsing article publish times and by formatTime for output. The Z
     * is a quoted literal, not a zone pattern, so values are parsed and printed in the device's
     * default time zone rather than as UTC.
     */
    val isoDateFormat =
        SimpleDateFormat("y-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    /**
     * Output format for article publish dates stored under %ARTICLEPUBTIME%, %PUBLISHED_DATE% and
     * %DATE%. The weekday name follows the default locale.
     */
    val displayDateFormat =
        SimpleDateFormat("y/MM/dd HH:mm EEEE", Locale.getDefault())
    val timeFormat =
        SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * The router registered with the action manager. It is kept so that a later setup call can
     * remove the previous router before adding a new one, and so that enable can switch it on.
     */
    var actionObserver: ActionRouter? = null
    /**
     * Configured tracking systems. initTrackingSystems keeps only the systems whose lowercased
     * hashName appears in this list.
     */
    var trackingConfigs: TrackingSystemConfigs? = null
    /**
     * The most recently created or resumed activity. It is passed to each system's init.
     */
    var activity : Activity? = null
    /**
     * Keyed by lowercased system name. It starts as the map given to setup and is replaced by the
     * filtered map each time initTrackingSystems completes a pass. Later passes read from the
     * already filtered map, so they can only keep or drop entries and never bring back a dropped
     * one.
     */
    var trackingSystems: HashMap<String, ITrackingSystem>? = null

    /**
     * Order matters here. The configs and the system map must be stored before initTrackingSystems
     * runs, and the action observer is swapped before the lifecycle callbacks are registered.
     * Returns true when every step completes, and false after a throwable has been reported.
     */
    override fun setup(trackingSystems: HashMap<String, ITrackingSystem>, configs: TrackingSystemConfigs?): Boolean {
        try {
            SdkTrackingHelper()
            trackingConfigs = configs
            // Removing the previous router first means a repeated setup does not leave two
            // observers routing the same actions.
            actionObserver?.let {
                mReaderManager?.actionManager?.removeObserver(it)
            }
            actionObserver = ActionRouter(this, 6)
            mReaderManager?.actionManager?.addObserver(actionObserver)

            this.trackingSystems = trackingSystems
            // Usually returns early at this point because no activity has been seen yet.
            // onActivityCreated below calls it again once an activity exists.
            initTrackingSystems()

            mApplication.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(currentActivity: Activity, savedInstanceState: Bundle?) {
                    // Each newly created activity becomes the init target and triggers a fresh
                    // init and filter pass over the current systems.
                    activity = currentActivity
                    initTrackingSystems()
                }

                override fun onActivityStarted(currentActivity: Activity) {}

                // A resumed activity replaces the stored activity without re-initialising the
                // systems.
                override fun onActivityResumed(currentActivity: Activity) {
                    activity = currentActivity
                }

                override fun onActivityPaused(currentActivity: Activity) {}

                override fun onActivityStopped(currentActivity: Activity) {}

                override fun onActivitySaveInstanceState(currentActivity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(currentActivity: Activity) {}

            })
            return true
        }catch (ex : Throwable){
            // Any throwable, not only an exception, is reported here and makes setup return false.
            // Steps completed before the failure, such as the observer swap, stay in effect.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,ex))
        }

        return false
    }

    /**
     * Turns on the router created by setup; before setup runs, actionObserver is still null.
     * Returns false only when the call throws.
     */
    override fun enable(): Boolean {
        try{
            mReaderManager?.actionManager?.enableObserver(actionObserver)
            return true
        }catch (ex : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,ex))
        }
        return false
    }

    /**
     * Entry point for callers that already know the event name and params. The params map goes
     * straight to dispatchToSystems, which may add time keys into it. The result says whether the
     * event passed canTrack, not whether any system accepted it.
     */
    override fun trackEvent(event: String?, paramsMap: HashMap<String, Any?>?): Boolean {
        try {
            val canTrack = canTrack(event)
            if (canTrack) {
                dispatchToSystems(event, paramsMap)
            }
            return canTrack
        } catch (ex: Exception) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
        return false
    }

    /**
     * Needs a stored activity and a non-empty config list; otherwise it leaves trackingSystems
     * untouched. For each config with a hashName, the name is lowercased and looked up, and a
     * matching system is initialised with the activity and copied into a new map. Configs without
     * a match are skipped. Example: configs named GA and Foo with systems {"ga"} yield a map
     * holding only "ga".
     */
    fun initTrackingSystems() {
        try{
            if(activity == null || trackingConfigs == null || trackingConfigs?.isNullOrEmpty() == true)
                return

            val trackingSystemsMap = HashMap<String, ITrackingSystem>()
            trackingConfigs?.let {
                it.forEach {
                    var key = it.hashName
                    if(key != null){
                        key = key.lowercase()
                        var trackingSystem = trackingSystems?.get(key)
                        // init runs on every pass before the system is kept, so each system is
                        // initialised once per created activity.
                        trackingSystem?.init(activity!!)
                        if(trackingSystem != null){
                            trackingSystemsMap[key] = trackingSystem
                        }
                    }
                }
            }

            // Replacing the map drops systems that have no config, so canTrack returns false once
            // none remain.
            trackingSystems = trackingSystemsMap
        } catch (ex: Exception) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
    }

    /**
     * Returns true only when tracking happens synchronously through ifAnyTrackNow. When a fetch is
     * started it returns false, and the fetch listener tracks later. The edition and the page each
     * get two flags: Ready means the value is known now, and Done set to false means it cannot be
     * found, so ifAnyTrackNow does not require it. An action without params returns false.
     */
    fun trackAction(actionName: Action): Boolean {
        // Resolves the edition and page of the action, fetching them when they are missing
        try {
            actionName.params?.let { actionParams ->
                var isEditionDone = true
                var isPageDone = true
                // EDITION_GUID is the id used to fetch an edition that is neither in the params
                // nor current.
                val isPgModProdId = actionParams[Action.ActionParam.EDITION_GUID] as? String
                var edition: ReaderEdition? =
                    actionParams[Action.ActionParam.EDITION] as? ReaderEdition
                val isPgModProdBlankPageGuid =
                    actionParams[Action.ActionParam.PAGE_GUID] as? String
                val isPgExistingPageParam =
                    actionParams[Action.ActionParam.PAGE]
                // A PageGroup param is unwrapped to its page, so the checks below always work on a
                // BaseReaderPage or null.
                var page: BaseReaderPage? = if (isPgExistingPageParam is PageGroup) {
                    isPgExistingPageParam.page
                } else {
                    isPgExistingPageParam as? BaseReaderPage
                }

                // Edition check
                val isEditionReady: Boolean
                // The edition is taken from the params first, then from mCurrentEdition, then from
                // a fetch by id. A found edition is written back into the params because
                // buildParams later reads it from there.
                if (edition != null) {
                    isEditionReady = true
                } else if (mCurrentEdition != null) {
                    edition = mCurrentEdition as? ReaderEdition
                    actionParams[Action.ActionParam.EDITION] = edition
                    isEditionReady = true
                } else if (isPgModProdId != null && isPgModProdId.isNotEmpty()) {
                    if (mCurrentEdition?.id == isPgModProdId) {
                        edition = mCurrentEdition as? ReaderEdition
                        actionParams[Action.ActionParam.EDITION] = edition
                        isEditionReady = true
                    } else {
                        // Tracking continues once the edition has been fetched
                        fetchEditionAsync(
                            actionParams,
                            object : FetchEditionAsyncListener {
                                override fun onEditionReady(response: ReaderEdition?) {
                                    ifAnyTrackNow(actionName, response, page, isEditionDone, isPageDone)
                                }

                                override fun onReaderException(responseEx: ContentException?) {
                                    ifAnyTrackNow(actionName, null, page, isEditionDone, isPageDone)
                                }
                            },
                            ContentOptions(),
                            isPgModProdId
                        )
                        // A fetch is pending, so the final check below fails and tracking is left
                        // to the listener above.
                        isEditionReady = false
                    }
                } else {
                    // With no edition and no id, the edition is marked unavailable so that
                    // ifAnyTrackNow can still track on the page alone.
                    isEditionDone = false
                    isEditionReady = false
                }

                // Page check
                var isPageReady = true
                // The page is resolved in the same order as the edition: the param, then
                // mCurrentPage, then a lookup by PAGE_GUID in the current edition's page groups,
                // then a database fetch. With no guid, the first page of the resolved edition is
                // used.
                if (page == null) {
                    if (mCurrentPage != null) {
                        page = mCurrentPage
                        actionParams[Action.ActionParam.PAGE] = mCurrentPage
                    } else if (isPgModProdBlankPageGuid != null && isPgModProdBlankPageGuid.isNotEmpty()) {
                        if (mCurrentPage?.id == isPgModProdBlankPageGuid) {
                            page = mCurrentPage
                            actionParams[Action.ActionParam.PAGE] = page
                        } else {
                            // The current edition's page groups are searched before any fetch is
                            // started.
                            val currentEdition = mCurrentEdition
                            if (currentEdition != null) {
                                val pageById = currentEdition.pageGroups.getPageById(isPgModProdBlankPageGuid)
                                if (pageById != null) {
                                    page = pageById
                                    actionParams[Action.ActionParam.PAGE] = pageById
                                } else {
                                    // Tracking continues once the page has been fetched
                                    val editionForPage = edition
                                    fetchPageAsync(
                                        isPgModProdId,
                                        isPgModProdBlankPageGuid,
                                        actionParams,
                                        object : FetchPageAsyncListener {
                                            override fun onPageReady(responsePage: BaseReaderPage?) {
                                                ifAnyTrackNow(actionName, editionForPage, responsePage, isEditionDone, isPageDone)
                                            }

                                            override fun onReaderException(responseEx: ContentException?) {
                                                ifAnyTrackNow(actionName, editionForPage, null, isEditionDone, isPageDone)
                                            }
                                        }
                                    )
                                    isPageReady = false
                                }
                            } else {
                                // There is no current edition to search, so the page is fetched
                                // directly.
                                val editionForPage = edition
                                fetchPageAsync(
                                    isPgModProdId,
                                    isPgModProdBlankPageGuid,
                                    actionParams,
                                    object : FetchPageAsyncListener {
                                        override fun onPageReady(responsePage: BaseReaderPage?) {
                                            ifAnyTrackNow(actionName, editionForPage, responsePage, isEditionDone, isPageDone)
                                        }

                                        override fun onReaderException(responseEx: ContentException?) {
                                            ifAnyTrackNow(actionName, editionForPage, null, isEditionDone, isPageDone)
                                        }
                                    }
                                )
                                isPageReady = false
                            }
                        }
                    } else {
                        val currentEdition = edition
                        if (currentEdition != null) {
                            // Falls back to the first page of the edition
                            page = currentEdition.pages?.firstOrNull()
                            actionParams[Action.ActionParam.PAGE] = page
                            // An edition with no pages marks the page unavailable, so only the
                            // edition is required.
                            if (page == null) {
                                isPageReady = false
                            }
                            if (!isPageReady) {
                                isPageDone = false
                            }
                        } else {
                            // There is neither a page nor an edition to take one from.
                            isPageDone = false
                            isPageReady = false
                        }
                    }
                }

                // Tracks now only if each part is either known or given up on. Example: an edition
                // was found but a page fetch is pending, which gives true && false, so nothing is
                // tracked here and false is returned.
                if ((isEditionReady || !isEditionDone) && (isPageReady || !isPageDone)) {
                    return ifAnyTrackNow(actionName, edition, page, isEditionDone, isPageDone)
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
        return false
    }

    /**
     * Asks the content manager for the edition by id. A response is accepted only when its id
     * equals the current edition's id or options.edition.cacheHash; it is then stored as EDITION
     * in params and passed to the listener. Otherwise the options are set to the requested id with
     * waitForContent and isCheckHigherResolution turned on. An exception while handling the
     * response is reported, and null is passed to the listener.
     */
    fun fetchEditionAsync(
        params: HashMap<Action.ActionParam, Any?>?,
        listener: FetchEditionAsyncListener,
        options: ContentOptions,
        isPgModProdId: String
    ) {
        mReaderManager?.contentManager?.getEdition(isPgModProdId, options, object : FetchEditionAsyncListener{
            override fun onEditionReady(response: ReaderEdition?) {
                try {
                    if (response != null && (response.id == mCurrentEdition?.id
                                || response.id == options.edition.cacheHash)
                    ) {
                        params?.put(Action.ActionParam.EDITION,response)
                        listener.onEditionReady(response)
                    } else {
                        options.edition.id = isPgModProdId
                        options.waitForContent = true
                        options.isCheckHigherResolution = true
                    }
                } catch (ex: java.lang.Exception) {
                    listener.onEditionReady(null)
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            this@SdkTrackingManager.javaClass.simpleName,
                            ex
                        )
                    )
                }
            }

            override fun onReaderException(responseEx: ContentException?) {
                listener.onReaderException(responseEx);
            }

        });
    }

    /**
     * Loads a page from the content manager's database by edition id and page guid. The result,
     * null included, is written to PAGE in params before the listener runs, so buildParams later
     * sees it. An exception in that step is routed through this listener's onReaderException to
     * the caller's listener.
     */
    fun fetchPageAsync(
        isPgModProdId: String?,
        isPgModProdBlankPageGuid: String?,
        params: HashMap<Action.ActionParam, Any?>?,
        listener: FetchPageAsyncListener
    ) {
        mReaderManager?.contentManager?.getPageFromDb(isPgModProdId, isPgModProdBlankPageGuid, object : FetchPageAsyncListener{
            override fun onPageReady(responsePage: BaseReaderPage?) {
                try {
                    params?.put(Action.ActionParam.PAGE, responsePage)
                    listener.onPageReady(responsePage)
                } catch (ex: java.lang.Exception) {
                    onReaderException(ContentException(ContentException.Reason.EXCEPTION, this@SdkTrackingManager.javaClass.simpleName, ex));
                }
            }

            override fun onReaderException(responseEx: ContentException?) {
                listener.onReaderException(responseEx);
            }
        });
    }

    /**
     * Resolves the event name from the action and, if canTrack allows it, builds the params and
     * dispatches them. Returns false when no event name is found. If buildParams fails it returns
     * null, and the systems are still called, with null params.
     */
    fun trackViewEvent(action: Action): Boolean {
        try {
            val event = getEvent(action)

            if (event != null) {
                val canTrack = canTrack(event)
                if (canTrack) {
                    dispatchToSystems(event, buildParams(action, event))
                }
                return canTrack
            }
        } catch (ex: java.lang.Exception) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex)
            )
        }
        return false
    }

    /**
     * Uses the two Done flags to decide which parts must be present: the edition only, the page
     * only, or both. When neither is marked done, both are still required. Example: isEditionDone
     * false, isPageDone true and a non-null page tracks even though edition is null. The tracked
     * params are read from the action's params; the edition and page arguments serve only as this
     * check.
     */
    fun ifAnyTrackNow(
        action: Action,
        edition: ReaderEdition?,
        page: BaseReaderPage?,
        isEditionDone: Boolean,
        isPageDone: Boolean
    ): Boolean {
        var canApply = false
        if (isEditionDone && !isPageDone) {
            if (edition != null) {
                canApply = true
            }
        } else if (!isEditionDone && isPageDone) {
            if (page != null) {
                canApply = true
            }
        } else if (isEditionDone && isPageDone) {
            if (edition != null && page != null) {
                canApply = true
            }
        } else if (edition != null && page != null) {
            canApply = true
        }
        if (canApply) {
            return trackViewEvent(action)
        }
        return false
    }

    /**
     * Picks the event name in three steps. A non-empty String in EVENT_NAME wins. Otherwise the
     * action name and its params select a fixed name. If that still leaves null, the action name's
     * trackingKey is used. Errors are reported and give null.
     */
    fun getEvent(action: Action): String? {
        var event: String? = null
        return try {
            if (action.params[Action.ActionParam.EVENT_NAME] is String) {
                event = action.params[Action.ActionParam.EVENT_NAME] as String?
            }
            if (TextUtils.isEmpty(event)) {
                when (action.name) {
                    // BackNavigationController gives a different event when the drawer sent it. A
                    // CUSTOM_VIEW not listed here sets null, so the trackingKey fallback applies.
                    Action.ActionName.OPEN_CUSTOM_VIEW -> if (action.params[Action.ActionParam.CUSTOM_VIEW] == "BackNavigationController") {
                        event = if (action.origin == "READER_ACTIVITY_DRAWER") {
                            "menu.close"
                        } else {
                            "edition.ribbonMenu.close"
                        }
                    } else if (action.params[Action.ActionParam.CUSTOM_VIEW] == "Settings") {
                        event = "screen.Settings.AppSettings"
                    } else if (action.params[Action.ActionParam.CUSTOM_VIEW] == "PageBrowser" ||
                        action.params[Action.ActionParam.CUSTOM_VIEW] == "Editions" ||
                        action.params[Action.ActionParam.CUSTOM_VIEW] == "MyContent"
                    ) {
                        event = "edition.tappedNavBarOption"
                    } else if (action.params[Action.ActionParam.CUSTOM_VIEW] == "Home") {
                        event = "article.tappedLogo"
                    } else if (action.params[Action.ActionParam.CUSTOM_VIEW] == "DismissSettings") {
                        event = "menu.close"
                    } else if (action.params[Action.ActionParam.CUSTOM_VIEW] == "clickedImage") {
                        event = "article.clickMedia"
                    } else if (action.params[Action.ActionParam.CUSTOM_VIEW] == "webview") {
                        event = "menu.launchWebsite"
                    } else if (action.params[Action.ActionParam.CUSTOM_VIEW] == "SelectEdition") {
                        event = "edition.ribbonMenu.selectEdition"
                    } else {
                        event = null
                    }
                    // Any custom menu other than textsize counts as a settings sub-page.
                    Action.ActionName.OPEN_CUSTOM_MENU -> if (action.params[Action.ActionParam.CUSTOM_VIEW] == "textsize") {
                        event = "menu.changeTextSize"
                    } else {
                        event = "screen.Settings.AppSettingsSubPages"
                    }
                    // A TemplateEdition counts as a launch only when its type is REPLICA_PDF, and
                    // any other TemplateEdition falls back to the trackingKey. A non-template
                    // edition param, or none at all, also counts as a launch.
                    Action.ActionName.EDITION_LOADED -> if (action.params[Action.ActionParam.EDITION] is TemplateEdition) {
                        val edition = action.params[Action.ActionParam.EDITION] as TemplateEdition
                        event = if (edition.editionType === ReaderEdition.EditionType.REPLICA_PDF) {
                            "com.sollario.replica.launch"
                        } else {
                            null
                        }
                    } else {
                        event = "com.sollario.replica.launch"
                    }
                    // Media content decides first, and any other content uses the action's
                    // trackingKey. Without content, the page type picks the replica article or
                    // page view name.
                    Action.ActionName.PAGE_VIEWED -> {
                        val content = action.params[Action.ActionParam.CONTENT]
                        if (content != null) {
                            if (content is TemplateImage) {
                                event = "screen.Image.ImageView"
                            } else if (content is TemplateVideo) {
                                event = "screen.Video.VideoView"
                            } else if (content is HelperScreen) {
                                event = "screen.Helper"
                            } else {
                                event = action.name?.trackingKey
                            }
                        }
                        if (TextUtils.isEmpty(event)) {
                            val readerPage = getPage(action)
                            if (readerPage != null) {
                                if (readerPage is TemplatePage) {
                                    action.name?.trackingKey
                                } else if (readerPage is PopupPage) {
                                    event = "com.sollario.replica.articleView"
                                } else if (readerPage is ReaderPage) {
                                    event = "com.sollario.replica.pageView"
                                }
                            }
                        }
                    }
                    // A CUSTOM_ACTION_NAME String is used as the event name exactly as given.
                    Action.ActionName.CUSTOM_ACTION -> {
                        val customActionName = action.params[Action.ActionParam.CUSTOM_ACTION_NAME]
                        if (customActionName is String) {
                            event = customActionName
                        }
                    }
                    // VISIBILITY is compared with View.VISIBLE. Any other non-null value, such as
                    // GONE, counts as closed, and a missing value leaves the trackingKey fallback.
                    Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED -> {
                        val visibility = action.params[Action.ActionParam.VISIBILITY]
                        if (visibility != null) {
                            event =
                                if (visibility == View.VISIBLE) "reader.Navigation.PageBrowser.open" else "reader.Navigation.PageBrowser.close"
                        }
                    }
                    Action.ActionName.UPDATE_SETTING -> if (action.params.containsKey(Action.ActionParam.FONT_SIZE)) {
                        event = "menu.openTextSize"
                    }
                    // Origins other than MEDIA_VIEW and PAGE_BROWSER, including null, map to
                    // webBrowser.close.
                    Action.ActionName.CLOSE_VIEW -> {
                        event = action.origin
                        event = if (event == "MEDIA_VIEW") {
                            "gallery.close"
                        } else if (event == "PAGE_BROWSER") {
                            "edition.ribbonMenu.close"
                        } else {
                            "webBrowser.close"
                        }
                    }
                    // Both values default to 0 and are compared by equality with the Int 0, so a
                    // zero stored as another number type counts as non-zero. Example: PAGE_INDEX 0
                    // and VALUE 2 gives edition.frontPageLaunchAritcleFromWidget.
                    Action.ActionName.ARTICLE_SELECTED -> {
                        val pos = action.params[Action.ActionParam.PAGE_INDEX] ?: 0
                        val articleIndex = action.params[Action.ActionParam.VALUE] ?: 0
                        if (pos == 0) {
                            event = if (articleIndex == 0) {
                                "edition.frontPageLaunchMainAritcleFromWidget"
                            } else {
                                "edition.frontPageLaunchAritcleFromWidget"
                            }
                        } else {
                            event = if (articleIndex == 0) {
                                "edition.sectionFrontLaunchMainAritcleFromWidget"
                            } else {
                                "edition.sectionFrontLaunchAritcleFromWidget"
                            }
                        }
                    }
                    Action.ActionName.DOWNLOAD_EDITION_STARTED -> event =
                        "com.sollario.replica.download"
                    // The share, print, bookmark and link events all branch on the page type
                    // returned by getPage. With no page, the event stays null and the trackingKey
                    // is used.
                    Action.ActionName.SHARE_PAGE -> {
                        val readerPageRef = getPage(action)
                        if (readerPageRef != null) {
                            if (readerPageRef is TemplatePage) {
                                event = "feedEdition.share"
                            } else if (readerPageRef is PopupPage) {
                                event = "com.sollario.replica.article.share"
                            } else {
                                event = "com.sollario.replica.share"
                            }
                        }
                    }
                    Action.ActionName.PRINT_PAGE -> {
                        val readerPagePrintRef = getPage(action)
                        if (readerPagePrintRef != null) {
                            if (readerPagePrintRef is PopupPage) {
                                event = "com.sollario.replica.article.print"
                            } else {
                                event = "com.sollario.replica.print"
                            }
                        }
                    }
                    Action.ActionName.BOOKMARK_ADDED -> {
                        val readerPageRefBook = getPage(action)
                        if (readerPageRefBook != null) {
                            if (readerPageRefBook is TemplatePage) {
                                event = "feedEdition.bookmark"
                            } else if (readerPageRefBook is PopupPage) {
                                event = "com.sollario.replica.article.bookmark"
                            } else {
                                event = "com.sollario.replica.bookmark"
                            }
                        }
                    }
                    Action.ActionName.BOOKMARK_REMOVED -> {
                        val readerPageRefBookRem = getPage(action)
                        if (readerPageRefBookRem != null) {
                            if (readerPageRefBookRem is TemplatePage) {
                                event = "feedEdition.bookmarkDelete"
                            } else if (readerPageRefBookRem is PopupPage) {
                                event = "com.sollario.replica.article.bookmarkremoved"
                            } else {
                                event = "com.sollario.replica.bookmarkremoved"
                            }
                        }
                    }
                    Action.ActionName.OPEN_POPUP -> {
                        event = "com.sollario.replica.articleClick"
                    }
                    Action.ActionName.OPEN_URI -> {
                        val readerPageUri = getPage(action)
                        if (readerPageUri != null) {
                            event = if (readerPageUri is PopupPage) {
                                "com.sollario.replica.article.linkClick"
                            } else {
                                "com.sollario.replica.linkClick"
                            }
                        }
                    }
                    else -> {}
                }
            }

            // Without a specific event the action's own tracking key is used
            event ?: action.name?.trackingKey
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex)
            )
            null
        }
    }

    /**
     * Builds the placeholder map for the systems in four layers: every non-null action param under
     * its trackingKey, extra keys chosen by event name, keys from the page, then keys from the
     * edition. Later layers overwrite earlier ones except where a guard checks for an existing
     * value. Returns null if any step throws.
     */
    fun buildParams(action: Action, event: String?): HashMap<String, Any?>? {
        val targetParams = HashMap<String, Any?>()
        return try {
            val actionParams = action.params
            for ((actionParamName, actionParamValue) in actionParams) {
                if (actionParamValue != null) {
                    // Custom menu items are reported under the item key
                    var keyName = if (action.name == Action.ActionName.OPEN_CUSTOM_MENU &&
                        Action.ActionParam.CUSTOM_VIEW === actionParamName
                    ) {
                        "%ITEM%"
                    } else {
                        null
                    }
                    if (keyName == null) {
                        // A param whose ActionParam has no trackingKey is dropped.
                        keyName = actionParamName.trackingKey
                    }
                    if (keyName != null) {
                        targetParams[keyName] = actionParamValue
                    }
                }
            }

            //Build System Params
            when (event) {
                "screen.Video.VideoView" -> {
                    val video = actionParams[Action.ActionParam.CONTENT] as? TemplateVideo
                    if (video != null) {
                        // A missing caption becomes an empty string, so the key is present
                        // whenever a video is.
                        targetParams["%MEDIA_NAME%"] =
                            if (video.videoCaption != null) video.videoCaption else ""
                    }
                }
                "video.play", "video.pause" -> {
                    // video.play and video.pause share the id, caption, duration and position
                    // keys.
                    addVideoParams(actionParams, targetParams)
                }
                "edition.frontPageLaunchMainAritcleFromWidget", "edition.sectionFrontLaunchMainAritcleFromWidget", "edition.frontPageLaunchAritcleFromWidget", "edition.sectionFrontLaunchAritcleFromWidget" -> {
                    addWidgetPosition(action, targetParams)
                }
                "menu.launchWebsite" -> {
                    val item =
                        actionParams[Action.ActionParam.MEDIA_OBJECT] as? ToolbarItem
                    // An absent item or label reports an empty option.
                    var option = item?.label
                    if (option == null) {
                        option = ""
                    }
                    targetParams["%OPTION%"] = option
                }
                "article.clickMedia" -> {
                    val media = actionParams[Action.ActionParam.MEDIA_OBJECT]
                    // Images report only a caption, and videos report an id and a caption. Other
                    // media add nothing.
                    if (media is TemplateImage) {
                        targetParams["%MEDIA_NAME%"] = media.imageCaption
                    } else if (media is TemplateVideo) {
                        targetParams["%MEDIA_ID%"] = media.videoId
                        targetParams["%MEDIA_NAME%"] = media.videoCaption
                    }
                }
                "com.sollario.replica.linkClick" -> {
                    val link = actionParams[Action.ActionParam.URI] as? String
                    if (link != null) {
                        targetParams["%URL%"] = link
                    }
                }
                "menu.openTextSize" -> {
                    val textSize = actionParams[Action.ActionParam.FONT_SIZE] as? String
                    targetParams["%TEXT_SIZE%"] =
                        if (textSize != null) textSize else ""
                }
                "edition.tappedNavBarOption" -> {
                    val option = actionParams[Action.ActionParam.VALUE] as? String
                    targetParams["%OPTION_SELECTED%"] =
                        if (option != null) option else ""
                }
                "screen.Image.ImageView" -> {
                    val image = actionParams[Action.ActionParam.CONTENT] as? TemplateImage
                    if (image != null) {
                        targetParams["%MEDIA_NAME%"] =
                            if (image.imageCaption != null) image.imageCaption else ""
                    }
                }
            }
            // Stays -1 when there is no page. The section lookup further down runs only for values
            // above 0.
            var pageNumber = -1
            val readerPage =
                actionParams[Action.ActionParam.PAGE]
            if (readerPage is PageGroup || readerPage is BaseReaderPage) {
                var page: BaseReaderPage?
                if (readerPage is PageGroup) {
                    page = readerPage.page
                } else {
                    page = readerPage as BaseReaderPage
                }
                pageNumber = page?.pageNum ?: -1
                if (page is TemplatePage) {
                    // Only the first full article is reported.
                    if (page.fullArticles != null && page.fullArticles.size > 0) {
                        val article = page.fullArticles[0]

                        run {
                            // A non-empty page name copied from the action params is kept;
                            // otherwise the headline is used.
                            if (TextUtils.isEmpty(targetParams["%PAGE_NAME%"] as? String)) {
                                targetParams["%PAGE_NAME%"] = article.headline
                            }
                        }

                        targetParams["%HEADLINE%"] = article.headline
                        targetParams["%WIDGET_HEADLINE%"] =
                            article.headline
                        targetParams["%ARTICLE_ID%"] = article.uniqueId
                        targetParams["%ARTICLEID%"] = article.uniqueId
                        targetParams["%ARTICLE_NAME%"] = article.shortHeadline
                        targetParams["%AUTHOR%"] = article.author
                        targetParams["%ARTICLE_AUTHOR%"] = article.author
                        targetParams["%ARTICLE_TEMPLATE%"] =
                            article.articleTemplate

                        try {
                            // The value is tried first as an ISO-style string, then as whole
                            // seconds since the epoch, so 60 becomes Date(60000). If neither
                            // works, the surrounding catch logs a warning and the three date keys
                            // stay unset.
                            if (!TextUtils.isEmpty(article.publishDatetime)) {
                                var date: Date? = null
                                date = try {
                                    isoDateFormat.parse(article.publishDatetime)
                                } catch (ex: Exception) {
                                    //Else try and parse as Timestamp
                                    Date(TimeUnit.SECONDS.toMillis(article.publishDatetime.toLong()))
                                }
                                if (date != null) {
                                    val publishedDate: String = displayDateFormat.format(date)
                                    targetParams["%ARTICLEPUBTIME%"] = publishedDate
                                    targetParams["%PUBLISHED_DATE%"] = publishedDate
                                    targetParams["%DATE%"] = publishedDate
                                }
                            }
                        } catch (e: Throwable) {
                            Log.w(
                                this.javaClass.simpleName,
                                "Error - Unable to parse " + article.publishDatetime
                            )
                        }

                        targetParams["%SHARE_LINK%"] = article.shareLink
                        // Falls back to the share link when the article has no unique id.
                        targetParams["%UNIQUE_ID%"] =
                            if (article.uniqueId != null) article.uniqueId else article.shareLink
                        targetParams["%BYLINE%"] = article.byline
                    }

                    targetParams["%SECTION%"] = page.section
                    targetParams["%PAGE_SECTION%"] = page.section
                    targetParams["%SECTION_NAME%"] = page.section
                    targetParams["%PAGE_TYPE%"] = page.level

                    // The condition parses as (value as? Int ?: -1) < 0. A non-negative Int page
                    // number copied earlier is kept, and anything else is replaced.
                    if (targetParams["%PAGE_NUMBER%"] as? Int ?: -1 < 0) { //Do Not Overwrite the Page Number, if it is already set
                        targetParams["%PAGE_NUMBER%"] = page.pageNum
                    }
                } else if (page is PopupPage) {
                    targetParams["%HEADLINE%"] = page.displayName
                    targetParams["%AUTHOR_LIST%"] = page.author
                    targetParams["%AUTHOR%"] = page.author
                    targetParams["%ARTICLE_AUTHOR%"] = page.author
                    targetParams["%ARTICLE_ID%"] = page.customUniqueId
                    targetParams["%ARTICLEID%"] = page.customUniqueId

                    // Falls back to the last modified time when the page has no date
                    targetParams["%DATE%"] =
                        if (page.date != null) page.date else formatTime(
                            page.lastModified
                        )
                    // The publish and update times use the same date-or-last-modified value.
                    // formatTime returns null if formatting fails.
                    targetParams["%ARTICLEPUBTIME%"] = if (page.date != null) page.date else formatTime(
                        page.lastModified
                    )
                    targetParams["%ARTICLEUPDATETIME%"] = if (page.date != null) page.date else formatTime(
                        page.lastModified
                    )

                    val url = page.url
                    // Only the substring source=app is removed, so a separator before it, such as
                    // ? or &, stays in the link.
                    targetParams["%SHARE_LINK%"] = if (url == null) null else url.replace(
                        "source=app",
                        ""
                    )

                    run {
                        if (TextUtils.isEmpty(targetParams["%PAGE_NAME%"] as? String)) {
                            targetParams["%PAGE_NAME%"] = page.displayName
                        }
                    }

                    // Popup pages always overwrite the page number, unlike template pages.
                    targetParams["%PAGE_NUMBER%"] = page.pageNum
                } else if (page is ReaderPage) {
                    // Replica pages build their share link from a string resource template by
                    // replacing {{{urlMask}}}, {{{editionGuid}}} and {{{pageNumber}}}. Example:
                    // page 5 puts 5 in place of {{{pageNumber}}}. A missing mask or guid becomes
                    // an empty string.
                    run {
                        val context =
                            mReaderManager.applicationContext
                        var urlMask =
                            mReaderManager?.sharingManager?.urlMask
                        // An empty mask on the sharing manager is set from the
                        // reader_share_urlmask resource and read back, so later calls find it
                        // already set.
                        if (urlMask == null || urlMask.length == 0) {
                            mReaderManager?.sharingManager?.setUrlMask(context?.getString(R.string.reader_share_urlmask))
                            urlMask =
                                mReaderManager?.sharingManager?.urlMask
                        }
                        val pgNo = page.pageNum
                        val editionGUID =
                            actionParams[Action.ActionParam.EDITION_GUID] as? String
                        val shareLink =
                            context.getString(R.string.urls_sdk_tracking_sharelink)
                                .replace(
                                    "{{{urlMask}}}",
                                    if (urlMask != null) urlMask else ""
                                )
                                .replace(
                                    "{{{editionGuid}}}",
                                    if (editionGUID != null) editionGUID else ""
                                )
                                .replace("{{{pageNumber}}}", pgNo.toString())
                        targetParams["%PAGE_NUMBER%"] = page.pageNum
                        targetParams["%SHARE_LINK%"] = shareLink

                        if (TextUtils.isEmpty(targetParams["%PAGE_NAME%"] as? String)) {
                            targetParams["%PAGE_NAME%"] = page.displayName
                        }
                    }
                }
            }
            // The edition keys come from the EDITION param, which trackAction and
            // fetchEditionAsync fill in when it was missing.
            val currentEdition = actionParams[Action.ActionParam.EDITION] as? ReaderEdition
            if (currentEdition != null) {
                // The edition date is used as the name; getName is called only when the date is
                // null.
                var edName = currentEdition.date
                if (edName == null) {
                    edName = currentEdition.getName()
                }
                // A day/month/year name is reordered to month/day/year. Any other name passes
                // through unchanged.
                val formattedEdiDate = formatEditionDate(edName!!)

                targetParams["%EDITION%"] = edName
                targetParams["%EDDATE%"] = formattedEdiDate
                targetParams["%EDITION_NAME%"] = edName
                targetParams["%EDITION_TITLE_DATE%"] =
                    formattedEdiDate

                //Do not overwrite, if it has been set already!
                if (targetParams["%TOTAL_PAGES%"] as? Int ?: -1 < 0) {
                    // The edition's page count is used unless a non-negative Int is already
                    // present.
                    targetParams["%TOTAL_PAGES%"] =
                        currentEdition.pageCount
                }

                if (targetParams["%PUBLICATION_NAME%"] == null) {
                    targetParams["%PUBLICATION_NAME%"] =
                        currentEdition.publicationName
                }

                // Page numbers are treated as 1-based, so pageNumber 3 looks up the section at
                // index 2. A missing section writes an empty string, while a section with a null
                // name leaves the key unset.
                if (targetParams["%SECTION%"] == null && pageNumber > 0) {
                    val section = currentEdition.getSectionForIndex(pageNumber - 1)
                    if (section != null) {
                        val sectionName = section.name
                        if (sectionName != null) {
                            targetParams["%SECTION%"] = sectionName
                        }
                    } else {
                        targetParams["%SECTION%"] = ""
                    }
                }

                // Looks up the track name of the edition's publication in the archives
                run {
                    val manager = SdkManagerInstance.getInstance()
                    if (manager != null) {
                        val config: ConfigModel? =
                            manager.configModel
                        if (config != null) {
                            val archives: List<Archive>? = config.archives
                            if (archives != null && !archives.isEmpty()) {
                                // Stops at the first archive with a matching publicationId, so a
                                // later match never overwrites it.
                                for (archive in archives) {
                                    if (!archive.items.isNullOrEmpty()) {
                                        val publication: Item? = archive.items?.firstOrNull {
                                            it?.publicationId == currentEdition.publicationId
                                        }
                                        if (publication != null) {
                                            targetParams["%TRACKNAME%"] = publication.trackName
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A POPUP_ID param looks up that article in the edition and replaces any headline
                // set above with its display name.
                if (actionParams[Action.ActionParam.POPUP_ID] != null && currentEdition.articles != null) {
                    val popup =
                        currentEdition.articles.getPageById(actionParams[Action.ActionParam.POPUP_ID] as? String)
                    if (popup != null) {
                        targetParams["%HEADLINE%"] = popup.displayName
                    }
                }
            }
            targetParams
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex)
            )
            null
        }
    }

    /**
     * Adds video keys from a TemplateVideo in CONTENT; without one, nothing is added. Duration and
     * progress are Int milliseconds turned into text by PSUtils.millisToHMS. A missing or non-Int
     * value is stored as the Int 0, so these keys can hold either a String or 0.
     */
    fun addVideoParams(actionParams: HashMap<Action.ActionParam, Any?>, targetParams: HashMap<String, Any?>) {
        val video = actionParams[Action.ActionParam.CONTENT] as? TemplateVideo
        if (video != null) {
            targetParams["%VIDEO_ID%"] = if (video.videoId != null) video.videoId else ""
            targetParams["%MEDIA_CAPTION%"] =
                if (video.videoCaption != null) video.videoCaption else ""

            val duration = actionParams[Action.ActionParam.DURATION]
            var timeDuration: String? = null
            timeDuration = if (duration is Int) {
                PSUtils.millisToHMS(duration)
            } else {
                null
            }
            targetParams["%MEDIA_DURATION%"] = if (timeDuration != null) timeDuration else 0

            val progress = actionParams[Action.ActionParam.MEDIA_PROGRESS]
            var timePlaybackStopped: String? = null
            timePlaybackStopped = if (progress is Int) {
                PSUtils.millisToHMS(progress)
            } else {
                null
            }
            targetParams["%MEDIA_POSITION%"] =
                if (timePlaybackStopped != null) timePlaybackStopped else 0
        }
    }

    /**
     * VALUE becomes the widget position when it is an Int; any other value adds nothing. getEvent
     * reads the same VALUE as the article index.
     */
    fun addWidgetPosition(action: Action, targetParams: HashMap<String, Any?>) {
        val widgetPosition =
            action.params[Action.ActionParam.VALUE] as? Int
        if (widgetPosition != null) {
            targetParams["%WIDGET_POSITION%"] = widgetPosition
        }
    }

    /**
     * Turns epoch milliseconds into an isoDateFormat string for popup dates. Returns null and logs
     * a warning if formatting throws.
     */
    fun formatTime(time: Long): String? {
        return try {
            isoDateFormat.format(Date(time))
        } catch (e: Throwable
        ) {
            Log.w(this.javaClass.simpleName, "Error - Unable to parse $time")
            null
        }
    }

    /**
     * Sends the event to every system in trackingSystems, in the map's iteration order. The time
     * keys are written into the caller's map in place, and only keys not already present are set.
     * A null map skips these additions, and each system then receives null.
     */
    fun dispatchToSystems(event: String?, trackingParamsMap: HashMap<String, Any?>?) {
        /**
         * Adds default global params [ %DAY_OF_WEEK%, %HOUR_OF_DAY%, %WEEKDAY_WEEKEND% ]
         */
        try {
            trackingParamsMap?.let {
                val calendar = Calendar.getInstance()
                // Hour and day are read from one Calendar instance, so both describe the same
                // moment. HOUR_OF_DAY runs from 0 to 23.
                val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
                if (!it.containsKey("%HOUR_OF_DAY%")) {
                    it["%HOUR_OF_DAY%"] = calendar[Calendar.HOUR_OF_DAY].toString()
                }
                if (!it.containsKey("%DAY_OF_WEEK%")) {
                    it["%DAY_OF_WEEK%"] = dayOfWeek.toString()
                }
                if (!it.containsKey("%WEEKDAY_WEEKEND%")) {
                    //Saturday 7, Sunday 1, Set as weekend, else, update as weekday.
                    if (dayOfWeek != 1 && dayOfWeek != 7) {
                        // The labels come from string resources, so they follow the app's locale.
                        // With no application context the stored value is null.
                        it["%WEEKDAY_WEEKEND%"] = mReaderManager
                            ?.applicationContext?.resources?.getString(R.string.ps_tracking_date_weekday)
                    } else {
                        it["%WEEKDAY_WEEKEND%"] = mReaderManager?.applicationContext
                            ?.resources?.getString(R.string.ps_tracking_date_weekend)
                    }
                }
            }
            val systems = trackingSystems
            if (systems != null) {
                for (system in systems.values) {
                    // An exception from one system ends the loop and is reported, so the remaining
                    // systems do not receive that event.
                    system.track(event,trackingParamsMap)
                }
            }
        } catch (ex: java.lang.Exception) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex)
            )
        }
    }

    /**
     * Unwraps a PageGroup to its page and returns a BaseReaderPage as it is. Any other or missing
     * PAGE value gives null.
     */
    fun getPage(action: Action): BaseReaderPage? {
        val page = action.params[Action.ActionParam.PAGE]
        if (page != null && page is PageGroup || page is BaseReaderPage) {
            return if (page is PageGroup) {
                if (page.page != null) page.page else null
            } else {
                //Must Be a Page
                page as BaseReaderPage
            }
        }
        return null
    }

    /**
     * Reorders a day/month/year name into month/day/year using English-locale patterns. A name
     * that cannot be parsed is logged and returned unchanged, so a plain title passes through as
     * it is.
     */
    fun formatEditionDate(editionName: String): String {
        return try {
            val parseDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
            val parseDate = parseDateFormat.parse(editionName)
            if (parseDate != null) {
                val editionDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
                editionDateFormat.format(parseDate)
            } else {
                editionName
            }
        } catch (ex: Throwable) {
            Log.w(this.javaClass.simpleName, "Error: " + ex.message)
            //Use the edition name before formatting it
            editionName
        }
    }

    /**
     * True only when at least one system remains after filtering and the event is non-null and
     * non-empty. trackEvent and trackViewEvent check it before any params are built or dispatched.
     */
    fun canTrack(event: String?): Boolean {
        try{
            return trackingSystems?.isNotEmpty() == true && !TextUtils.isEmpty(event)
        }catch (ex : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, ex))
        }
        return false
    }
}
