/*
 * Bootstraps the whole app process and holds the shared services the rest of the app reaches
 * through it. onCreate loads the three config types, then builds the disk image cache, request
 * queue and image loader, then the sync adapter, content manager and app controller. After that it
 * seeds section preferences and sets up analytics, paywall, ads and push handling. A process
 * lifecycle observer clears configLoaded on pause and reloads config on resume, while
 * LatAppStateListener reschedules syncing on each background or foreground switch.
 * updateSyncSchedule derives the periodic sync interval from preferences and connectivity, and the
 * syncer and sync settings are created lazily and cached.
 */
package com.dorbeza

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import tracking.ActivityTracker
import com.amazon.device.ads.AdRegistration
import com.config.AppConfig
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorbeza.activities.LatArticlesActivity
import com.dorbeza.activities.LatGalleryActivity
import com.dorbeza.content.LatArticleFactory
import com.dorbeza.content.LatConfigManager
import com.dorbeza.content.LatContentManager
import com.dorbeza.content.LatMenuFactory
import com.dorbeza.content.LatPageFactory
import com.dorbeza.content.LatSyncer
import com.dorbeza.migration.FavoritesMigrator
import com.dorbeza.migration.UserMigrator
import com.dorbeza.paywall.network.LATAPIManager
import com.main.paywall.PaywallHelper
import com.main.paywall.ui.BillingBaseActivity
import com.main.paywall.util.NavigaHelper
import com.velsarix.android.AppLog
import com.velsarix.android.EventHandlerCallback
import com.velsarix.android.PushConfig
import com.velsarix.android.PushSDK
import com.velsarix.android.TransformerCallback
import com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks
import com.velsarix.android.models.NotificationInternals
import com.velsarix.android.models.PNNotification
import com.velsarix.android.models.PNNotificationInteraction
import com.selrator.BaseApplication
import com.selrator.IMainApp
import com.selrator.MainAppController
import com.selrator.articles.ArticlesActivity
import com.selrator.cache.DbCacheManager
import com.selrator.config.IConfigManager
import com.selrator.config.SyncConfig
import com.selrator.content.ContentManager
import com.selrator.content.SettingsBasedContentManagerEnvironment
import com.selrator.network.DefaultImageResizerConfig
import com.selrator.network.ImageResizerProxy
import com.selrator.notifications.AlertsManager
import com.selrator.settings.UserPreferencesObserver
import com.selrator.sync.OfflineModeSyncSettings
import com.selrator.sync.SyncSettings
import com.selrator.sync.Syncer
import com.selrator.sync.SyncerProvider
import com.selrator.sync.syncadapter.SyncAdapterManager
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.ixtania.android_google_analytics.GAAnalytics
import com.ixtania.pushnotifications.PushAlertsStorage
import com.ixtania.pushnotifications.PushNotificationFactory
import com.ixtania.pushnotifications.PushNotificationService
import com.evrerel.android.commons.config.ConfigManager
import com.evrerel.android.commons.config.Constants
import com.evrerel.android.commons.util.DeviceUtils
import com.evrerel.android.commons.util.ReachabilityUtil
import com.evrerel.flagship.content.notifications.NotificationData
import com.evrerel.flagship.content.notifications.NotificationModel
import com.evrerel.flagship.features.notification.NotificationsUtils
import com.evrerel.flagship.features.sections.SectionApplication
import com.evrerel.flagship.json.mapper.UrlResolver
import com.washingtonpost.android.volley.RequestQueue
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import com.washingtonpost.android.volley.toolbox.BasicNetwork
import com.washingtonpost.android.volley.toolbox.HurlStack
import com.washingtonpost.android.volley.toolbox.ImageLoader
import com.spreedinc.providers.talrotia.ladailynews.R
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import rx.Observable

/**
 * Application class for LAT
 *
 */
open class LatApp : BaseApplication(), IMainApp, SyncerProvider,
    UserPreferencesObserver,
    LifecycleObserver,
    SectionApplication {

    /**
     * Assigned in onCreate; LatAppStateListener.onForeground creates and caches a new one only if
     * it is still null when an activity comes to the foreground.
     */
    var apiManager: LATAPIManager? = null
    /**
     * config state
     */
    var configLoaded: Boolean = false


    /**
     * Clearing the flag on each process pause makes the next ON_RESUME reload config. These
     * callbacks fire only after onCreate registers this object with ProcessLifecycleOwner.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun appInPauseState() {
        configLoaded = false
    }

    /**
     * Reloads the same three config types as onCreate, in the same order. configManager is set in
     * onCreate before this observer is registered, so the !! finds it populated.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun appInResumeState() {
        if (!configLoaded) {
            configManager!!.loadConfig(this, Constants.ConfigType.CONFIG)
            configManager!!.loadConfig(this, Constants.ConfigType.SECTIONS_BAR_CONFIG)
            configManager!!.loadConfig(this, Constants.ConfigType.SECTIONS_MENU_CONFIG)
            configLoaded = true
        }
    }


    inner class ImageUrlResolver {
        inner class SimpleUrlResolver : UrlResolver
    }

    /**
     * MultiDex is installed here because attachBaseContext runs before onCreate, before classes
     * from secondary dex files are needed.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * distinctUntilChanged drops consecutive equal statuses, so subscribers only see actual
     * changes in sync state.
     */
    override fun getSyncStatusObservable(): Observable<*>? {
        return contentManager.syncStatusProvider.getStatusObservable()
                .distinctUntilChanged()
    }

    override fun provideAppController(): MainAppController {
        return appController
    }

    /**
     * Builds one LatSyncer on the first call and returns the cached one afterwards. The local copy
     * lets the nullable field be returned as non-null. It reads the lateinit contentManager, which
     * throws if onCreate has not built it yet.
     */
    override fun getSyncer(): Syncer {
        var syncerInT = syncer
        if (syncerInT == null) {
            syncerInT = LatSyncer(contentManager)
            syncer = syncerInT
        }
        return syncerInT
    }

    /**
     * The listener gets the cached sync settings, or new OfflineModeSyncSettings if none exist
     * yet.
     */
    override fun createAppStateListener(): BaseApplication.BaseAppStateListener? {
        return LatAppStateListener(getSyncSettings())
    }

    override fun getConfigManager(): IConfigManager? {
        return configManager
    }

    override fun provideContentManager(): ContentManager {
        return contentManager
    }

    /**
     * Kept in step with the global SyncSettings.instance whenever it is replaced in this class;
     * JvmField exposes it to Java as a plain field.
     */
    @JvmField
    var syncSettings: SyncSettings? = null

    /**
     * The first call creates OfflineModeSyncSettings and publishes it both in the field and as
     * SyncSettings.instance, so both refer to the same object; later calls return the cached
     * value.
     */
    fun getSyncSettings(): SyncSettings {
        syncSettings?.let {
            return it
        }
        val syncSettings = OfflineModeSyncSettings()
        this.syncSettings = syncSettings
        SyncSettings.instance = syncSettings
        return syncSettings
    }

    inner class LatAppStateListener(syncSettings: SyncSettings) : BaseAppStateListener(syncSettings) {
        /**
         * Drops the tracked current activity, then recomputes the sync schedule, which removes
         * periodic sync when the rules give a zero interval.
         */
        override fun onBackground() {
            mCurrentActivity = null
            updateSyncSchedule()
        }

        /**
         * Each return to the foreground reschedules sync. Unless the activity is a
         * BillingBaseActivity, it also reinitializes the paywall helper, creating apiManager first
         * if needed. Both configManager and its appConfig must be non-null here, or the !! throws.
         */
        override fun onForeground(activity: Activity) {
            updateSyncSchedule()
            if(activity !is BillingBaseActivity) {
                var apiManager = apiManager
                if(apiManager == null){
                    apiManager = LATAPIManager(applicationContext, configManager!!.appConfig!!)
                    this@LatApp.apiManager = apiManager
                }
                PaywallHelper.getInstance().init(applicationContext, configManager!!.appConfig!!.paywall, configManager!!.appConfig!!, getString(R.string.app_base64_public_key), apiManager)
            }
        }
    }

    /**
     * Assigned once in onCreate from configManager.appConfig; reading it before then throws.
     */
    lateinit var appConfig : AppConfig

    /**
     * Updates sync schedule
     */
    fun updateSyncSchedule() {
        SyncSettings.refresh()
        // The default interval is 4 hours (14,400,000 ms). While any live activity is counted, the
        // interval is 2 minutes (120,000 ms).
        val syncInterval = TimeUnit.HOURS.toMillis(4)
        val communicationsSyncInterval = TimeUnit.MINUTES.toMillis(2)
        val p = contentManagerEnvironment
        // downloadOnWifi is true only when offline reading is on and prefDownloadOnWifi is
        // explicitly false; that key defaults to true.
        val localSettingAllowOffline = PreferenceManager.getDefaultSharedPreferences(p.context).getBoolean("prefOfflineReading", false)
        val downloadOnWifi = (localSettingAllowOffline
                && !PreferenceManager.getDefaultSharedPreferences(p.context).getBoolean("prefDownloadOnWifi", true))
        val liveActiviyCount = getSharedPreferences(
            "GlobalAppSettings",
            Context.MODE_PRIVATE
        ).getInt("LIVE_ACTIVITY_COUNT", 0)
        val liveActivityMode = liveActiviyCount > 0
        // SYNC_PERIOD is read in milliseconds. A value of -1 means the key is absent, and 0 turns
        // periodic sync off unless a live activity is running.
        val customInterval = getSharedPreferences(
            "GlobalAppSettings",
            Context.MODE_PRIVATE
        ).getLong("SYNC_PERIOD", -1)
        var refreshInterval: Long = 0
        // Cases are checked in priority order. With no live activity, a SYNC_PERIOD of 0 gives 0.
        // So does being offline without downloadOnWifi. Any live activity gives 120,000 ms.
        // Otherwise a stored SYNC_PERIOD wins, else 14,400,000 ms. Example: count 0, connected and
        // SYNC_PERIOD 1,800,000 gives 1,800,000.
        if (!liveActivityMode && customInterval == 0L) {
            refreshInterval = 0
        } else if (!liveActivityMode && !ReachabilityUtil.isConnected(this)
            && !downloadOnWifi
        ) {
            refreshInterval = 0
        } else if (liveActiviyCount > 0) {
            refreshInterval = communicationsSyncInterval
        } else if (customInterval != -1L) {
            refreshInterval = customInterval
        } else {
            refreshInterval = syncInterval
        }
        // A positive interval reschedules the sync adapter and also requests an immediate sync.
        // Zero removes the periodic sync settings.
        if (refreshInterval > 0) {
            syncAdapterManager.setSyncInterval(refreshInterval)
            contentManager.requestSync()
        } else {
            syncAdapterManager.removeSyncSettings()
        }
    }


    /**
     * Static handles filled in onCreate; reading either before then throws.
     */
    companion object {
        lateinit var cacheManager: DbCacheManager
        lateinit var instance: LatApp

    }

    lateinit var requestQueue: RequestQueue
    lateinit var imageLoader: AnimatedImageLoader
    @JvmField
    var configManager: LatConfigManager? = null
    lateinit var syncAdapterManager: SyncAdapterManager
    lateinit var contentManager: LatContentManager
    lateinit var contentManagerEnvironment: SettingsBasedContentManagerEnvironment
    lateinit var appController: LatAppController
    /**
     * Created on demand by getSyncer.
     */
    private var syncer: LatSyncer? = null

    override fun onCreate() {

        //crashlytics log which user caused the crash
        val user = DeviceUtils.getDeviceId(applicationContext)
        FirebaseCrashlytics.getInstance().log("User: $user")

        // Installs a ViewPump interceptor so inflated views take their font from the fontPath
        // attribute. This runs in onCreate, before any activity inflates layouts.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder().setFontAttrId(R.attr.fontPath).build()
                )
            ).build())

        this.syncSettings = getSyncSettings()
        instance = this


        // The three config types load in this order, and appConfig is read right after them. It
        // must be non-null by then or the !! throws. configLoaded is set so the first ON_RESUME
        // does not load them again.
        val configManager = LatConfigManager()
        configManager.configManager = ConfigManager.getInstance()
        configManager.loadConfig(this, Constants.ConfigType.CONFIG)
        configManager.loadConfig(this, Constants.ConfigType.SECTIONS_BAR_CONFIG)
        configManager.loadConfig(this, Constants.ConfigType.SECTIONS_MENU_CONFIG)
        this.configManager = configManager
        appConfig = configManager.appConfig!!
        configLoaded = true
        // The observer is registered only after configManager is assigned, so the resume handler
        // always finds it set.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        val imageCacheDir = File(
            filesDir,
            "images"
        )
        // The image cache lives on disk under filesDir/images. The same DbCacheManager is stored
        // statically and serves as the request queue's cache.
        cacheManager = DbCacheManager(this, imageCacheDir)
        // Requests go through an image-resizing proxy around HurlStack; the last argument is
        // Volley's network thread pool size.
        requestQueue = RequestQueue(
            cacheManager, BasicNetwork(
                ImageResizerProxy(
                    HurlStack(),
                    DefaultImageResizerConfig(this)
                )
            ),
            2
        )
        // The queue must be started before requests placed on it are dispatched.
        requestQueue.start()
        imageLoader =
            AnimatedImageLoader(requestQueue, NoInMemoryCache())

        // From here on, syncSettings and SyncSettings.instance both refer to this object, which
        // the environment and content manager below receive.
        val offlineModeSyncSettings = OfflineModeSyncSettings()
        this.syncSettings = offlineModeSyncSettings
        SyncSettings.instance = offlineModeSyncSettings


        syncAdapterManager = SyncAdapterManager(
            this, getString(R.string.app_name)
        )
        // Starts at 3 minutes (180,000 ms); updateSyncSchedule replaces this interval on each
        // background or foreground switch.
        syncAdapterManager.setSyncInterval(TimeUnit.MINUTES.toMillis(3))

        contentManagerEnvironment = SettingsBasedContentManagerEnvironment(this, syncSettings!!)

        val cont = LatApp.cacheManager
        // Both page and article factories share the request queue. The menu factory gets a
        // reference back to this app through apply. The content manager's task processor is
        // started immediately after it is built.
        contentManager = LatContentManager(
            this, cont, LatPageFactory(
                this,
                requestQueue
            ),
            LatArticleFactory(this, requestQueue),
            LatMenuFactory(this).apply { app = this@LatApp },
            contentManagerEnvironment, imageLoader, syncSettings!!
        )
        contentManager.taskProcessor.start()
        appController =
            LatAppController(
                this,
                requestQueue,
                imageLoader,
                contentManager
            )
        getSyncSettings()
        // With readAgain false, XML defaults are written only for keys that have never been set,
        // so user choices survive.
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false)
        PreferenceManager.setDefaultValues(this, R.xml.settings_offline_preferences, false)

        val sections = configManager.sectionsBarConfig.sections
        val sectionsDefault = configManager.getSyncConfig(this)
            .sections
        // Runs only on first launch, and only when the sync config lists default sections. Each
        // bar section is stored as a boolean keyed by its sectionId, true if it appears among the
        // defaults. The prefDefaultsSyncConfigured flag then keeps later launches from overwriting
        // the user's choices.
        if (sectionsDefault != null && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefDefaultsSyncConfigured", false)) {
            for (lnc in sections) {
                val selected: Boolean = SyncConfig.findSection(lnc, sectionsDefault) != null
                PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean(lnc.sectionId, selected)
                    .apply()
            }
            PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("prefDefaultsSyncConfigured", true)
                .apply()
        }

        AlertsManager.getInstance()
        AlertsManager.initialize()
        PreferenceManager.setDefaultValues(this, R.xml.settings_preferences, false)
        PreferenceManager.setDefaultValues(this, R.xml.settings_offline_preferences, false)


        // Created here so LatAppStateListener.onForeground reuses it rather than building its own.
        apiManager = LATAPIManager(this,
                configManager.appConfig!!)
        NavigaHelper.init(this, configManager.appConfig!!)

        val gaType = appConfig.gaType
        getString(R.string.ga_tracking_id)
        val siteCode = getString(R.string.ga_site_cd)
        // The analytics singletons are created only if absent, but siteCode and gaType are
        // overwritten on every run.
        if (GAAnalytics.googleAnalytics == null) {
            GAAnalytics.googleAnalytics = GoogleAnalytics.getInstance(applicationContext)
        }
        if (GAAnalytics.instance == null) {
            GAAnalytics.instance = GAAnalytics()
        }
        GAAnalytics.siteCode = siteCode
        GAAnalytics.gaType = gaType

        PaywallHelper.getInstance().init(
                applicationContext,
                configManager.appConfig!!.paywall,
                configManager.appConfig!!,
                getString(R.string.app_base64_public_key),
                apiManager
        )
        NavigaHelper.setAnalyticsUtils(
                AnalyticsUtils(this))

        // Amazon - Initialize the Amazon Mobile Ads client
        val amazonAds = configManager.appConfig!!.getAdsA9Config()
        // Ads register only when the A9 config exists and is enabled. Test mode uses the bundled
        // sample key, otherwise the key from config is used. The debug flag drives both logging
        // and testing.
        if (amazonAds != null && amazonAds.isEnabled()) {
            if (amazonAds.isTestMode()) {
                // Sample App Key here for demonstration purposes.
                AdRegistration.getInstance(
                    this, getString(R.string.a9_sample_app_key)
                )
            } else {
                AdRegistration.getInstance(this, amazonAds.getAppKey())
            }
            AdRegistration.enableLogging(amazonAds.isDebugEnabled())
            AdRegistration.enableTesting(amazonAds.isDebugEnabled())
            AdRegistration.useGeoLocation = true
        }

        // Both migrations run after the config and content managers exist and before the base
        // onCreate.
        UserMigrator.migrate(this)
        FavoritesMigrator.migrate(this);

        // The base class's onCreate runs only after every manager above has been assigned.
        super.onCreate()

        // Initialize Velsarix SDK
        val app = appConfig.velsarixKey
        // Push is set up only when enabled in config and a key is present. Checking under
        // PushSDK.lock keeps initialization to one instance. FirebaseApp is initialized only when
        // a new instance is created.
        if (appConfig!!.isVelsarix && app != null) {
            synchronized(PushSDK.lock) {
                if (PushSDK.instance != null) {
                    AppLog.instance.log("SDK is already initialized.")
                } else {
                    PushSDK.instance = PushSDK(PushConfig(this,
                        app
                    ))
                    FirebaseApp.initializeApp(this)
                }
            }
            // The transformer and event handler are installed even when the SDK instance already
            // existed.
            val transformer = Function2Wrapper(0)
            PushSDK.setTransformer(
                TransformerCallback(
                transformer
            ))
            val dispatcher = PushEventHandler(0)
            PushSDK.setEventHandler(EventHandlerCallback(dispatcher))
            PushSDK.lifecycleCallbacks = object : PNNotificationLifecycleCallbacks {
                // Converts an incoming push into NotificationData, adds it to the stored set, and
                // republishes the whole stored list to observers.
                override fun onNotificationReceived(data: PNNotification) {

                    val custom = data.customData
                    val notification: NotificationInternals = data.internals
                    val service = PushNotificationService.instance
                    val id = data.notificationId()
                    val factory: PushNotificationFactory = service.notificationFactory
                    // skip notifications that are already stored
                    for (existing in service.alertsStorage.getAll()) {
                        // Duplicates are matched by numeric id only, so a repeat delivery leaves
                        // storage untouched.
                        if (existing.id == id) {
                            return
                        }
                    }
                    val notificationData = NotificationData("")
                    notificationData.kicker = notification.title
                    val body = notification.body
                    // A missing body falls back to a fixed headline.
                    notificationData.headline = body ?: "New Content Available"
                    notificationData.notifId = id.toString()
                    notificationData.id = id
                    notificationData.timestamp = factory.dateFormat.format(Date())
                    try {
                        val landingUrl = custom["landing_url"]!!.jsonPrimitive.content
                        if (landingUrl.isNotEmpty()) {
                            notificationData.storyUrl = landingUrl.trim()
                        }
                        if (landingUrl.contains("app://")) {
                            notificationData.type = "TYPE_DEEP_LINK"
                        } else {
                            notificationData.type = "WEB"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    notificationData.imageUrl = custom["image"]?.jsonPrimitive?.contentOrNull

                    val storage: PushAlertsStorage = service.alertsStorage
                    // The set returned by SharedPreferences must not be modified, so it is copied
                    // into a new HashSet before the new JSON entry is added. An identical JSON
                    // string collapses into the existing one.
                    val stored = storage.context.getSharedPreferences("PUSH_PREFS", 0)
                        .getStringSet("KEY_NOTIFICATIONS", HashSet())
                    val set = HashSet(stored!!)
                    set.add(storage.toJson(notificationData))
                    storage.saveNotifications(set)
                    // The list is rebuilt from storage after saving, so it includes the new item.
                    // postValue is used because it is allowed off the main thread.
                    val models = ArrayList<NotificationModel>()
                    val all = storage.getAll()
                    for (i in 0 until all.size) {
                        models.add(NotificationModel(all[i].kicker, storage.formatTimestamp(all[i].timestamp),
                            all[i].storyUrl, all[i], all[i].imageUrl))
                    }
                    NotificationsUtils.notificationsData.postValue(models)
                }

                override fun onNotificationOpened(url: String, interaction: PNNotificationInteraction): Boolean {

                    var urlString = url
                    if (urlString.contains("app://")) {
                        urlString = urlString.replace("app://", "")

                    }
                    if (!urlString.startsWith("https://")) {
                        urlString = "https://$urlString"
                    }
                    // The article screen is launched from ActivityTracker.currentActivity, titled
                    // with the alerts section name, with the normalized URL as its only section
                    // URL.
                    val activityTracker = ActivityTracker.currentActivity
                    val isWaInternalLink = true
                    val sectionUrls = ArrayList<String>()
                    sectionUrls.add(urlString)
                    val title = activityTracker.resources.getString(R.string.section_name_alerts)
                    val intent = ArticlesActivity.createIntent(activityTracker, LatArticlesActivity::class.java,
                        LatGalleryActivity::class.java, urlString, sectionUrls, title, null, isWaInternalLink)

                    // The extra marks the launch as coming from a notification.
                    // FLAG_ACTIVITY_SINGLE_TOP delivers the intent to an existing instance if it
                    // is already on top. The method always returns true.
                    intent.putExtra("ArticlesActivity.isNotification", true)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    activityTracker.startActivity(intent)
                    return true
                }
            }
        }

    }

    /**
     * Passed to the image loader in onCreate; it declares no members of its own.
     */
    class NoInMemoryCache : ImageLoader.ImageCache



}
