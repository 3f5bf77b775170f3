/*
 * Holds the reader's user settings and configuration and connects them to a ReaderManager, a
 * ConfigInstance and the published-editions managers. Settings arrive as Action objects in
 * applySetting, which updates the in-memory fields and writes them to the user or internal
 * ReaderPreferences. applyConfigModel installs a newly loaded ConfigModel, fills in its defaults,
 * picks the edition parser, starts tracking, caches the placeholder image and reads the same
 * preference keys back. Toolbar items query isToolbarItemSelected and isToolbarItemEnabled against
 * those fields and flag strings. Most methods catch every Throwable, pass it to
 * ReaderManager.reportError and return a fallback value instead of throwing.
 */
package com.sollario.timessdk.sdk

import android.app.Application
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.UpdateConfigCallback
import com.sollario.configlib.model.Archive
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Item
import com.sollario.configlib.model.ItemGroup
import com.sollario.configlib.model.Settings
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.model.placeholderImage
import com.sollario.configlib.util.ConfigListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.pageprompt.ActionRouter
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.parser.published.PublishedEditionParser
import com.sollario.timessdk.sdk.manager.ConsentManager
import com.sollario.timessdk.sdk.manager.SdkReaderManager
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import com.sollario.timessdk.sdk.published.PublishedEditionsDownloadManager
import com.sollario.timessdk.sdk.published.PublishedEditionsManager
import com.sollario.timessdk.sdk.published.isDownloading
import com.sollario.timessdk.util.ListEditionsListener
import com.sollario.timessdk.util.builder.DefaultStyleBuilder
import com.sollario.timessdk.util.builder.DeveloperMenuBuilder
import com.sollario.timessdk.util.builder.PrivacyPolicyMenuBuilder
import com.sollario.timessdk.util.builder.RegistrationMenuBuilder
import com.sollario.timessdk.util.builder.SubscriptionsMenuBuilder
import com.sollario.timessdk.util.builder.createRestoreItem
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Declared open. createReaderManager is the only open member, so a subclass can supply its own
 * ReaderManager.
 */
open class SdkManager : ISdkManager {
    @JvmField var textScale: Float = 1.0f
    /**
     * Multiplier produced by scaleForTextSize and persisted as prefTextSize. A font-size toolbar
     * item shows as selected only when its mapped value equals this exactly.
     */
    @JvmField var textSize: Float = 1.0f
    /**
     * Global low-resolution setting. isLowResEdition falls back to it when an edition has no
     * per-edition entry, and its first-run default depends on heap size (see applyConfigModel).
     */
    @JvmField var useLowResImages: Boolean = false
    @JvmField var enableDoubleTapToZoom: Boolean = true
    @JvmField var downloadWhileReading: Boolean = false
    @JvmField var usePageBrowserOnLaunch: Boolean = false
    @JvmField var debugMode: Boolean = false
    @JvmField var promptDownloadWhileReading: Boolean = false
    /**
     * Optional formatters: sourceDateFormat parses incoming strings, displayDateFormat renders for
     * display and timestampDateFormat renders in reformatDate. When a needed one is null, the
     * formatting methods return their input or null.
     */
    @JvmField var sourceDateFormat: SimpleDateFormat? = null
    @JvmField var displayDateFormat: SimpleDateFormat? = null
    @JvmField var timestampDateFormat: SimpleDateFormat? = null
    /**
     * Nearly every operation goes through this with safe calls. While it is null, settings still
     * change the fields, but reader-side effects are skipped.
     */
    @JvmField var readerManager: ReaderManager? = null
    @JvmField var configModel: ConfigModel? = null

    @JvmField var pendingParams: HashMap<*, *>? = null
    /**
     * True selects published editions and PublishedEditionParser; false is preview mode with
     * TemplateEditionParser. It is stored under KEY_USE_PREVIEW_MODE as this published flag
     * itself, not as its inverse.
     */
    @JvmField var usePublishedEditions: Boolean = true
    @JvmField var publishedEditionsManager: PublishedEditionsManager? = null
    @JvmField var publishedDownloadManager: PublishedEditionsDownloadManager? = null
    @JvmField var pagePrompt: ActionRouter? = null
    @JvmField var configInstance: ConfigInstance? = null
    @JvmField var application: Application? = null
    @JvmField var consentManager: ConsentManager? = null
    /**
     * lateinit: downloadListEditions reads it, and reading it before assignment throws, which that
     * method's catch turns into a failed callback.
     */
    lateinit var applicationGuid: String
    @JvmField var storedAppCode: String? = null
    @JvmField var retryCount: Int = 0

    /**
     * Applies one setting change. Exactly one branch runs, chosen in this order: a FLAG param,
     * FONT_SIZE, CUSTOM_ACTION_NAME, then the action name for fit-to-width and page mode. A null
     * params map returns before any write; otherwise both editors are committed at the end even
     * when nothing changed.
     */
    fun applySetting(action: Action) {
        try {
            if(action.params == null)
                return

            val prefs = ReaderPreferences.getUserPrefs()
            val editor = prefs.edit()
            val editorInternal = ReaderPreferences.getInternalPrefs().edit()

            if (action.params!!.containsKey(ActionParam.FLAG)) {
                // A non-String flag becomes null and nothing is applied, though the editors are
                // still committed.
                val flag: String? = action.params!![ActionParam.FLAG] as? String
                if (flag != null) {
                    when (flag) {
                        FLAGS_DOWNLOAD_WIFI_ONLY -> {
                            if (action.params!!.containsKey(ActionParam.VALUE)) {
                                // A missing or non-Boolean VALUE reads as false. The preference is
                                // written only when this differs from the reader's current
                                // wifi-only state, and the same value also sets preferCache on the
                                // config instance.
                                val forceCleanupUpdated: Boolean = action.params!![ActionParam.VALUE] as? Boolean ?: false
                                if (forceCleanupUpdated != readerManager?.isDownloadOnWifiOnly) {
                                    readerManager?.setDownloadOnWifiOnly(forceCleanupUpdated)
                                    configInstance?.preferCache = forceCleanupUpdated
                                    editor.putBoolean(KEY_ALLOW_DOWNLOAD_ON_CELLULAR, forceCleanupUpdated)
                                    // Crashlytics keys are set only when a FirebaseApp exists for
                                    // the context, since FirebaseCrashlytics.getInstance needs an
                                    // initialised Firebase app.
                                    if (readerManager?.applicationContext != null && !FirebaseApp.getApps(readerManager!!.applicationContext).isEmpty()) {
                                        FirebaseCrashlytics.getInstance().setCustomKey("allowDownloadsOnCellular", forceCleanupUpdated)
                                    }
                                    Log.d("SettingsMenu", "SdkManager updateSetting FLAGS_DOWNLOAD_WIFI_ONLY: received=$forceCleanupUpdated")
                                }
                            }
                        }
                        FLAGS_DEBUG_MODE -> {
                            // Writes the debugMode field as it already stands. setDebugMode
                            // assigns that field before it sends an UPDATE_SETTING action carrying
                            // this flag.
                            editor.putBoolean("isDebugMode", debugMode)
                        }
                        FLAGS_DOWNLOAD_LOW_RES -> {
                            if (action.params!!.containsKey(ActionParam.VALUE)) {
                                // The incoming VALUE is inverted: VALUE true gives useLowResImages
                                // false, and false gives true. This matches isToolbarItemSelected,
                                // which reports the item selected when low-res is off. A missing
                                // VALUE yields the inverse of the current field and so always
                                // toggles it.
                                val updatedUseLowResImages: Boolean = !(action.params!![ActionParam.VALUE] as? Boolean ?: useLowResImages)
                                if (updatedUseLowResImages != useLowResImages) {
                                    useLowResImages = updatedUseLowResImages
                                    editor.putBoolean(KEY_USE_LOW_RES_IMAGES, updatedUseLowResImages)
                                    if (readerManager?.applicationContext != null && !FirebaseApp.getApps(readerManager!!.applicationContext).isEmpty()) {
                                        FirebaseCrashlytics.getInstance().setCustomKey("useLowResImages", useLowResImages)
                                    }
                                }
                            }
                        }
                        FLAGS_DOWNLOADS_WHILE_READING -> {
                            if (action.params!!.containsKey(ActionParam.VALUE)) {
                                // Not inverted: a missing or non-Boolean VALUE keeps the current
                                // value, so nothing is written.
                                val updatedDownloadWhileReading: Boolean = action.params!![ActionParam.VALUE] as? Boolean ?: downloadWhileReading
                                if (updatedDownloadWhileReading != downloadWhileReading) {
                                    downloadWhileReading = updatedDownloadWhileReading
                                    editor.putBoolean(KEY_DOWNLOAD_WHILE_READING, updatedDownloadWhileReading)
                                    if (readerManager?.applicationContext != null && !FirebaseApp.getApps(readerManager!!.applicationContext).isEmpty()) {
                                        FirebaseCrashlytics.getInstance().setCustomKey("downloadWhileReading", downloadWhileReading)
                                    }
                                }
                            }
                        }
                        FLAGS_ENABLE_DOUBLE_TAP -> {
                            if (action.params!!.containsKey(ActionParam.VALUE)) {
                                var updatedEnableDoubleTap: Boolean? = action.params!![ActionParam.VALUE] as? Boolean
                                if (updatedEnableDoubleTap == null)
                                    updatedEnableDoubleTap = enableDoubleTapToZoom
                                if (updatedEnableDoubleTap != enableDoubleTapToZoom) {
                                    enableDoubleTapToZoom = updatedEnableDoubleTap
                                    editor.putBoolean(KEY_ENABLE_DOUBLE_TAP_TO_ZOOM, enableDoubleTapToZoom)
                                    if (readerManager?.applicationContext != null && !FirebaseApp.getApps(readerManager!!.applicationContext).isEmpty()) {
                                        FirebaseCrashlytics.getInstance().setCustomKey("enableDoubleTapToZoom", enableDoubleTapToZoom)
                                    }
                                }
                            }
                        }
                        FLAGS_PAGE_BROWSER_ON_LAUNCH -> {
                            if (action.params!!.containsKey(ActionParam.VALUE)) {
                                // A missing VALUE falls back to the config default from
                                // isPageBrowserOnLaunch, not to the current field, so it can still
                                // change the setting. It is stored in the internal preferences,
                                // unlike the flags above.
                                val updatedNewFlag: Boolean = action.params!![ActionParam.VALUE] as? Boolean ?: isPageBrowserOnLaunch()
                                if (updatedNewFlag != usePageBrowserOnLaunch) {
                                    usePageBrowserOnLaunch = updatedNewFlag
                                    editorInternal.putBoolean(KEY_USE_PAGE_BROWSER_ON_LAUNCH, usePageBrowserOnLaunch)
                                }
                            }
                        }
                        FLAGS_PREVIEW_MODE -> {
                            if (action.params!!.containsKey(ActionParam.VALUE)) {
                                // Inverted like the low-res flag: VALUE true means preview mode,
                                // so usePublishedEditions becomes false. A change reloads the
                                // config for the current app and restarts the app once the
                                // listener reports an update.
                                val updatedUsePublishedEditions: Boolean = !(action.params!![ActionParam.VALUE] as? Boolean ?: usePublishedEditions)
                                if (updatedUsePublishedEditions != usePublishedEditions) {
                                    usePublishedEditions = updatedUsePublishedEditions
                                    editor.putBoolean(KEY_USE_PREVIEW_MODE, updatedUsePublishedEditions)
                                    // Without an appGuid in the loaded config nothing is reloaded,
                                    // but the new value is still stored.
                                    val appGuid: String? = configModel?.app?.appGuid
                                    if (appGuid != null) {
                                        var additionalUrl: String? = null
                                        // When switching to preview mode the backup URL stays
                                        // null.
                                        if(usePublishedEditions) {
                                            //Use the account's published config as the backup url
                                            additionalUrl = application?.getString(R.string.urls_sdk_publishedConfig)
                                                    ?.replace("{{{accountGuid}}}",
                                                            application?.getString(R.string.accountGuid)
                                                                    ?: "")
                                        }
                                        // loadConfig returns false when there is no
                                        // ConfigInstance, and then the restart never happens.
                                        loadConfig(appGuid, null, additionalUrl, null, object: ConfigListener {
                                            override fun onConfigUpdated(configModel: ConfigModel?) {
                                                restartApp()
                                            }
                                        })
                                    }
                                }
                            }
                        }
                        FLAGS_FORCE_CLEANUP -> {
                            // Applied to the auto cleaner directly and not persisted here; a
                            // missing or non-Boolean VALUE leaves the cleaner unchanged.
                            val forceCleanup: Boolean? = action.params!![ActionParam.VALUE] as? Boolean
                            if (forceCleanup != null) {
                                readerManager?.autoCleaner?.setForceCleanup(forceCleanup)
                            }
                        }
                    }
                }
            } else if (action.params!!.containsKey(ActionParam.FONT_SIZE)) {
                // A null FONT_SIZE uses textSizeMedium, which maps to 1f, and textSizeSmall, for
                // example, stores 0.85f. A non-String value throws on the cast and goes to the
                // outer catch, so neither editor is committed.
                textSize = scaleForTextSize((action.params!![ActionParam.FONT_SIZE] ?: "textSizeMedium") as String)
                editor.putFloat("prefTextSize", textSize)
            } else if (action.params!!.containsKey(ActionParam.CUSTOM_ACTION_NAME)) {
                // Only the editionStorage custom action is handled. Its VALUE is a day count and
                // must be an Int; otherwise nothing happens.
                if (action.params!![ActionParam.CUSTOM_ACTION_NAME] == "editionStorage") {
                    val daysRetained = action.params!![ActionParam.VALUE] as? Int
                    if (daysRetained != null) {
                        // The dialog needs the reader's current activity; with none, the setting
                        // is dropped without notice.
                        readerManager?.activity?.let { activity ->
                            AlertDialog.Builder(activity).apply {
                                setTitle(R.string.dataManagement_warning_dialog_title)

                                // A negative count uses the donot message body; zero or more is
                                // formatted into the days body, so 7 fills its placeholder with 7.
                                setMessage(if(daysRetained < 0) {
                                    activity.resources.getString(R.string.dataManagement_warning_dialog_body_donot)
                                } else {
                                    activity.resources.getString(R.string.dataManagement_warning_dialog_body_days).format(daysRetained)
                                })

                                // The interval reaches the auto cleaner only on OK. No preference
                                // is written here, and the editors below are committed before the
                                // user answers, because show() does not wait.
                                setPositiveButton(android.R.string.ok) { _, _ ->
                                    readerManager?.autoCleaner?.setSelectedInterval(daysRetained)
                                }

                                setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                    dialog.dismiss()
                                }

                                show()
                            }
                        }
                    }
                }
            } else if (action.name == ActionName.UPDATED_FIT_TO_WIDTH) {

                // Falls back first to the reader's current fit-to-width state, then to the
                // config's broadsheet setting, then to true. Only the preference is written; the
                // reader's state is not changed here.
                val updateValue: Boolean
                updateValue = action.params?.get(ActionParam.FIT_TO_WIDTH) as? Boolean ?:
                    readerManager?.reader?.isFitToWidth ?:
                    readerManager?.configManager?.config?.reader?.settings?.broadsheet ?:
                    true

                editorInternal.putBoolean("useFitToWidth", updateValue)
            } else if (action.name == ActionName.TOGGLE_PAGE_MODE) {

                // Unlike fit-to-width, the first fallback inverts the current dual-page state, so
                // an action without VALUE stores the opposite of what is shown. Later fallbacks
                // are dpsOnLaunch, then false.
                val updateValue: Boolean
                updateValue = action.params?.get(ActionParam.VALUE) as? Boolean ?:
                        readerManager?.reader?.isDualPageSpread?.not() ?:
                        readerManager?.configManager?.config?.reader?.settings?.dpsOnLaunch ?:
                        false

                editorInternal.putBoolean("useDoublePageMode", updateValue)
            }

            // commit writes synchronously, and both editors are committed even if only one was
            // used.
            editor.commit()
            editorInternal.commit()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Turns debug mode on when the code equals the last 8 characters of the app GUID held by the
     * global SdkManagerInstance, which need not be this object. An empty code does nothing. A GUID
     * shorter than 8 characters makes substring throw, and that is reported.
     */
    fun unlockDeveloperMode(developerCode: String) {
        try {
            if (!TextUtils.isEmpty(developerCode)) {
                var currentString = SdkManagerInstance.sdkManager?.configModel?.app?.appGuid ?: ""
                var last8 = currentString.substring(currentString.length - 8)
                if (last8 == developerCode) {
                    Log.w("Taylor", "Access granted")
                    SdkManagerInstance.sdkManager?.setDebugMode(true)
                } else {
                    Log.w("Taylor", "Access denied!")
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * True only when connected and either wifi-only is off or the device is on wifi. For example,
     * connected over cellular with wifi-only on returns false. Any exception also gives false.
     */
    fun canDownloadNow(context: Context?): Boolean {
        try {
            val connected: Boolean = NetworkUtils.isConnected(context)
            if (!connected)
                return false

            val wifiOnly = isWifiOnlyDownload()
            val wifi = NetworkUtils.isOnWifi(context)
            return !wifiOnly || wifi
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            return false
        }
    }

    /**
     * Picks an image URL for an edition. Files are looked up under
     * filesDir/rootFolder/editionFolder/contentFolder of the published edition matching
     * applicationGuid, named by the cache manager's hash of each URL. When a file exists, its
     * remote URL is returned, not the file path. Without forceFull the thumbnail is tried first;
     * with it, the full image is. If neither is on disk, an https full URL is returned unchanged,
     * otherwise the placeholder URL. Exceptions yield null.
     */
    fun resolveLocalUrl(thumbnailUrl: String?, fullUrl: String?, forceFull: Boolean, applicationGuid: String?): String? {
        try {
            val edition: PublishedEdition? = publishedEditionsManager?.let {
                it.findPublishedEdition(applicationGuid ?: "", it.getPublishedEditions())
            }

            val basePath = Uri.parse(application?.filesDir?.absolutePath).buildUpon()
                    .appendPath(edition?.rootFolder)
                    .appendPath(edition?.editionFolder)
                    .appendPath(edition?.contentFolder)
                    .build()

            if (!forceFull) {
                // A null URL is hashed as an empty string.
                val thumbnailFile = basePath.buildUpon().appendPath(readerManager?.cacheManager?.getHashedName(if(thumbnailUrl == null) "" else thumbnailUrl)).build().toString()
                val thumbnailExists = File(thumbnailFile).exists()
                if (thumbnailExists)
                    return Uri.parse(thumbnailUrl).buildUpon().toString()

                val screenshotFile = basePath.buildUpon().appendPath(readerManager?.cacheManager?.getHashedName(if (fullUrl == null) "" else fullUrl)).build().toString()
                val screenshotExists = File(screenshotFile).exists()
                if (screenshotExists)
                    return Uri.parse(fullUrl).buildUpon().toString()

                // A full URL that is not cached and not https falls through to the placeholder.
                if (fullUrl?.startsWith("https") == true)
                    return fullUrl

                return getPlaceholderImageUrl()
            } else {
                val screenshotFile = basePath.buildUpon().appendPath(readerManager?.cacheManager?.getHashedName(if (fullUrl == null) "" else fullUrl)).build().toString()
                val screenshotExists = File(screenshotFile).exists()
                if (screenshotExists)
                    return Uri.parse(fullUrl).buildUpon().toString()

                val thumbnailFile = basePath.buildUpon().appendPath(readerManager?.cacheManager?.getHashedName(if(thumbnailUrl == null) "" else thumbnailUrl)).build().toString()
                val thumbnailExists = File(thumbnailFile).exists()
                if (thumbnailExists)
                    return Uri.parse(thumbnailUrl).buildUpon().toString()

                if (fullUrl?.startsWith("https") == true)
                    return fullUrl

                return getPlaceholderImageUrl()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return null
    }

    /**
     * Deletes all template-type editions through the content manager and forwards the outcome to
     * the callback via DeleteEverythingListener. Without a reader or content manager the callback
     * is never invoked.
     */
    fun deleteAllEditions(activity: AppCompatActivity?, callback: Listeners.CompleteFailedListener?) {
        try {
            var options: ContentOptions = ContentOptions()
            options.pageType = "template"

            readerManager?.contentManager?.deleteAllEditions(DeleteEverythingListener(activity, callback, this), options)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Requests the edition list feed. It returns true once the request is handed to the content
     * manager, not when the request succeeds; results reach the callback through
     * DownloadListEditionsListener. It returns false without calling the callback when the URL
     * resource or the config cache key is missing.
     */
    fun downloadListEditions(callback: ListEditionsListener?): Boolean {
        try {
            val feedUrl: String? = readerManager?.applicationContext?.getString(R.string.urls_sdk_listEditions)
            if (feedUrl == null)
                return false
            val cacheBuster = configInstance?.cacheKey?.key
            if(cacheBuster == null)
                return false

            // Fills the URL template with the publication GUID, the config cache key as cache
            // buster, the first archive's editionCount and a fixed platformId of 2. With null
            // archives the editionCount text becomes null; an empty archive list throws and fails
            // the callback in the catch.
            val feedUrlReplaced: String = feedUrl
                    .replace("{{{publicationGuid}}}", applicationGuid)
                    .replace("{{{cacheBuster}}}", cacheBuster)
                    .replace("{{{editionCount}}}", configModel?.archives?.let { (it[0] as Archive?)?.editionCount }.toString())
                    .replace("{{{platformId}}}", "2")

            val options = ContentOptions()
            // Offline requests read only from the cache; online ones prefer the network.
            options.cacheStrategy = if(NetworkUtils.isConnected(application)) "prefer_network" else "cache_only"
            readerManager?.contentManager?.getFeed(feedUrlReplaced, options, DownloadListEditionsListener(callback, this))
            return true
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            // The error is both reported and passed to the callback, and false is returned.
            callback?.failed(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            return false
        }
    }

    /**
     * Treats pubDate as epoch milliseconds. It returns null when displayDateFormat is unset or
     * formatting fails.
     */
    fun formatTimeMillis(pubDate: Long): String? {
        try {
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = pubDate
            return displayDateFormat?.format(calendar.time)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return null
    }

    /**
     * Parses pubDate with sourceDateFormat when set, an ISO-8601 UTC pattern and the
     * ps_dateFormat_editionDate_second resource pattern, then renders the result with
     * displayDateFormat. A parse result of -1, a missing display format or any exception returns
     * the input unchanged, null or empty included.
     */
    fun formatDateString(pubDate: String?): String? {
        try {
            if (pubDate != null && !TextUtils.isEmpty(pubDate)) {
                // The quoted Z is matched as a literal character, so the time zone is set to GMT
                // explicitly.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                // A null pattern, as when the context is missing, makes this constructor throw,
                // which ends in the catch and returns the input.
                val formatter: SimpleDateFormat = SimpleDateFormat(readerManager?.applicationContext?.getString(R.string.ps_dateFormat_editionDate_second), Locale.getDefault())
                // filterNotNull drops sourceDateFormat when it is unset before the formatters are
                // spread into the varargs call.
                val parsedDate = PSUtils.tryParseDateWithFormatters(pubDate, *arrayOf(sourceDateFormat, sdf, formatter).filterNotNull().toTypedArray())
                if (parsedDate != -1L) {
                    displayDateFormat?.let { return it.format(Date(parsedDate)) }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return pubDate
    }

    /**
     * Converts pubDate to the timestampDateFormat form. An all-digit string is taken as epoch
     * seconds, so 1500 becomes 1,500,000 ms; any other string is parsed with sourceDateFormat. The
     * input is returned when a formatter is missing, parsing fails, or the string is null or
     * empty.
     */
    fun reformatDate(pubDate: String?): String? {
        try {
            if (pubDate != null && !TextUtils.isEmpty(pubDate)) {
                if (TextUtils.isDigitsOnly(pubDate)) {
                    try {
                        val calendar: Calendar = Calendar.getInstance()
                        // A digit string too long for a Long throws NumberFormatException, which
                        // this ParseException catch does not take; the outer catch reports it and
                        // the input is returned. Values above Long.MAX_VALUE / 1000 overflow
                        // silently in the multiplication.
                        calendar.timeInMillis = pubDate.toLong() * 1000
                        timestampDateFormat?.let { return it.format(Date.from(calendar.toInstant())) }
                    } catch (e: ParseException) {
                        //Do nothing
                    }
                } else {
                    val sourceFormat = sourceDateFormat
                    if (sourceFormat != null) {
                        try {
                            val date = sourceFormat.parse(pubDate)
                            if (date != null) {
                                timestampDateFormat?.let { return it.format(date) }
                            }
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return pubDate
    }

    /**
     * Chooses a title for the edition. When the header has alternative configs, the key is the
     * lowercased weekday of epochPubDate in the device time zone, so a Monday gives monday.
     * Otherwise every archive item whose editionGuid equals the edition's applicationGuid is
     * scanned, and the last non-empty editionTitle wins. An empty result falls back to the
     * header's defaultTitle; after an exception the title found so far is returned.
     */
    fun getEditionTitle(edition: TemplateEdition?): String? {
        var title: String? = null
        try {
            if (configModel?.header != null && configModel?.header?.alternative != null) {
                val dayOfWeek = edition?.epochPubDate?.let {
                    val calendar: Calendar = Calendar.getInstance()
                    // epochPubDate is read as milliseconds.
                    calendar.timeInMillis = it.toLong()
                    when (calendar.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.SUNDAY -> "Sunday"
                        Calendar.MONDAY -> "Monday"
                        Calendar.TUESDAY -> "Tuesday"
                        Calendar.WEDNESDAY -> "Wednesday"
                        Calendar.THURSDAY -> "Thursday"
                        Calendar.FRIDAY -> "Friday"
                        Calendar.SATURDAY -> "Saturday"
                        else -> ""
                    }
                }
                // With a null edition or epochPubDate there is no weekday, the title stays null
                // and defaultTitle is used.
                title = if (dayOfWeek != null)
                    configModel?.header?.alternative?.alternativeConfigs?.get(dayOfWeek.lowercase(Locale.ROOT))?.let { it.title.toString() }
                else
                    null
            } else if (configModel?.archives != null &&  configModel?.archives!!.isNotEmpty()) {
                for (archive: Archive? in configModel?.archives!!) {
                    if (archive?.editions != null  && archive.editions!!.isNotEmpty()) {
                        for (item: Item? in archive.editions!!) {
                            if (item?.editionGuid == edition?.applicationGuid) {
                                if (item?.editionTitle != null && item.editionTitle!!.isNotEmpty())
                                    title = item.editionTitle.toString()
                            }
                        }
                    }
                }
            }

            return if (TextUtils.isEmpty(title))
                configModel?.header?.defaultTitle
            else
                title
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return title
    }

    fun getConfigModel(): ConfigModel? {
        return configModel
    }

    /**
     * Null when there is no config or no editionRules. resolveLocalUrl and applyConfigModel use it
     * as the last-resort image.
     */
    fun getPlaceholderImageUrl(): String? {
        return configModel?.editionRules?.placeholderImage
    }

    fun getReaderManager(): IReaderManager? {
        return readerManager
    }

    /**
     * Config default for opening the page browser at launch; false when any link in the chain is
     * missing. It is the fallback both for the stored preference and in applySetting.
     */
    fun isPageBrowserOnLaunch(): Boolean {
        return readerManager?.configManager?.config?.reader?.settings?.pageBrowserOnLaunch
                ?: false
    }

    /**
     * Returns an SdkReaderManager for the application; open so a subclass can return another
     * ReaderManager.
     */
    open fun createReaderManager(application: Application): ReaderManager? {
        return SdkReaderManager(application)
    }

    /**
     * Reports whether a settings toolbar item should appear selected by checking its state action
     * args in this order: FONT_SIZE, FLAG, CUSTOM_ACTION_NAME, CUSTOM_VIEW. Any other item, an
     * unknown flag or an exception gives false.
     */
    fun isToolbarItemSelected(item: IConfigItem?): Boolean {
        try {
            if (item is ToolbarItem && item.state != null && item.state?.action?.args != null) {
                if (item.state?.action?.args!!.containsKey("FONT_SIZE")) {
                    // Selected when the item's size maps to the current textSize; for example,
                    // textSizeLarge is selected while textSize is 1.5f.
                    return (scaleForTextSize((item.state?.action?.args!!["FONT_SIZE"] ?: "textSizeMedium") as String) == textSize)
                } else if (item.state?.action?.args!!.containsKey("FLAG")) {
                    val value = item.state?.action?.args!!["FLAG"] as String
                    when (value) {
                        FLAGS_DOWNLOAD_LOW_RES -> {
                            // The low-res and preview-mode items report the inverse of their
                            // fields, matching the inverted VALUE that applySetting receives for
                            // them.
                            return !useLowResImages
                        }
                        FLAGS_DOWNLOAD_WIFI_ONLY -> {
                            return readerManager?.isDownloadOnWifiOnly ?: false
                        }
                        FLAGS_PREVIEW_MODE -> {
                            return !usePublishedEditions
                        }
                        FLAGS_PAGE_BROWSER_ON_LAUNCH -> {
                            return usePageBrowserOnLaunch
                        }
                        FLAGS_DOWNLOADS_WHILE_READING -> {
                            return downloadWhileReading
                        }
                        FLAGS_ENABLE_DOUBLE_TAP -> {
                            return enableDoubleTapToZoom
                        }
                        FLAGS_FORCE_CLEANUP -> {
                            return readerManager?.autoCleaner?.isForceCleanup == true
                        }
                        else -> {
                        }
                    }
                } else if (item.state?.action?.args!!.containsKey("CUSTOM_ACTION_NAME")) {
                    if(item.state?.action?.args!!["CUSTOM_ACTION_NAME"] == "editionStorage") {
                        // -2 marks a missing or non-Int VALUE and is never selected. Any value
                        // above it, -1 included, is compared with the auto cleaner's interval.
                        val selectedDays = (item.state?.action?.args!!["VALUE"] as? Int) ?: -2
                        if(selectedDays > -2) {
                            return readerManager?.autoCleaner?.selectedInterval == selectedDays
                        }

                        return false
                    }
                } else if (item.state?.action?.args!!.containsKey("CUSTOM_VIEW")) {
                    if (item.state?.action?.args!!["CUSTOM_VIEW"] == ActionName.TOGGLE_FIT_TO_WIDTH.configName) {
                        // Reads the internal preferences that applySetting writes, with the same
                        // config defaults it uses, so the reader's live state is not consulted.
                        return ReaderPreferences.getInternalPrefs().getBoolean("useFitToWidth",
                            readerManager?.configManager?.config?.reader?.settings?.broadsheet ?: true)
                    } else if (item.state?.action?.args!!["CUSTOM_VIEW"] == ActionName.TOGGLE_PAGE_MODE.configName) {
                        return ReaderPreferences.getInternalPrefs().getBoolean("useDoublePageMode",
                            readerManager?.configManager?.config?.reader?.settings?.dpsOnLaunch ?: false)
                    }
                }
            }

            return false
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return false
    }

    /**
     * Every item is enabled except the low-res flag item while a published-edition download is in
     * progress. Font-size items, items without state and exceptions all end up returning true.
     */
    fun isToolbarItemEnabled(item: IConfigItem?): Boolean {
        try {
            if (item is ToolbarItem && item.state != null && item.state?.action?.args != null && !item.state?.action?.args!!.containsKey("FONT_SIZE")) {
                if (item.state?.action?.args!!.containsKey("FLAG")) {
                    when (item.state?.action?.args!!["FLAG"] as String) {
                        FLAGS_DOWNLOAD_LOW_RES -> {
                            return publishedDownloadManager?.isDownloading != true
                        }
                        FLAGS_DOWNLOAD_WIFI_ONLY -> {
                            return true
                        }
                        FLAGS_PREVIEW_MODE -> {
                            return true
                        }
                        FLAGS_PAGE_BROWSER_ON_LAUNCH -> {
                            return true
                        }
                        FLAGS_DOWNLOADS_WHILE_READING -> {
                            return true
                        }
                        FLAGS_ENABLE_DOUBLE_TAP -> {
                            return true
                        }
                        FLAGS_FORCE_CLEANUP -> {
                            return true
                        }
                        else -> {
                            return true
                        }
                    }
                } else if (item.state?.action?.args!!.containsKey("CUSTOM_ACTION_NAME")) {
                    return true
                } else if (item.state?.action?.args!!.containsKey("CUSTOM_VIEW")) {
                    if (item.state?.action?.args!!["CUSTOM_VIEW"] == ActionName.TOGGLE_FIT_TO_WIDTH.configName) {
                        return true
                    } else if (item.state?.action?.args!!["CUSTOM_VIEW"] == ActionName.TOGGLE_PAGE_MODE.configName) {
                        return true
                    }
                } else {
                    return true
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return true
    }

    /**
     * Restarts by sending a RESTART action through the action manager; nothing happens without a
     * reader manager.
     */
    fun restartApp() {
        try {
            readerManager?.actionManager
                    ?.notify(Action(ActionName.RESTART, javaClass.simpleName))
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Adapts a content-list listener to CompleteFailedListener. Both content and download events
     * call complete, so the callback runs more than once if both fire; failures call failed.
     */
    internal inner class DeleteEverythingListener(internal var activity: AppCompatActivity?, internal var callback: Listeners.CompleteFailedListener?, internal var sdkManager: SdkManager) : IContentManager.IContentListListener {

        override fun content(file: File?, uri: Uri?) {
            callback?.complete()
        }

        override fun download(uri: Uri?, percent: Int, isComplete: Boolean) {
            callback?.complete()
        }

        override fun failed(e: Exception?) {
            callback?.failed()
        }
    }

    /**
     * A non-cancelable confirmation: OK turns debug mode off through setDebugMode, and Cancel
     * leaves it on.
     */
    fun showDisableDeveloperDialog(context: Context) {
        try {
            var dialog = AlertDialog.Builder(context)
            dialog.setTitle(R.string.developer_dialog_title_disable)
            dialog.setMessage(R.string.developer_dialog_desc_disable)
            dialog.setCancelable(false)

            dialog.setPositiveButton(android.R.string.ok) { _, _ -> setDebugMode(false) }
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Loads the config for an app short code. Online, the cache key is the current time. Offline,
     * the last stored key is reused, so the URL comes out the same as before, or the current time
     * is used when none is stored. The key is stored either way. A valid URL switches to preview
     * mode before loadConfig runs, with the short-code config URL as backup and
     * ReloadAppCodeCallback plus a failure callback attached.
     */
    fun reloadViaAppCode(appShortCode: String?) {
        try {
            if (!TextUtils.isEmpty(appShortCode)) {
                val prefs = ReaderPreferences.getUserPrefs()

                val cacheKey = if(NetworkUtils.isConnected(ReaderManagerInstance.getInstance().applicationContext))
                    System.currentTimeMillis()
                else
                    prefs.getLong("appCodeCacheKey", System.currentTimeMillis())

                prefs.edit().putLong("appCodeCacheKey", cacheKey).commit()

                if (appShortCode != null) {
                    val url: String? = application?.getString(R.string.urls_sdk_appShortCode_cacheKey)
                            ?.replace("{{{appShortCode}}}", appShortCode)
                            ?.replace("{{{timeStamp}}}", "$cacheKey")
                    val config: String?
                    config = application?.getString(R.string.urls_sdk_appShortCode_config)?.replace("{{{appShortCode}}}", appShortCode)

                    if (!TextUtils.isEmpty(url) && PSUtils.isValidUrl(url)) {
                        // Set in memory only; applyConfigModel later rereads usePublishedEditions
                        // from preferences.
                        usePublishedEditions = false
                        loadConfig(configModel?.applicationGuid ?: "", url, config, ReloadAppCodeCallback(),
                        ReloadAppCodeFailedCallback(this@SdkManager))
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Asks for a developer code in a non-cancelable dialog and passes the typed text to
     * unlockDeveloperMode on OK.
     */
    fun showDeveloperDialog(context: Context) {
        try {
            val input = EditText(context)
            input.setHint(R.string.developer_dialog_hint)

            val dialog = AlertDialog.Builder(context)
            dialog.setTitle(R.string.developer_dialog_title)
            dialog.setMessage(R.string.developer_dialog_desc)
            dialog.setCancelable(false)

            dialog.setView(input)
                    .setPositiveButton(android.R.string.ok) { _, _ -> unlockDeveloperMode(input.text.toString()) }
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }
    }

    /**
     * Installs a newly loaded config and brings the manager's state in line with it. Each step has
     * its own try, so a failure is reported without skipping later steps. The order is defaults,
     * parser, tracking, placeholder, consent reset, stored settings, styling, listener.
     */
    fun applyConfigModel(configModel: ConfigModel?, listener: ConfigListener?) {
        this.configModel = configModel
        //Save the config model
        if (configModel != null) {
            try {
                //Add missing default style and menu items
                updateConfigModelWithDefaults(configModel)
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            }
        }

        // The parser is chosen from usePublishedEditions as it stands on entry, before the stored
        // settings below reload that field. It reads editionRules from the reader's config
        // manager, not from the configModel argument.
        try {//Pick the template parser for published or preview editions
            var parserManager = readerManager?.parserManager
            if (readerManager != null) {
                if (usePublishedEditions) {
                    parserManager?.setTemplateEditionParser(PublishedEditionParser(readerManager!!.configManager.config.editionRules))
                } else {
                    parserManager?.setTemplateEditionParser(TemplateEditionParser(readerManager!!.configManager.config.editionRules))
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        try {
            val sdkTrackingManager: ISdkTrackingManager? = readerManager?.trackingManager as? ISdkTrackingManager
            if (sdkTrackingManager != null) {
                // Tracking starts only when the config has an app section and the tracking manager
                // is an ISdkTrackingManager.
                if (configModel?.app != null) {
                    sdkTrackingManager.configure(configModel.app!!.trackingId, configModel.app!!.trackingConfig)
                    sdkTrackingManager.start()
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        //Apply default placeholder image
        try {
            val placeholderUrl: String? = getPlaceholderImageUrl()
            // The placeholder is cached at filesDir/placeholder/ followed by the appGuid. Without
            // an appGuid or a placeholder URL nothing is cached.
            val defaultPlaceholderUsed = configModel?.app?.appGuid != null
            val placeholderPath: String? =
                    if (defaultPlaceholderUsed)
                        Uri.parse(application?.filesDir?.absolutePath).buildUpon().appendPath("placeholder")
                                .appendPath(configModel!!.app!!.appGuid!!).build().toString()
                    else
                        null

            if (!TextUtils.isEmpty(placeholderUrl) && !TextUtils.isEmpty(placeholderPath)) {
                //Cache the placeholder image
                val imageOptions = ImageOptions()
                imageOptions.requestedPath = placeholderPath
                imageOptions.placeholderUrl = placeholderUrl
                imageOptions.useMemCache = true

                readerManager?.imageManager?.setPlaceholderUrl(placeholderUrl)
                // The image manager gets the URL first, then loads the image into the requested
                // path with memory caching; CachePlaceholderCallback receives the result.
                readerManager?.imageManager?.loadPlaceholder(imageOptions, CachePlaceholderCallback(this, placeholderUrl!!))
            }
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        //Clear the consent manager's cached state
        try {
            if(consentManager != null)
                consentManager!!.cachedConsent = null
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        //Load the stored settings
        try {
            val prefs = ReaderPreferences.getUserPrefs()
            // First-run defaults: textSize 1, published editions on, debug off, wifi-only off,
            // double tap off and download while reading off.
            textSize = prefs.getFloat("prefTextSize", 1.0f)
            usePublishedEditions = prefs.getBoolean(KEY_USE_PREVIEW_MODE, true)
            debugMode = prefs.getBoolean("isDebugMode", false)
            // The stored value goes straight into the wifi-only setter, matching how applySetting
            // writes this key.
            readerManager?.setDownloadOnWifiOnly(prefs.getBoolean(KEY_ALLOW_DOWNLOAD_ON_CELLULAR, false))

            var defaultLowResValue: Boolean = false
            try {
                //Default to low-res images when the heap limit is below 8 GB
                defaultLowResValue = (Runtime.getRuntime().maxMemory() / 1024 / 1024) < 8192
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            }
            useLowResImages = prefs.getBoolean(KEY_USE_LOW_RES_IMAGES, defaultLowResValue)
            enableDoubleTapToZoom = prefs.getBoolean(KEY_ENABLE_DOUBLE_TAP_TO_ZOOM, false)
            downloadWhileReading = prefs.getBoolean(KEY_DOWNLOAD_WHILE_READING, false)
            promptDownloadWhileReading = prefs.getBoolean(KEY_PROMPT_DOWNLOAD_WHILE_READING, false)
            usePageBrowserOnLaunch = ReaderPreferences.getInternalPrefs()
                    .getBoolean(KEY_USE_PAGE_BROWSER_ON_LAUNCH, isPageBrowserOnLaunch())

            // Mirrors the loaded settings into Crashlytics custom keys when Firebase is
            // initialised, as applySetting does on each change.
            if (readerManager?.applicationContext != null && !FirebaseApp.getApps(readerManager!!.applicationContext).isEmpty()) {
                FirebaseCrashlytics.getInstance().setCustomKey("allowDownloadsOnCellular", readerManager?.isDownloadOnWifiOnly ?: false)
                FirebaseCrashlytics.getInstance().setCustomKey("useLowResImages", useLowResImages)
                FirebaseCrashlytics.getInstance().setCustomKey("enableDoubleTapToZoom", enableDoubleTapToZoom)
                FirebaseCrashlytics.getInstance().setCustomKey("downloadWhileReading", downloadWhileReading)
                FirebaseCrashlytics.getInstance().setCustomKey("promptDownloadWhileReading", promptDownloadWhileReading)
                FirebaseCrashlytics.getInstance().setCustomKey("usePageBrowserOnLaunch", usePageBrowserOnLaunch)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        // Runs outside any try, so an exception here reaches the caller and the listener below is
        // not notified.
        readerManager?.stylingManager?.postInitSetup()

        //Notify listener if available
        if (listener != null) {
            try {
                // The listener receives the stored model, which may be null.
                listener.onConfigUpdated(this.configModel)
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
            }
        }

    }

    /**
     * The field is assigned before the UPDATE_SETTING action is sent, and applySetting's debug
     * branch persists whatever the field holds.
     */
    fun setDebugMode(enabled: Boolean) {
        debugMode = enabled
        try {
            val action = Action(ActionName.UPDATE_SETTING, javaClass.simpleName)
            action.addParam(ActionParam.FLAG, FLAGS_DEBUG_MODE)
            readerManager?.actionManager?.notify(action)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

    }

    fun isWifiOnlyDownload(): Boolean {
        return readerManager?.isDownloadOnWifiOnly == true
    }

    /**
     * An edition listed in the lowResEditions preferences counts as low-res whatever its stored
     * value, because only the key's presence is checked. Otherwise the global useLowResImages
     * applies.
     */
    fun isLowResEdition(description: String?): Boolean {
        try {
            val resPrefs = application?.getSharedPreferences("lowResEditions", Context.MODE_PRIVATE)
            if (resPrefs != null && resPrefs.contains(description)) {
                return true
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

        return useLowResImages
    }

    /**
     * Works on the first settings group only. Developer items are removed through the builder
     * first; in debug mode one is then added at the end, with the list size as its position.
     */
    fun addDeveloperMenu(settings: Settings?) {
        try {
            //Refresh the developer menu item, adding it when debug mode is on
            if (settings != null) {
                val homeMenuItems = settings.groups?.get(0)?.items
                if (homeMenuItems != null) {
                    val developerMenuBuilder: DeveloperMenuBuilder = DeveloperMenuBuilder()
                    developerMenuBuilder.removeDeveloperItems(homeMenuItems)
                    if(debugMode) {
                        val item = developerMenuBuilder.createDeveloperItem(homeMenuItems.size)
                        if(item != null)
                            homeMenuItems.add(item)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, e))
        }

    }

    /**
     * Fills in what the downloaded config lacks: an app style, extra items in the second settings
     * group and a toolbar config copied from defaultConfig. It changes configModel in place. The
     * item lookups cast every entry to ToolbarItem, so any other item type throws, and
     * applyConfigModel reports that.
     */
    private fun updateConfigModelWithDefaults(configModel: ConfigModel) {
        //Add default style if missing
        if ((configModel.appStyle) == null) {
            var application = readerManager?.applicationContext
            // Without a context no style is built and appStyle stays null.
            var templateBuilder = if(application != null) DefaultStyleBuilder().apply { this.application = application } else null
            configModel.appStyle = templateBuilder?.createAppStyle()
        }
        if((configModel.settings) != null) {
            var settingsMenuItems: MutableList<ItemGroup> = configModel.settings!!.groups ?: mutableListOf()
            // Extra items go only into the second group (index 1), and only when subscriptions are
            // configured. With fewer than two groups nothing is inserted, the privacy policy
            // included.
            if(configModel.subscriptions != null && settingsMenuItems.size > 1) {
                //Insert any subscription specialised items if configured
                var subscribeButton: ToolbarItem? = settingsMenuItems[1]?.items?.find { (it as ToolbarItem).name == "Subscribe" } as ToolbarItem?
                if(subscribeButton == null && (readerManager?.applicationContext?.resources?.getBoolean(R.bool.menu_insertSubscribeButton) == true)) {
                    var builder = readerManager?.applicationContext?.let { SubscriptionsMenuBuilder(it) }
                    if (builder != null) {
                        builder.createSubscribeItem(settingsMenuItems[1]?.items?.size ?: 0)?.let { settingsMenuItems[1]?.items?.add(it) }
                        builder.createRestoreItem(settingsMenuItems[1]?.items?.size ?: 0)?.let { settingsMenuItems[1]?.items?.add(it) }
                    }
                }

                var registerAccountButton: ToolbarItem? = settingsMenuItems[1]?.items?.find { (it as ToolbarItem).name == "registerAccount" } as ToolbarItem?
                var loginAccountButton: ToolbarItem? = settingsMenuItems[1]?.items?.find { (it as ToolbarItem).name == "login" } as ToolbarItem?
                if (readerManager?.applicationContext?.resources?.getBoolean(R.bool.menu_insertAccountDeletion) == true) {
                    // The account deletion item is added when a login item exists but no
                    // registerAccount item does.
                    if (registerAccountButton == null && loginAccountButton != null) {
                        var builder = readerManager?.applicationContext?.let { RegistrationMenuBuilder(it) }
                        if (builder != null) {
                            builder.createAccountDeletionItem(settingsMenuItems[1]?.items?.size ?: 0)?.let { settingsMenuItems[1]?.items?.add(it) }
                        }
                    }
                }

                //Insert privacy policy if available
                val privacy = configModel.subscriptions?.privacy
                if (privacy != null) {
                    if (readerManager?.applicationContext?.resources?.getBoolean(R.bool.menu_insertPrivacyPolicy) == true) {
                        var builder = readerManager?.applicationContext?.let { PrivacyPolicyMenuBuilder(it) }
                        if (builder != null) {
                            builder.createPrivacyPolicyItem(settingsMenuItems[1]?.items?.size ?: 0, privacy.label, privacy.url)?.let { settingsMenuItems[1]?.items?.add(it) }
                        }
                    }
                }
            }
        }

        //Copy the default toolbar config if none is set
        if ((configModel.toolbar?.config) == null && configModel.toolbar?.defaultConfig != null) {
            //Parse dynamically defined toolbar menu items
            val builder = Gson().newBuilder()
            builder.serializeSpecialFloatingPointValues()
            val gson = builder.create()
            // The JSON round trip makes config a separate copy, so changes to it do not reach
            // defaultConfig. serializeSpecialFloatingPointValues lets NaN and infinite floats pass
            // serialization instead of failing.
            configModel.toolbar?.config = gson.fromJson(gson.toJson(configModel.toolbar?.defaultConfig, ToolbarConfig::class.java), ToolbarConfig::class.java)

            // Items are copied into a new list and sorted by order, so orders 3, 1, 2 become 1, 2,
            // 3. sortBy is stable, so items with equal order keep their config order.
            var homeMenuItems: MutableList<IConfigItem>? = configModel.toolbar?.config?.menuItems?.let { ArrayList(it) }
            homeMenuItems?.sortBy { it.order }
            configModel.toolbar?.config?.menuItems = homeMenuItems
        }
    }

    /**
     * Starts a config download through ConfigInstance and returns its result; false when there is
     * no ConfigInstance or the call throws. The caller's listener is wrapped in
     * UpdateConfigInternalListener, and url may be null, with backupUrl and applicationGuid handed
     * to UpdateConfigCallback.
     */
    fun loadConfig(applicationGuid: String, url: String?, backupUrl: String?, reloadCallback: ReloadAppCodeCallback?, callback: ConfigListener?): Boolean {
        val instance = configInstance ?: return false

        val internalListener = UpdateConfigInternalListener(this, callback)
        return try {
            instance.downloadConfigCacheKey(url, applicationGuid,
                    UpdateConfigCallback(reloadCallback, instance, backupUrl, applicationGuid, internalListener))
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, instance.javaClass.simpleName, e))
            // Calls with a reload callback also print the stack trace.
            if (reloadCallback != null) {
                ContentException(ContentException.Reason.EXCEPTION, "ConfigInstance", e).printStackTrace()
            }
            false
        }
    }

    companion object {

        @JvmStatic
        fun scaleForTextSize(textSize: String) : Float {
            return when(textSize) {
                "textSizeSmall" -> {
                    0.85f
                }
                "textSizeLarge" -> {
                    1.5f
                }
                "textSizeXLarge" -> {
                    2f
                }
                else -> {
                    1f
                }
            }
        }

        /**
         * Preference names. KEY_USE_PAGE_BROWSER_ON_LAUNCH is kept in the internal preferences and
         * the rest in the user preferences.
         */
        const val KEY_USE_PREVIEW_MODE: String = "usePreviewMode"
        const val KEY_USE_LOW_RES_IMAGES: String = "useLowResImages"
        const val KEY_ENABLE_DOUBLE_TAP_TO_ZOOM: String = "enableDoubleTapToZoom"
        const val KEY_ALLOW_DOWNLOAD_ON_CELLULAR: String = "allowDownloadsOnCellular"
        const val KEY_DOWNLOAD_WHILE_READING: String = "downloadWhileReading"
        const val KEY_PROMPT_DOWNLOAD_WHILE_READING: String = "promptDownloadWhileReading"
        const val KEY_USE_PAGE_BROWSER_ON_LAUNCH: String = "usePageBrowserOnLaunch"

        /**
         * Flag values matched against FLAG params in applySetting and against the FLAG arg of
         * toolbar items. FLAGS_DOWNLOADS_WHILE_READING has the same text as
         * KEY_DOWNLOAD_WHILE_READING.
         */
        const val FLAGS_DOWNLOAD_WIFI_ONLY: String = "downloadOnWifiOnly"
        const val FLAGS_DOWNLOAD_LOW_RES: String = "downloadLowResImages"
        const val FLAGS_PAGE_BROWSER_ON_LAUNCH: String = "setPageBrowserOnLaunch"
        const val FLAGS_DOWNLOADS_WHILE_READING: String = "downloadWhileReading"
        const val FLAGS_FORCE_CLEANUP: String = "forceCleanup"
        const val FLAGS_ENABLE_DOUBLE_TAP: String = "enableDoubleTap"
        const val FLAGS_PREVIEW_MODE: String = "usePublishedEditions"
        const val FLAGS_DEBUG_MODE: String = "debug"
    }
}
