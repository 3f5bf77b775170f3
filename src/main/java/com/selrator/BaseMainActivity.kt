/*
 * Runs the app's main screen: it builds the bottom navigation tabs from configuration and theme
 * attributes, then swaps the fragment in the content container for each tab, section, link or
 * search. Each newly shown fragment is published on fragmentSubject, and onResume subscribes
 * OnFragmentChangeAction to it while onPause drops that subscription. Most top-level switches
 * first call clearBackStack, which mutes FragmentsBackStackListener so that intermediate fragments
 * are not published. Paywalled e-newspaper, gallery and article links divert to a paywall intent,
 * and the e-newspaper result returns through settingsLauncher, which reads navSource and
 * pendingSection. onCreate must run before anything else, because it checks the layout and fills
 * the lateinit fields (appConfig, appController, toolbarState, popupTracker, analyticsUtils and
 * others) that nearly every other method dereferences.
 */
package com.selrator

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.Logger
import com.dorbeza.activities.LatArticlesActivity
import com.dorbeza.activities.LatGalleryActivity
import com.dorbeza.activities.MainActivity
import com.dorbeza.activities.SettingsActivity
import com.dorbeza.fragments.ActivityResultObserver
import com.dorbeza.mainapp.LatMainNavigation
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.main.paywall.database.model.User
import com.main.paywall.model.ArticleMeta
import com.main.paywall.util.NavigaHelper
import com.brivolix.utils.SharedUtils
import com.sollario.CustomSollaRioEditionFragment
import com.sollario.SollaRioEditionFragmentProcessor
import com.sollario.SollaRioHelper
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.model.ConfigModel
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.ads.DfpFooterAd
import com.selrator.articles.ArticlesActivity
import com.selrator.config.AppConfig
import com.selrator.config.Section
import com.selrator.config.SiteServiceConfig
import com.selrator.content.ContentManager
import com.selrator.games.GamesLandingPageFragment
import com.selrator.mainmenu.SectionsMenuFragment
import com.selrator.mainmenu.SectionsMenuManager
import com.selrator.mainmenu.SectionsMenuManagerProvider
import com.selrator.notifications.AlertSettingsFragment
import com.selrator.notifications.AlertTopicsFragment
import com.selrator.notifications.AlertsManager
import com.selrator.settings.BasePrefUtils
import com.selrator.utils.Utils
import com.selrator.webview.GameWebViewFragment
import com.selrator.yournews.NoTopicsFragment
import com.selrator.yournews.SimpleTooltip
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.fensaza.VwoFmeHelper
import com.evrerel.adsinf.AdsConfig
import com.evrerel.android.commons.config.BaseConfig
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.ToolbarStateModel
import com.evrerel.flagship.features.TrendingBarHelper
import com.evrerel.flagship.features.articles.ArticleManagerProvider
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment
import com.evrerel.flagship.features.nightmode.NightModeManager
import com.evrerel.flagship.features.nightmode.NightModeProvider
import com.evrerel.flagship.features.notification.AlertManagerProvider
import com.evrerel.flagship.features.notification.AlertsActivity
import com.evrerel.flagship.features.notification.NotificationsFragment
import com.evrerel.flagship.features.pagebuilder.AdViewFactory
import com.evrerel.flagship.features.pagebuilder.AdViewFactoryProvider
import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker
import com.evrerel.flagship.features.pagebuilder.popup.SharedPrefPopupTracker
import com.evrerel.flagship.features.search.SearchAdapter
import com.evrerel.flagship.features.search.SearchFragment
import com.evrerel.flagship.features.search.SearchManager
import com.evrerel.flagship.features.search.SearchManagerProvider
import com.evrerel.flagship.features.sections.BaseSectionFragment
import com.evrerel.flagship.features.sections.FooterAdProvider
import com.evrerel.flagship.features.sections.OnSectionChangedListener
import com.evrerel.flagship.features.sections.PreferenceProvider
import com.evrerel.flagship.features.sections.SectionActivity
import com.evrerel.flagship.features.sections.SectionFrontsFragment
import com.evrerel.flagship.features.sections.SectionsFragment
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment
import com.evrerel.flagship.features.sections.TrendingBarViewModel
import com.evrerel.flagship.features.sections.model.Container
import com.evrerel.flagship.features.sections.model.Feature
import com.evrerel.flagship.features.sections.model.FeatureItem
import com.evrerel.flagship.features.sections.model.HomepageStory
import com.evrerel.flagship.features.sections.model.Item
import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.Region
import com.evrerel.flagship.features.sections.model.ScreenSize
import com.evrerel.flagship.features.sections.model.TrendingItems
import com.evrerel.flagship.features.sections.tracking.SectionsScrollOnTrackEventListener
import com.evrerel.flagship.features.sections.tracking.SectionsTracker
import com.evrerel.flagship.features.sections.tracking.SectionsTrackerProvider
import com.evrerel.plugins.ActivityHook
import com.evrerel.plugins.CompositeActivity
import com.evrerel.plugins.MainActivityPlugin
import com.evrerel.view.AppBarLayoutWithTabs
import com.evrerel.view.MainTabLayout
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import loader.EditionLoader
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.internal.util.ScalarSynchronousObservable
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.ServiceLoader
import java.util.stream.Collectors

/**
 * The [BaseMainActivity] provides the common behavior for the main activity and lets
 * [MainActivityPlugin] plugins hook into it.
 *
 * It must contain:
 * A view with id="@id/navigation_panel" of type NavigationPanelView for the bottom navigation panel
 * A view group with id="@id/content" for the main fragment
 * A view with id="@id/toolbar" of type Toolbar for the top application menu
 * A view with id="@id/tab_layout" of type MainTabLayout for the navigation sections tabs
 * A view with id="@id/title_image" of type ImageView and a view with id="@id/title_text" of type TextView, one must be visible at a time to show
 * the application Logo or title
 */
abstract class BaseMainActivity : CompositeActivity(), SectionActivity, PopupTracker,
    ImageLoaderProvider, ArticleManagerProvider, SectionsActivity, SectionsTrackerProvider,
    AdViewFactoryProvider, AlertsActivity, AlertManagerProvider,
    SearchManagerProvider, PreferenceProvider, OnSectionChangedListener, TabLayout.OnTabSelectedListener,
    SectionsMenuManagerProvider, NightModeProvider, FooterAdProvider, View.OnClickListener, MainScreenActions,
    NoTopicsFragment.OnFragmentInteractionListener {

    /**
     * Title of the top-news bottom tab, filled in onCreate from the MainActivityTheme attributes
     * or, when the theme leaves that attribute unset, from a bundled string; the other tab title
     * fields below are filled the same way.
     */
    @JvmField
    var titleTopNews: String? = null
    @JvmField
    var sectionsMenuTitle: String? = null
    @JvmField
    var alertsTitle: String? = null
    @JvmField
    var yourNewsTitle: String? = null
    @JvmField
    var savedTitle: String? = null
    @JvmField
    var newspaperTitle: String? = null
    /**
     * Games list taken from appConfig.games in onCreate; openGames shows the landing page only
     * when this list is non-empty, and showGamesLandingPage replaces null with an empty list
     * before handing it on.
     */
    @JvmField
    var games: List<*>? = null
    @JvmField
    var gamesTitle: String? = null
    /**
     * Set in onCreate from the application's config manager; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appConfig: AppConfig
    /**
     * Style resource for the bottom tab labels, defaulting to NavigationPanelTextAppearance when
     * the theme does not set one.
     */
    @JvmField
    var navTabTextAppearance = 0
    /**
     * Assigned the VwoFmeHelper object in onCreate and passed to GamesLandingPageFragment.
     */
    lateinit var vwoHelper: VwoFmeHelper
    /**
     * Background resource for the bottom tabs; 0 when the theme supplies none.
     */
    @JvmField
    var navTabBackground = 0
    /**
     * Built in onCreate around analyticsUtils, so it exists only after that call.
     */
    lateinit var sollaRioHelper: SollaRioHelper
    /**
     * Text color resource for the bottom tabs, defaulting to the platform black.
     */
    @JvmField
    var navTabTextColor = 0
    /**
     * Tab descriptions from appConfig; onCreate dereferences this with !!, so a config without
     * bottom tabs fails there.
     */
    @JvmField
    var bottomNavTabs: List<AppConfig.BottomNavTabsModel>? = null
    /**
     * Container handed to DfpFooterAd when the footer ad is enabled.
     */
    @JvmField
    var footerContainer: ViewGroup? = null

    /**
     * The view containing the footer ad
     */
    @JvmField
    var footerAd: DfpFooterAd? = null
    /**
     * Toolbar settings icon; this activity is its click listener and onClick dispatches on the
     * view id.
     */
    @JvmField
    var settingsIcon: ImageView? = null
    @JvmField
    var alertSettingsIcon: ImageView? = null
    @JvmField
    var filterIcon: ImageView? = null
    /**
     * Toolbar search view, handed to toolbarState in onCreateOptionsMenu; its visibility is
     * switched by updateToolbarIcons, showAlertIcons and FragmentsBackStackListener.
     */
    @JvmField
    var searchView: SearchView? = null
    /**
     * Ids of the topics the user follows; toggleTopic and isTopicFollowed treat null as following
     * nothing.
     */
    @JvmField
    var topicIds: Set<*>? = null
    @JvmField
    var selectedTopics: Set<*>? = null
    /**
     * Latest topic update from toggleTopic; each toggle overwrites the reference, and onDestroy
     * unsubscribes whatever is held last.
     */
    @JvmField
    var topicSubscription: Subscription? = null
    /**
     * Obtained from ViewModelProvider in onCreate, so it survives configuration changes; its
     * trendingBarItems are observed with an ActivityResultObserver.
     */
    lateinit var trendingBarViewModel: TrendingBarViewModel
    lateinit var analyticsUtils: AnalyticsUtils
    lateinit var trendingBarHelper: TrendingBarHelper

    /**
     * The content View Group containing the Main Fragment
     */
    @JvmField
    var contentView: View? = null

    /**
     * The current [Fragment] displayed on the content view
     */
    @JvmField
    var currentFragment: Fragment? = null
    /**
     * Bottom navigation panel; activeTabId is read and written here to select tabs, for example to
     * restore defaultTabId after a cancelled paywall.
     */
    @JvmField
    var navigationPanel: NavigationPanelView? = null
    @JvmField
    var appBar: AppBarLayoutWithTabs? = null
    /**
     * Created in onCreate after the app bar is found; it holds the search view and the up-button
     * state updated on resume and on back stack changes.
     */
    lateinit var toolbarState: ToolbarStateModel
    lateinit var popupTracker: SharedPrefPopupTracker
    /**
     * Title text and logo image; showTitle keeps exactly one of the two visible.
     */
    @JvmField
    var titleText: TextView? = null
    @JvmField
    var titleImage: View? = null
    /**
     * Section remembered while the paywall is open from the section list, so the result callback
     * can open it as an e-newspaper.
     */
    @JvmField
    var pendingSection: Section? = null
    @JvmField
    var nightModeManager: NightModeManager? = null
    /**
     * Taken from the IMainApp application in onCreate; it supplies navigation, tracking and the
     * content, alerts and search managers.
     */
    lateinit var appController: MainAppController
    /**
     * Drawable for the top-news tab from the theme, with a bundled fallback; the icon fields below
     * follow the same pattern.
     */
    @JvmField
    var topNewsIcon = 0
    @JvmField
    var sectionsIcon = 0
    @JvmField
    var alertsIcon = 0
    @JvmField
    var yourNewsIcon = 0
    @JvmField
    var savedIcon = 0
    @JvmField
    var newspaperIcon = 0
    @JvmField
    var gamesIcon = 0
    @JvmField
    val logTag = "BaseMainActivity"
    /**
     * Records where the paywall was launched from: "sectionList" or "navTab". The settingsLauncher
     * callback branches on it; it starts out empty.
     */
    @JvmField
    var navSource: String = ""

    /**
     * Observable for the Main Fragment change
     */
    @JvmField
    val fragmentSubject: BehaviorSubject<Fragment?> = BehaviorSubject.create()
    /**
     * Subscription to fragmentSubject made in onResume and cleared in onPause.
     */
    @JvmField
    var resumeSubscription: Subscription? = null
    /**
     * Tab-title and article-content subscriptions for the current SectionsFragment, unsubscribed
     * in onPause.
     */
    @JvmField
    var sectionsSubscriptions: CompositeSubscription? = null
    /**
     * Single listener instance registered in onCreate; clearBackStack toggles its
     * notificationsEnabled flag.
     */
    @JvmField
    val backStackListener: FragmentsBackStackListener = FragmentsBackStackListener()
    /**
     * Request code checked in onActivityResult; a cancelled result with this code finishes the
     * activity.
     */
    @JvmField
    val activityRequestCode: Int? = 123
    /**
     * Tab id restored when the paywall is cancelled, and on resume when the games tab (id 7) is
     * active; 0 is the top-news tab in the mapping built in onCreate.
     */
    @JvmField
    var defaultTabId: Int? = 0
    /**
     * Set when the paywall result has already published an e-newspaper fragment, so the next
     * onResume does not publish the fragment still sitting in the container over it; onResume then
     * clears it.
     */
    @JvmField
    var skipNextNotify: Boolean? = false

    /**
     * Registered as a field initializer, which runs during construction and so before the activity
     * is started, as registerForActivityResult requires. Paywall results land here: OK from the
     * section list reopens pendingSection as an e-newspaper, OK from the nav tab publishes a fresh
     * e-newspaper fragment, and cancel puts the bottom panel back on defaultTabId.
     */
    @JvmField
    val settingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val resultCode = result.resultCode
            if (resultCode == RESULT_OK) {
                // Both the source and a remembered section are required; OK from the section list
                // without a pendingSection falls through and does nothing.
                if (navSource == "sectionList") {
                    val section = pendingSection
                    if (section != null) {
                        openENewspaper(section)
                        return@registerForActivityResult
                    }
                }
                if (navSource == "navTab") {
                    skipNextNotify = true
                    // createENewspaperFragment returns null when an edition fragment is already
                    // shown, and null is still published because the subject accepts nullable
                    // fragments.
                    val fragment = createENewspaperFragment()
                    fragmentSubject.onNext(fragment)
                    return@registerForActivityResult
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Any result code other than OK or cancelled leaves the tab selection untouched.
                navigationPanel!!.activeTabId = defaultTabId!!
            }
        }

    /**
     * Adds the alert-topics plugin at construction, so it is in the plugin list before onCreate
     * and before hasAlertTopics or isMultiEdition consult it.
     */
    init {
        plugins.add(com.selrator.notifications.AlertTopicsPlugin())
    }

    /**
     * Returns null, doing nothing, when the container already holds either alert screen. Otherwise
     * it clears the back stack and shows AlertTopicsFragment when topics are enabled and some
     * plugin reports alert topics, or AlertSettingsFragment told its container id. Only the topics
     * screen is added to the back stack, under "TAG-ALERT-SETTINGS", so Back leaves it and returns
     * to the screen underneath; the settings screen replaces content with no entry.
     */
    final override fun showAlertSettings(containerId: Int): Fragment? {
        val manager = supportFragmentManager
        val currentFragment = manager.findFragmentById(containerId)
        if (currentFragment !is AlertSettingsFragment && currentFragment !is AlertTopicsFragment) {
            clearBackStack()
            val transaction = manager.beginTransaction()
            appController.alertsManager
            val fragment: Fragment
            if (AlertsManager.isTopicsEnabled() && hasAlertTopics()) {
                fragment = AlertTopicsFragment()
            } else {
                val bundle = Bundle()
                bundle.putInt("param_fragmentContainer", containerId)
                fragment = AlertSettingsFragment()
                fragment.setArguments(bundle)
            }
            transaction.replace(containerId, fragment, null)
            if (fragment is AlertTopicsFragment) {
                transaction.addToBackStack("TAG-ALERT-SETTINGS")
            }
            transaction.commit()
            appController.tracking
            fragmentSubject.onNext(fragment)
            return fragment
        }
        return null
    }

    /**
     * True as soon as any MainActivityPlugin reports multi-edition; false when there are no
     * plugins.
     */
    fun isMultiEdition(): Boolean {
        for (plugin in getPlugins(MainActivityPlugin::class.java)) {
            if (plugin.isMultiEdition()) {
                return true
            }
        }
        return false
    }

    /**
     * Pushes the games landing page under the back-stack name "section/" plus the section name,
     * the same naming openSection pops to.
     */
    fun showGamesLandingPage(section: Section) {
        val manager: FragmentManager = supportFragmentManager
        val url = "section/" + section.sectionName
        if (games == null) {
            games = emptyList<Any>()
        }
        S0Guard@ run {
            replaceContentFragment(manager, url, GamesLandingPageFragment(appController, vwoHelper, games))
        }
    }

    /**
     * An empty list is ignored; for a non-empty list, position must index into urls, or
     * urls[position] throws IndexOutOfBoundsException.
     */
    override fun openArticles(position: Int, title: String?, urls: ArrayList<String>) {
        if (urls.size != 0) {
            appController.navigation.openArticles(this, urls[position], urls, title)
            val plugins = getPlugins(MainActivityPlugin::class.java)
            for (plugin in plugins) {
            }
        }
    }

    /**
     * Change the current fragment being displayed on the activity and update the section tabs
     *
     * @param menuFragment the new current fragment
     */
    fun updateCurrentFragment(menuFragment: Fragment?) {
        currentFragment = menuFragment
        if (menuFragment is SectionsFragment) {
            val tabsSubscription = Observable.combineLatest(
                menuFragment.getTabTitlesObservable(),
                menuFragment.getSectionsMenuManager().getSectionsObservable(),
                SectionsCombiner()
            ).subscribe(SectionsSubscriber(this))
            val articlesSubscription = menuFragment.getArticleContentObservable().subscribe(ArticleContentSubscriber(this))
            sectionsSubscriptions = CompositeSubscription(tabsSubscription, articlesSubscription)
            return
        }
        setSectionTabs(emptyList<Any>())
    }

    /**
     * The size comes from the AppConfig reached through the application context; the !! turns a
     * null screen size into a NullPointerException.
     */
    final override fun getScreenSize(): ScreenSize {
        val manager: DefaultSizeManager = appController.sizeManager
        val context = applicationContext
        return ((context.applicationContext as IMainApp).configManager.appConfig as AppConfig)
            .getScreenSize(context)!!
    }

    /**
     * Tracking info wins over the title as the tracked location when present; no ad unit is
     * passed, so the footer ad is left as it is.
     */
    fun onSectionSelected(title: String?, hierarchy: String?, trackingInfo: String?) =
        trackScreenView(trackingInfo ?: title, hierarchy, null)

    /**
     * Selecting a bottom tab is handled entirely by showTab with the tab's id.
     */
    open fun onNavTabSelected(tab: NavigationPanelView.Tab) {
        val panel = navigationPanel!!
        val tabId = tab.id
        panel.indexOfTabId(tabId)
        showTab(tabId)
        val plugins = getPlugins(MainActivityPlugin::class.java)
        for (plugin in plugins) {
        }
    }

    /**
     * Tracks a section view and updates the footer ad
     */
    fun trackScreenView(location: String?, type: String?, ad: String?) {
        appController.tracking.trackSectionView(this, location, type, ad)
        val footer = footerAd
        if (footer != null && ad != null) {
            footer.setAdUnit(ad, null)
        }
    }

    final override fun onPopupShown(resp: PageBuilderAPIResponse, s: String?) {
        popupTracker.onPopupShown(resp, s)
    }

    /**
     * Returns null, doing nothing, when notifications are already showing, unless isFromCustomize
     * forces a fresh instance. The fragment is told through ARG_SHOW_SETTINGS_ON_TOP whether any
     * plugin is multi-edition, and the back stack is cleared first so it becomes the root content.
     */
    fun openNotifications(containerId: Int, isFromCustomize: Boolean): NotificationsFragment? {
        val manager = supportFragmentManager
        if (manager.findFragmentById(containerId) is NotificationsFragment && !isFromCustomize) {
            return null
        }
        clearBackStack()
        val transaction = manager.beginTransaction()
        val notificationsFragment = NotificationsFragment()
        notificationsFragment.isStandalone = false
        val isMultiEdition = isMultiEdition()
        var args = notificationsFragment.arguments
        if (args == null) {
            args = Bundle()
        }
        args.putBoolean("ARG_SHOW_SETTINGS_ON_TOP", isMultiEdition)
        notificationsFragment.arguments = args
        transaction.replace(containerId, notificationsFragment, null)
        transaction.commit()
        appController.tracking
        fragmentSubject.onNext(notificationsFragment)
        return notificationsFragment
    }

    /**
     * Resolves the games entry point from two sources: a non-empty games list and a non-blank
     * games URL. With both, loadWebView picks the landing page and false picks the web view; with
     * only the list the landing page is always shown; with only the URL the web view opens; with
     * neither nothing happens. For example, an empty list and a URL of one space match none of
     * these cases.
     */
    fun openGames(section: Section, loadWebView: Boolean) {
        val gamesList = games
        if (gamesList != null && !gamesList.isEmpty() && hasGamesUrl()) {
            if (loadWebView) {
                showGamesLandingPage(section)
                return
            }
            openWebView(
                this,
                section.sectionName.uppercase(Locale.getDefault()),
                puzzmoGamesUrl,
                null,
                section.sectionId,
                true
            )
            return
        }
        val gamesList2 = games
        if (gamesList2 != null && !gamesList2.isEmpty()) {
            showGamesLandingPage(section)
            return
        }
        if (hasGamesUrl()) {
            openWebView(
                this,
                section.sectionName.uppercase(Locale.getDefault()),
                puzzmoGamesUrl,
                null,
                section.sectionId,
                true
            )
        }
    }

    /**
     * A trending link on the same host as the configured base URL opens straight in the article
     * pager as a one-item list. Any other link loads its section with the second argument set to
     * true, and TrendingArticleSubscriber handles the result on the main thread.
     */
    fun openTrendingArticle(linkSection: String?, linkSectionName: String, articleUrl: String) {
        if (Utils.isSameHost(
                articleUrl,
                ((applicationContext as IMainApp).configManager.appConfig as com.config.AppConfig).baseUrl
            )
        ) {
            appController.navigation.openArticles(
                this,
                articleUrl,
                ArrayList(Collections.singletonList(articleUrl)),
                resources.getString(R.string.trending_article_screen_title)
            )
            return
        }
        appController.sectionContentManager
            .loadSection(linkSection, true)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TrendingArticleSubscriber(this, articleUrl, linkSection, linkSectionName))
    }

    /**
     * Hook for sections whose path uses the native custom-section scheme; onSectionSelected calls
     * it and this base version does nothing.
     */
    open fun openCustomSection(section: Section) {
    }

    /**
     * A null exception is dropped with a warning through the Crashlytics logger; anything else is
     * recorded as a non-fatal exception.
     */
    final override fun logException(exception: Throwable?) {
        appController.crashReporter
        val crashlytics = FirebaseCrashlytics.getInstance()
        if (exception == null) {
            Logger.getLogger().w("A null value was passed to recordException. Ignoring.")
            return
        }
        crashlytics.recordException(exception)
    }

    /**
     * Shows the section name uppercased as the title, then loads the e-edition for a pub id. The
     * configured SollaRio pub id is used unless the section's subtype is "enewspaper" in any case
     * and the app name, lowercased, is one with several newspapers, in which case the section id
     * serves as pub id. Any exception here, including the NullPointerException from a null
     * subType, falls back to an "error" section titled with the section name.
     */
    fun openENewspaper(section: Section) {
        val sectionName = section.sectionName.uppercase(Locale.getDefault())
        try {
            showTitle(sectionName)
            var pubID = appConfig.sollaRioPubID
            if (section.subType!!.equals("enewspaper", ignoreCase = true)) {
                // Apps with several newspapers use the pub id of the section
                val appName = Utils.getAppName(this).lowercase(Locale.ROOT)
                if (Utils.doesAppHaveMultipleNewspapers(appName)) {
                    pubID = section.sectionId
                }
            }
            // One pub id and one product code, the app name, fill parallel single-item lists; the
            // SDK loader takes them as lists.
            val productPubArray = ArrayList<String>()
            val productCodeArray = ArrayList<String>()

            //adding pub id and product code to array (used for subscriptions to entitlements)
            productPubArray.add(pubID)
            productCodeArray.add(Utils.getAppName(applicationContext))

            // With an empty pub id only the title changes and no fragment is created.
            if (!pubID.isEmpty()) {
                //load sollario
                val fragment = createSollaRioFragment(productPubArray, productCodeArray, false)
                fragmentSubject.onNext(fragment)
                // The e-edition shows no search view; with toggleEnabled false the filter icon
                // would be made visible, so the next line hides it again.
                updateToolbarIcons(
                    show_search_view = false,
                    toggleEnabled = false
                )
                filterIcon?.visibility = View.GONE
            }
        } catch (e: Exception) {
            openSection("error", sectionName)
            Log.d("SollaRio Error:", e.toString())
        }
    }

    final override fun getSectionsTracker(): SectionsTracker {
        return appController.tracking.sectionsTracker
    }

    /**
     * Returns null when an edition fragment already fills the content container. Otherwise it
     * clears the back stack and builds the fragment with smooth tab-strip scrolling on, using the
     * app-wide pub id. The fragment is not added by a transaction here; callers publish it through
     * fragmentSubject. A failure opens the "error" section and returns null.
     */
    fun createENewspaperFragment(): CustomSollaRioEditionFragment? {
        if (supportFragmentManager.findFragmentById(contentView!!.id) is SollaRioEditionFragment) {
            return null
        }
        clearBackStack()
        try {
            val productPubArray = ArrayList<String>()
            val productCodeArray = ArrayList<String>()
            productPubArray.add(appConfig.sollaRioPubID)
            productCodeArray.add(Utils.getAppName(applicationContext))
            return createSollaRioFragment(productPubArray, productCodeArray, true)
        } catch (e: Exception) {
            openSection("error", e.message)
            return null
        }
    }

    /**
     * Handles a section picked from the menu. "games-landing" runs openGames first and then still
     * falls through to the link checks below, with isGames passed on to any web view. In the
     * condition, && binds tighter than ||, so the branch is entered for a web link with a valid
     * URL, or for any e-newspaper section whatever its link type. A paywalled e-newspaper launches
     * the paywall and records the section so the result callback can open it; otherwise the
     * e-edition opens when SollaRio is enabled, and every other case becomes a web view.
     */
    final override fun onSectionSelected(section: Section) {
        val sectionId = section.sectionId
        val isGames: Boolean = sectionId == "games-landing"
        if (isGames) {
            openGames(section, true)
        }
        val linkType = section.linkType
        val webType = Section.Type.WEB
        if (linkType == webType && URLUtil.isValidUrl(section.sectionPath) || isEnewspaper(section)) {
            if (isEnewspaper(section) && (application as IMainApp).mainAppController.paywallManager
                    .isPaywalled(PaywallArticleMeta(section.sectionPath, "paidOnly"))
            ) {
                val i = (application as IMainApp).mainAppController.paywallManager.createPaywallIntent(this, "paidOnly")
                i.putExtra("eNewspaperSelectedSource", "sectionList")
                navSource = "sectionList"
                pendingSection = section
                settingsLauncher.launch(i)
            } else if (isEnewspaper(section) && appConfig.isSollaRio) {
                val utils = analyticsUtils
                utils.trackEvent("eEditionTap", "eEdition")
                utils.tracker.trackScreen("eEdition")
                openENewspaper(section)
            } else {
                openWebView(
                    this,
                    section.sectionName.uppercase(Locale.getDefault()),
                    section.sectionPath,
                    null,
                    section.sectionId,
                    isGames
                )
            }
        } else if (section.linkType == webType && section.sectionPath
                .startsWith(getString(R.string.native_custom_sections_scheme))
        ) {
            openCustomSection(section)
        }
        val plugins = getPlugins(MainActivityPlugin::class.java)
        for (plugin in plugins) {
        }
    }

    /**
     * Maps a trending path to a section code. A code already saved in the menu opens as a section
     * front titled with its name, hyphens turned into spaces, so "local-news" shows as "local
     * news". An unknown code goes through openTrendingArticle with a null section and an empty
     * name.
     */
    fun openTrendingLink(sectionPath: String) {
        val sectionCode: String? = trendingBarHelper.getSectionCode(sectionPath)
        val sectionName = if (sectionCode != null) trendingBarHelper.getSectionName(sectionCode) else ""
        val currentSectionName = sectionName.replace("-", " ")
        // Sections already in the menu are opened as a section front
        if (sectionCode != null && trendingBarHelper.isSectionSaved(sectionCode)) {
            openSection(sectionCode, currentSectionName)
            return
        }
        openTrendingArticle(sectionCode, currentSectionName, sectionPath)
    }

    /**
     * Navigation failures are logged and swallowed so a bad URL does not crash the activity. The
     * title is uppercased here again, which leaves already uppercased titles as they are.
     */
    fun openWebView(
        activity: BaseMainActivity,
        motionName: String?,
        url: String?,
        notificationIds: String?,
        deliveryId: String?,
        isFromGames: Boolean
    ) {
        try {
            appController.navigation.openWebView(
                activity, motionName?.uppercase(Locale.getDefault()), url, notificationIds, isFromGames
            )
        } catch (e: Exception) {
            Log.e(logTag, "openWebViewException", e)
        }
    }

    final override fun getAlertsManager(): AlertsManager {
        return appController.alertsManager
    }

    /**
     * This method will change to the first tab on the TabLayout
     */
    open fun selectFirstTab() {
        val baseAppBar: ViewGroup? = appBar
        if (baseAppBar != null && baseAppBar.childCount > 0) {
            val tabLayout = appBar!!.tabLayout
            val tab: TabLayout.Tab? = tabLayout?.getTabAt(0)
            if (tab != null && !tab.isSelected) {
                tab.select()
            }
        }
        val plugins = getPlugins(MainActivityPlugin::class.java)
        for (plugin in plugins) {
        }
    }

    /**
     * Sets up three toolbar states. Search mode shows the search view and hides the filter.
     * Non-search with toggleEnabled hides both the search view and the filter. Non-search without
     * toggleEnabled shows the filter, disabled at half opacity when the user has saved no topics.
     * The alert-settings icon is hidden in every state.
     */
    fun updateToolbarIcons(show_search_view: Boolean, toggleEnabled: Boolean) {
        if (show_search_view) {
            filterIcon!!.visibility = View.GONE
            settingsIcon!!.visibility = View.VISIBLE
            searchView!!.visibility = View.VISIBLE
        } else {
            settingsIcon!!.visibility = View.VISIBLE
            searchView!!.visibility = View.GONE
            if (!toggleEnabled) {
                filterIcon!!.visibility = View.VISIBLE
                if (BasePrefUtils.getSavedTopics(this).isEmpty()) {
                    filterIcon!!.isEnabled = false
                    filterIcon!!.alpha = 0.5f
                } else {
                    filterIcon!!.isEnabled = true
                    filterIcon!!.alpha = 1.0f
                }
                // The manage-topics tooltip appears at most once: only while the "For You" tab (id
                // 5) is active, and the GlobalAppSettings flag written next stops it from showing
                // again.
                if (!getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE)
                        .getBoolean("your_news_filter_shown", false)
                    && navigationPanel!!.activeTabId == 5
                ) {
                    showTooltip(filterIcon, getString(R.string.manage_topics), Gravity.BOTTOM)
                    getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
                        .putBoolean("your_news_filter_shown", true).apply()
                }
            } else {
                filterIcon!!.visibility = View.GONE
            }
        }
        alertSettingsIcon!!.visibility = View.GONE
    }

    /**
     * Routes a tapped link by type, and a null type is treated as LinkType.NONE. Article, blog and
     * video links open in the article pager together with every such URL on the page, so the
     * reader can swipe through them. Galleries check the paywall before opening the gallery
     * activity. Every other type checks the paywall with a normalised metering code, then opens in
     * a web view titled with the article id when the URL is non-empty and the network is up.
     */
    override fun onLinkClicked(
        url: String,
        type: LinkType?,
        headline: String?,
        contentType: LinkType?,
        articles: PageBuilderAPIResponse,
        articleId: String?,
        meteringCode: String?,
        imageUrl: String?,
        isFromSearch: Boolean
    ) {
        val linkType = type ?: LinkType.NONE
        when (linkType) {
            LinkType.ARTICLE, LinkType.BLOG, LinkType.VIDEO -> {
                val navigation: LatMainNavigation = appController.navigation
                val regionsContainer = articles.regionsContainer
                // Region order sets the swipe order in the pager: top, main, right rail, then
                // bottom; null regions are skipped in the loop.
                val regions = ArrayList<Region?>()
                regions.add(regionsContainer.topRegion)
                regions.add(regionsContainer.mainRegion)
                regions.add(regionsContainer.rightRail)
                regions.add(regionsContainer.bottomRegion)
                val articleUrls = ArrayList<String>()
                for (region in regions) {
                    val container: Container? = region
                    if (container != null && container.items != null) {
                        collectArticleUrls(container.items, articleUrls)
                    }
                }
                navigation.openArticles(this, url, articleUrls, articleId)
            }
            LinkType.GALLERY -> {
                if ((application as IMainApp).mainAppController.paywallManager
                        .isPaywalled(PaywallArticleMeta(url, meteringCode))
                ) {
                    startActivity(
                        (application as IMainApp).mainAppController.paywallManager
                            .createPaywallIntent(this, meteringCode)
                    )
                } else {
                    appController.navigation
                    startActivity(LatGalleryActivity.createIntent(this, url, null))
                }
            }
            else -> {
                var meterCode: String? = null
                val isPremiumArticle: Boolean
                // Without a paywall manager the link is treated as free, and meterCode stays null.
                if ((application as IMainApp).mainAppController.paywallManager != null) {
                    meterCode = ArticleMeta.getMeteringCode(meteringCode)
                    isPremiumArticle = (application as IMainApp).mainAppController.paywallManager
                        .isPaywalled(PaywallArticleMeta(url, meterCode))
                } else {
                    isPremiumArticle = false
                }
                if (isPremiumArticle) {
                    startActivity(
                        (application as IMainApp).mainAppController.paywallManager
                            .createPaywallIntent(this, meterCode)
                    )
                } else {
                    appController.configProvider
                    // An empty URL is silently ignored; when offline a short toast appears instead
                    // of the web view.
                    if (!TextUtils.isEmpty(url)) {
                        if (!ReachabilityUtil.isNetworkAvailable(this)) {
                            Toast.makeText(
                                this,
                                getString(R.string.network_is_disabled_message_live_blog),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            openWebView(this, articleId, url, "", null, false)
                        }
                    }
                }
            }
        }
        val plugins = getPlugins(MainActivityPlugin::class.java)
        for (plugin in plugins) {
        }
    }

    /**
     * Creates the e-newspaper fragment and starts the SollaRio SDK if it is not running yet
     *
     * @param productPubArray      Array of string to supported product-pub ID's for one time purchase and subscribers.
     * @param productCodeArray     Array of string to configure your product codes associated to the supported products codes for one time purchase and subscribers.
     */
    fun createSollaRioFragment(
        productPubArray: ArrayList<String>,
        productCodeArray: ArrayList<String>,
        smoothScrollTabStrip: Boolean?
    ): CustomSollaRioEditionFragment {
        val fragment = CustomSollaRioEditionFragment()
        val callback = SollaRioLoadCallback(this, smoothScrollTabStrip, fragment)
        val processor = SollaRioEditionFragmentProcessor()
        val sollaRioShortCode = appConfig.sollaRioShortCode
        fragment.c = ""
        fragment.b = ""
        fragment.a = ""
        fragment.d = ""
        fragment.k = EditionLoader(processor, sollaRioShortCode, fragment, this, productPubArray, productCodeArray)
        val app: Application = application
        val manager = SdkManager()
        val urlMask = getString(R.string.ps_url_mask)
        try {
            if (SdkManagerInstance.a == null) {
                SdkManagerInstance.a = manager
                // The short code is copied onto the fragment only when non-empty; a null or empty
                // code leaves that field as it was.
                if (sollaRioShortCode != null && sollaRioShortCode.length > 0) {
                    fragment.m = sollaRioShortCode
                }
                val apiKey = app.getString(R.string.ps_api_key)
                val readyListener = SollaRioReadyListener(
                    app, fragment, callback, urlMask
                )
                val sdkManager = SdkManagerInstance.a
                if (sdkManager != null) {
                    try {
                        ReaderManagerInstance.init(
                            sdkManager.createReaderManager(app), apiKey,
                            SdkStartupListener(sdkManager, app, readyListener)
                        )
                    } catch (e: Throwable) {
                        val reason = ContentException.Reason.EXCEPTION
                        val simpleName = sdkManager.javaClass.simpleName
                        ReaderManager.reportError(ContentException(reason, simpleName, e))
                    }
                }
                return fragment
            }
            // SDK already started: the fragment gets the running reader instance and the stored
            // config model, which may be null if no manager was stored.
            val instance = ReaderManagerInstance.getInstance()
            fragment.i = ConfigInstance(instance)
            val sdkManager = SdkManagerInstance.a
            val config: ConfigModel? = sdkManager?.configModel
            fragment.I(config)
            fragment.G(config, callback)
            return fragment
        } catch (e: Throwable) {
            callback.invoke(null)
            return fragment
        }
    }

    /**
     * Loads the trending bar items
     */
    fun loadTrendingItems() {
        getContentManagerObservable()
            .first()
            .flatMap(TrendingItemsMapper())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TrendingItemsSubscriber(this))
    }

    /**
     * Each replacement is pushed under the given name, so openSection can later pop back to it by
     * name and Back returns to the previous content; the new fragment is published at once rather
     * than waiting for the back-stack callback.
     */
    fun replaceContentFragment(manager: FragmentManager, url: String, fragment: Fragment) {
        val transaction = manager.beginTransaction()
        transaction.addToBackStack(url)
        transaction.replace(contentView!!.id, fragment, null)
        transaction.commit()
        fragmentSubject.onNext(fragment)
    }

    /**
     * URLs are collected in the order of the trending items, so the tab listener can match a tab
     * to its link.
     */
    fun setTrendingItems(trendingItems: TrendingItems) {
        val urlArray = ArrayList<String>()
        for (trending in trendingItems.trendingItems) {
            urlArray.add(trending.url)
        }
        val appBar = this.appBar
        val listener = TrendingTabSelectedListener(this)
        appBar!!.addOnTrendingTabSelectedListener(listener, urlArray)
    }

    /**
     * The indicator layout is inflated with no parent, since the tooltip hosts it itself; the text
     * goes into the view with id tv_indicator.
     */
    fun showTooltip(view: View?, text: String, gravity: Int) {
        val builder = SimpleTooltip.Builder(this)
        builder.anchorView = view
        builder.text = text
        builder.gravity = gravity
        builder.contentView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.layout_visual_indicator, null, false)
        builder.textViewId = R.id.tv_indicator
        builder.build().show()
    }

    /**
     * Null shows the logo image instead of a text title; any string, even an empty one, shows the
     * text and hides the logo.
     */
    fun showTitle(message: String?) {
        if (message == null) {
            titleText!!.visibility = View.GONE
            titleImage!!.visibility = View.VISIBLE
            return
        }
        titleText!!.text = message
        titleText!!.visibility = View.VISIBLE
        titleImage!!.visibility = View.GONE
    }

    /**
     * Alert screens show the settings and alert-settings icons and hide the filter and search
     * view.
     */
    fun showAlertIcons() {
        filterIcon!!.visibility = View.GONE
        settingsIcon!!.visibility = View.VISIBLE
        alertSettingsIcon!!.visibility = View.VISIBLE
        searchView!!.visibility = View.GONE
    }

    /**
     * Shows the content for a bottom tab id, using the mapping built in onCreate: 0 top news, 1
     * sections menu, 2 saved, 3 alerts, 5 "For You", 6 e-newspaper and 7 games. Ids 4 and 6 share
     * the e-newspaper path, and other ids change nothing. Picking a tab whose screen is already
     * showing leaves menuFragment null, so nothing is published again. IS_FOR_YOUR_NEWS_CHECK is
     * reset here and set to true only for tab 5.
     */
    fun showTab(tabId: Int) {
        Constants.IS_FOR_YOUR_NEWS_CHECK = false
        var menuFragment: Fragment? = null
        when (tabId) {
            0 -> {
                val manager = supportFragmentManager
                val currentFragment = manager.findFragmentById(contentView!!.id)
                // Reselecting top news when the fronts are already shown jumps to the first
                // section tab and scrolls its page to the top, with no new fragment.
                if (currentFragment is SectionFrontsFragment) {
                    selectFirstTab()
                    currentFragment.pager.currentFragment.scrollToTop()
                } else {
                    clearBackStack()
                    val transaction = manager.beginTransaction()
                    val sectionFronts = SectionFrontsFragment()
                    transaction.replace(contentView!!.id, sectionFronts, null)
                    transaction.commit()
                    // commit() is asynchronous, so these fields are set before the fronts
                    // fragment's lifecycle callbacks run.
                    sectionFronts.mainActivity = this
                    sectionFronts.scrollTrackListener = createScrollTracker()
                    menuFragment = sectionFronts
                }
            }
            1 -> {
                val manager = supportFragmentManager
                if (manager.findFragmentById(contentView!!.id) !is SectionsMenuFragment) {
                    clearBackStack()
                    val transaction = manager.beginTransaction()
                    val sectionsMenu = SectionsMenuFragment()
                    transaction.replace(contentView!!.id, sectionsMenu, null)
                    transaction.commit()
                    appController.tracking
                    menuFragment = sectionsMenu
                }
            }
            2 -> menuFragment = showSavedArticles(contentView!!.id)
            3 -> {
                val containerId = contentView!!.id
                appController.alertsManager
                // With topics enabled the alerts tab shows notifications; otherwise it shows the
                // alert settings or topics screen.
                menuFragment = if (AlertsManager.isTopicsEnabled()) {
                    openNotifications(containerId, false)
                } else {
                    showAlertSettings(containerId)
                }
            }
            4, 6 -> {
                // The paywall is shown only when the stored "paywall_on" flag is true and the user
                // is not premium; a missing flag counts as off, and the e-edition then opens
                // directly.
                val premiumUser = PaywallHelper.getInstance().accessHelper.isPreminumUser
                if (PaywallHelper.getInstance().sharedPreferences.getBoolean("paywall_on", false)
                    && !premiumUser
                ) {
                    val i = (application as IMainApp).mainAppController.paywallManager
                        .createPaywallIntent(this, "paidOnly")
                    i.putExtra("eNewspaperSelectedSource", "navTab")
                    navSource = "navTab"
                    // The fragment is published later by the settingsLauncher callback, after the
                    // paywall returns OK.
                    settingsLauncher.launch(i)
                } else {
                    menuFragment = createENewspaperFragment()
                }
            }
            5 -> {
                Constants.IS_FOR_YOUR_NEWS_CHECK = true
                val manager = supportFragmentManager
                if (manager.findFragmentById(contentView!!.id) !is SegmentControlFragment) {
                    clearBackStack()
                    val transaction = manager.beginTransaction()
                    val segmentControl = SegmentControlFragment()
                    transaction.replace(contentView!!.id, segmentControl, null)
                    transaction.commit()
                    menuFragment = segmentControl
                }
            }
            // The games tab loads only with a non-blank games URL; errors are logged so a failing
            // web view does not crash the tab switch.
            7 -> try {
                if (hasGamesUrl()) {
                    val manager = supportFragmentManager
                    clearBackStack()
                    val transaction = manager.beginTransaction()
                    val url = puzzmoGamesUrl
                    val bundle = Bundle()
                    bundle.putString("web_url_param", url)
                    val gameFragment = GameWebViewFragment()
                    gameFragment.arguments = bundle
                    transaction.replace(contentView!!.id, gameFragment, null)
                    transaction.commit()
                    menuFragment = gameFragment
                }
            } catch (e: Exception) {
                Log.e(logTag, "showGamesNavTabException", e)
            }
        }
        // After setting a new fragment we should notify the listeners about that
        if (menuFragment != null) {
            fragmentSubject.onNext(menuFragment)
        }
    }

    /**
     * Flips the follow state of one topic: a topic found in topicIds is sent with false, otherwise
     * with true. For example, with topicIds {"a"}, toggling "a" sends false and toggling "b" sends
     * true. TopicSubscriber receives the previous state on the main thread.
     */
    final override fun toggleTopic(topicId: String?) {
        val ids = topicIds
        val isTopicSelected = ids != null && ids.contains(topicId)

        //collect recent set of topics, either to add or remove topic id
        topicSubscription = (application as IMainApp).mainAppController.contentManager
            .updateTopic(topicId, !isTopicSelected)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TopicSubscriber(this, isTopicSelected, topicId))
    }

    /**
     * Returns null when saved articles are already shown; the containerId!! fails fast on null.
     * This method does not publish the fragment; showTab publishes what it returns.
     */
    fun showSavedArticles(containerId: Int?): SavedArticlesFragment? {
        val manager = supportFragmentManager
        if (manager.findFragmentById(containerId!!) is SavedArticlesFragment) {
            return null
        }
        clearBackStack()
        val transaction = manager.beginTransaction()
        val fragment = SavedArticlesFragment()
        transaction.replace(containerId, fragment, null)
        transaction.commit()
        appController.tracking
        return fragment
    }

    /**
     * A null topicIds set means no topic is followed.
     */
    final override fun isTopicFollowed(topicId: String?): Boolean {
        val ids = topicIds
        return ids != null && ids.contains(topicId)
    }

    /**
     * A new factory is created on every call, bound to this activity.
     */
    final override fun getSectionFragmentFactory(): DefaultSectionFragmentFactory {
        return DefaultSectionFragmentFactory(this)
    }

    /**
     * The games list is wrapped as a single element of a one-item list for the tracking call;
     * failures are logged only.
     */
    final override fun trackTrendingGameTap() {
        try {
            analyticsUtils.trackGamesTrendingTap(Collections.singletonList(games), puzzmoGamesUrl)
        } catch (e: Exception) {
            Log.e(logTag, "trackTrendingGameTapEventException", e)
        }
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity.
     */
    final override fun attachBaseContext(context: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context))
    }

    /**
     * Emits the shared content manager once, synchronously, to each subscriber.
     */
    final override fun getContentManagerObservable(): ScalarSynchronousObservable<ContentManager> {
        val manager: ContentManager = appController.contentManager
        return ScalarSynchronousObservable.create(manager)
    }

    /**
     * Pops every back-stack entry at once while the listener's notifications are muted, so no
     * intermediate fragment is published; the flag is restored afterwards instead of forced to
     * true. For example, with three entries, three immediate pops run and the caller then
     * publishes only its own new fragment. The listener still updates the toolbar on each pop.
     */
    fun clearBackStack() {
        val manager = supportFragmentManager
        var backStackCount = manager.backStackEntryCount
        val listener = backStackListener
        val notificationsEnabled = listener.notificationsEnabled
        listener.notificationsEnabled = false
        while (backStackCount > 0) {
            manager.popBackStackImmediate()
            backStackCount--
        }
        listener.notificationsEnabled = notificationsEnabled
    }

    final override fun getImageLoader(): AnimatedImageLoader {
        return appController.imageLoader
    }

    /**
     * A non-empty collection shows the tab strip and flattens the toolbar; a null or empty one
     * hides the strip and restores the toolbar elevation from mc_toolbar_elevation.
     */
    open fun setSectionTabs(collection: Collection<*>?) {
        if (collection != null && !collection.isEmpty()) {
            val bar = appBar!!
            var i = 0
            bar.animateTabs(-1.0f, 0.0f, 0)
            toolbarState.toolbar.elevation = 0.0f
            val iterator = collection.iterator()
            // Keep the current tabs when they already show the same titles
            if (bar.tabCount > 0) {
                while (true) {
                    if (i >= bar.tabCount && !iterator.hasNext()) {
                        return
                    }
                    if (!iterator.hasNext()) {
                        break
                    }
                    val title = iterator.next() as String?
                    val tab: TabLayout.Tab? = bar.tabLayout?.getTabAt(i)
                    if (tab == null || !TextUtils.equals(title, tab.text)) {
                        break
                    }
                    i++
                }
            }
            // The selection listener is detached during the rebuild so creating the tabs does not
            // trigger onTabSelected and switch sections.
            bar.tabLayout?.removeOnTabSelectedListener(this)
            bar.setTabs(collection)
            bar.tabLayout?.addOnTabSelectedListener(this)
            val plugins = getPlugins(MainActivityPlugin::class.java)
            for (plugin in plugins) {
            }
            return
        }
        appBar!!.animateTabs(0.0f, -1.0f, 8)
        toolbarState.toolbar.elevation =
            resources.getDimensionPixelSize(R.dimen.mc_toolbar_elevation).toFloat()
    }

    final override fun getSectionsMenuManager(): SectionsMenuManager {
        return appController.sectionsMenuManager
    }

    final override fun getSearchManager(): SearchManager {
        return appController.searchManager
    }

    /**
     * First tries to return to an existing "section/<type>" back-stack entry; flag 0 pops only the
     * entries above it, keeping that entry on top. If none exists, the title shows the section
     * name and a new front is pushed: SavedArticlesFragment when either name is "saved" in any
     * case, otherwise a single section front. A null type that is not matched as saved throws at
     * type!!.
     */
    override fun openSection(type: String?, section: String?) {
        val manager = supportFragmentManager
        val url = "section/$type"
        val listener = backStackListener
        val notificationsEnabled = listener.notificationsEnabled
        val popped = manager.popBackStackImmediate(url, 0)
        listener.notificationsEnabled = notificationsEnabled
        if (!popped) {
            showTitle(section)
            if (section?.lowercase(Locale.getDefault()) != "saved"
                && type!!.lowercase(Locale.getDefault()) != "saved"
            ) {
                replaceContentFragment(manager, url, SingleSectionFrontFragment.newInstance(type, section, true))
                updateToolbarIcons(false, true)
            } else {
                replaceContentFragment(manager, url, SavedArticlesFragment())
                updateToolbarIcons(false, false)
                filterIcon!!.visibility = View.GONE
            }
            val plugins = getPlugins(MainActivityPlugin::class.java)
            for (plugin in plugins) {
            }
        }
    }

    final override fun getSectionContentManagerObservable(): ScalarSynchronousObservable<ContentManager> {
        val manager: ContentManager = appController.sectionContentManager
        return ScalarSynchronousObservable.create(manager)
    }

    /**
     * A single section front takes any new ad slot. On the section fronts pager only a slot whose
     * type equals the current page's title, ignoring case, is applied, so other pages do not
     * change the footer. A missing footer ad or slot id changes nothing.
     */
    final override fun onFooterAdChanged(type: String?, adSlotId: String?) {
        if (footerAd != null && adSlotId != null) {
            val fragment = fragmentSubject.value
            if (fragment is SingleSectionFrontFragment) {
                footerAd!!.setAdUnit(adSlotId, null)
                return
            }
            if (fragment is SectionFrontsFragment) {
                val sectionTitle = fragment.pager.sectionTitle
                if (type != null && type.equals(sectionTitle, ignoreCase = true)) {
                    footerAd!!.setAdUnit(adSlotId, null)
                }
            }
        }
    }

    final override fun getAdViewFactory(): AdViewFactory {
        return appController.adViewFactory
    }

    /**
     * Fetches the user's topics only for a logged-in user with a non-empty id; the cast means it
     * works only when this activity is a MainActivity.
     */
    fun getTopics() {
        if (PaywallHelper.getInstance().isUserLoggedIn
            && !TextUtils.isEmpty(DataHelper.getLoggedInUser().userId)
        ) {
            val userId = DataHelper.getLoggedInUser().userId
            val activity = this as MainActivity
            PaywallHelper.getInstance().apiManager.getTopic(userId, TopicCallback(activity, activity))
        }
    }

    final override fun getAlertsManagerObservable(): ScalarSynchronousObservable<AlertsManager> {
        val manager: AlertsManager = appController.alertsManager
        return ScalarSynchronousObservable.create(manager)
    }

    /**
     * Popup decisions are delegated to the shared-preferences tracker created in onCreate.
     */
    final override fun shouldShowPopup(articles: PageBuilderAPIResponse, s: String?): Boolean {
        return popupTracker.shouldShowPopup(articles, s)
    }

    /**
     * A single article opens in the pager as a one-item list with no title.
     */
    final override fun openArticle(articleUrl: String) {
        appController.navigation.openArticles(this, articleUrl, arrayListOf(articleUrl), null)
        appController.tracking
        val plugins = getPlugins(MainActivityPlugin::class.java)
        for (plugin in plugins) {
        }
    }

    /**
     * Opens the breaking-news URL as a one-item pager titled "Breaking News".
     */
    final override fun openBreakingNews(url: String) {
        appController.navigation.openArticles(this, url, ArrayList(Arrays.asList(url)), "Breaking News")
    }

    final override fun provideNightModeManager(): NightModeManager? {
        return nightModeManager
    }

    /**
     * A cancelled result for activityRequestCode closes the main screen; every other result is
     * left to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == activityRequestCode!! && resultCode == RESULT_CANCELED) {
            finish()
        }
    }

    /**
     * While the search view is expanded, Back first collapses it. If search results fill the
     * container, the results entry is also popped and the fragment now shown is published. Either
     * way the press is consumed; otherwise default Back handling runs.
     */
    final override fun onBackPressed() {
        val model = toolbarState
        val search = model.searchView
        if (search != null && !search.isIconified) {
            model.collapseSearch()
            if (supportFragmentManager.findFragmentById(contentView!!.id) is SearchFragment) {
                super.onBackPressed()
                val fragment = supportFragmentManager.findFragmentById(contentView!!.id)
                if (fragment != null) {
                    fragmentSubject.onNext(fragment)
                }
            }
            return
        }
        super.onBackPressed()
    }

    /**
     * Dispatches the toolbar icons by view id: alert settings in the content container, the
     * settings activity, or the topic filter.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.iv_alert_settings) {
            showAlertSettings(contentView!!.id)
            return
        }
        if (view.id == R.id.iv_settings) {
            appController.navigation
            startActivity(Intent(this, SettingsActivity::class.java))
            return
        }
        if (view.id == R.id.iv_filter) {
            showTopicFilter(false)
        }
    }

    /**
     * The tab at the current selected position is selected again before the framework handles the
     * change, so the strip keeps its selection.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val bar = appBar!!
        val position = bar.selectedTabPosition
        val tabLayout = bar.tabLayout
        val tab = tabLayout?.getTabAt(position)
        if (tab != null) {
            tab.select()
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * ActivityHook implementations are found through ServiceLoader and run before super.onCreate;
     * loading the hook class by name means a build without it simply skips this step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            val iterator = ServiceLoader.load(
                application.classLoader.loadClass("com.evrerel.plugins.ActivityHook"),
                application.classLoader
            ).iterator()
            while (iterator.hasNext()) {
                val activityHook = iterator.next() as ActivityHook
                activityHook.onPreCreate()
            }
        } catch (ex: ClassNotFoundException) {
        }
        super.onCreate(savedInstanceState)

        // The in-app update check runs with mode 0 here and mode 1 in onResume; a failed check is
        // only logged.
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener(AppUpdateInfoListener(this, appUpdateManager, 0))
            .addOnFailureListener { e -> Log.w(logTag, "App update check failed", e) }

        appConfig = (application as IMainApp).configManager.appConfig as AppConfig

        setContentView(R.layout.activity_main)
        val content: View? = findViewById(R.id.content)
        // Each required view is checked by type, and a missing or wrong view fails with
        // IllegalStateException naming its id.
        check(content is ViewGroup) { "MainActivity layout must have ViewGroup with id=\"@id/content\"" }

        val navigationPanel: View? = findViewById(R.id.navigation_panel)
        check(navigationPanel is NavigationPanelView) { "MainActivity layout must have NavigationPanelView with id=\"@id/navigation_panel\"" }

        val appBarLayout: View? = findViewById(R.id.appbar)
        check(appBarLayout is AppBarLayoutWithTabs) { "MainActivity layout must have AppBarLayoutWithTabs with id=\"@id/appbar\"" }

        val toolbar: View? = findViewById(R.id.toolbar)
        check(toolbar is Toolbar) { "MainActivity layout must have Toolbar with id=\"@id/toolbar\"" }

        val logoImage: View? = findViewById(R.id.title_image)
        check(logoImage is ImageView) { "MainActivity layout must have ImageView for logo image with id=\"@id/title_image\"" }

        val titleText: View? = findViewById(R.id.title_text)
        check(titleText is TextView) { "MainActivity layout must have TextView for title with id=\"@id/title_text\"" }

        val tabLayout: View? = findViewById(R.id.tab_layout)
        check(tabLayout is MainTabLayout) { "MainActivity layout must have MainTabLayout for tabs with id=\"@id/tab_layout\"" }

        // A non-IMainApp application fails with IllegalArgumentException before appController is
        // read.
        require(application is IMainApp) { "Application must implement IMainApp" }
        appController = (application as IMainApp).mainAppController
        val backStackReceiver = BackStackReceiver(this)
        // From API 33 a runtime receiver must declare whether it is exported, so the flag is
        // passed only on those versions.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(
                backStackReceiver,
                IntentFilter(Constants.INTENT_SECTIONS_UPDATED),
                Context.RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(backStackReceiver, IntentFilter(Constants.INTENT_SECTIONS_UPDATED))
        }

        trendingBarHelper = TrendingBarHelper()
        popupTracker = SharedPrefPopupTracker(this)
        trendingBarViewModel = ViewModelProvider(this).get(TrendingBarViewModel::class.java)
        trendingBarViewModel.trendingBarItems.observe(this, ActivityResultObserver(this, 5))

        this.contentView = findViewById(R.id.content)
        this.navigationPanel = findViewById(R.id.navigation_panel)
        this.appBar = findViewById(R.id.appbar)
        val trendingInPageBar: MainTabLayout? = findViewById(R.id.trending_bar)
        val trendingInTitleBar: MainTabLayout? = findViewById(R.id.trending_bar_title)
        this.footerContainer = findViewById(R.id.sections_footer_container)
        this.settingsIcon = findViewById(R.id.iv_settings)
        this.alertSettingsIcon = findViewById(R.id.iv_alert_settings)
        this.searchView = findViewById(R.id.search_view)
        this.filterIcon = findViewById(R.id.iv_filter)

        this.navigationPanel!!.onTabSelectedListener = SectionsTabSelectedListener(this)
        val bar: AppBarLayoutWithTabs? = this.appBar
        if (bar != null) {
            bar.tabLayout?.addOnTabSelectedListener(this)
        }
        // The toolbar state needs the activity's toolbar, so it is created after the views are
        // found.
        toolbarState = ToolbarStateModel(this)
        this.navigationPanel!!.tabClickListener = TabClickHandler(this)

        val sectionsContext: Context = (applicationContext as BaseApplication).appServices.sectionsProvider.context
        try {
            // Sections come from the site-service config, falling back to the sections-menu config
            // when that is null. Page-builder section ids are stored statically on
            // TrendingBarHelper, and any failure is logged without stopping startup.
            val siteServiceConfig: BaseConfig? =
                (sectionsContext.applicationContext as IMainApp).configManager.siteServiceConfig
            val sections = ((siteServiceConfig
                ?: (sectionsContext.applicationContext as IMainApp).configManager.sectionsMenuConfig)
                    as SiteServiceConfig).sections
            if (sections != null && !sections.isEmpty()) {
                TrendingBarHelper.sections = sections.stream()
                    .filter { it.linkType == Section.Type.PAGE_BUILDER }
                    .map { it.sectionId }
                    .collect(Collectors.toList())
                sections.forEach(SectionConsumer(0))
            }
        } catch (e: Exception) {
            Log.e("getSectionsException", e.toString())
        }

        bottomNavTabs = appConfig.bottomNavTabs
        try {
            // Sets the static games URL that hasGamesUrl reads; a failure leaves the URL and the
            // games list as they were.
            puzzmoGamesUrl = appConfig.puzzmoGamesURL
            games = appConfig.games
        } catch (e: Exception) {
            Log.e(logTag, "getGamesInformationException: ", e)
        }

        // Each numeric index picks an attribute from the MainActivityTheme styleable and falls
        // back to a bundled resource; the array is recycled in finally even when a read throws.
        val defs = theme.obtainStyledAttributes(com.selrator.maincontroller.R.styleable.MainActivityTheme)
        try {
            topNewsIcon = defs.getResourceId(5, R.drawable.mc_tab_icon_latestnews)
            sectionsIcon = defs.getResourceId(6, R.drawable.mc_tab_icon_sections)
            alertsIcon = defs.getResourceId(1, R.drawable.mc_tab_icon_alerts)
            yourNewsIcon = defs.getResourceId(9, R.drawable.mc_tab_icon_for_you)
            savedIcon = defs.getResourceId(7, R.drawable.mc_tab_icon_saved)
            newspaperIcon = defs.getResourceId(8, R.drawable.mc_tab_icon_newspaper)
            defs.getResourceId(8, R.drawable.icon_settings)
            gamesIcon = defs.getResourceId(3, R.drawable.mc_tab_icon_games)
            titleTopNews = if (defs.hasValue(14)) defs.getString(14) else getString(R.string.mc_title_top_news)
            sectionsMenuTitle = if (defs.hasValue(15)) defs.getString(15) else getString(R.string.mc_title_sections_menu)
            alertsTitle = if (defs.hasValue(11)) defs.getString(11) else getString(R.string.mc_title_alerts)
            yourNewsTitle = if (defs.hasValue(19)) defs.getString(19) else getString(R.string.mc_title_your_news)
            savedTitle = if (defs.hasValue(17)) defs.getString(17) else getString(R.string.mc_title_saved)
            newspaperTitle = if (defs.hasValue(16)) defs.getString(16) else getString(R.string.mc_title_newspaper)
            if (defs.hasValue(18)) {
                defs.getString(18)
            } else {
                getString(R.string.mc_title_settings)
            }
            gamesTitle = if (defs.hasValue(12)) defs.getString(12) else getString(R.string.mc_title_games_nav)
            navTabBackground = defs.getResourceId(2, 0)
            navTabTextColor = defs.getResourceId(0, android.R.color.black)
            navTabTextAppearance = defs.getResourceId(10, R.style.NavigationPanelTextAppearance)
        } finally {
            defs.recycle()
        }

        val panel = this.navigationPanel!!
        // Builds the bottom tabs in configured order. "NewsPaper" becomes the e-newspaper tab (id
        // 6) when SollaRio is on, else a saved tab (id 2). "Games" is added only with a non-empty
        // games URL, and unknown titles add nothing.
        for (model in Utils.getOrderedActiveBottomNavTabs(bottomNavTabs!!)) {
            when (model.title) {
                "NewsPaper" -> if (appConfig.isSollaRio) {
                    panel.addTab(NavigationPanelView.Tab(6, newspaperTitle, newspaperIcon, navTabTextAppearance, navTabTextColor, navTabBackground))
                } else {
                    panel.addTab(NavigationPanelView.Tab(2, savedTitle, savedIcon, navTabTextAppearance, navTabTextColor, navTabBackground))
                }
                "YourNews" -> panel.addTab(NavigationPanelView.Tab(5, yourNewsTitle, yourNewsIcon, navTabTextAppearance, navTabTextColor, navTabBackground))
                "Games" -> {
                    val gamesUrl = appConfig.puzzmoGamesURL
                    if (gamesUrl != null && !gamesUrl.isEmpty()) {
                        panel.addTab(NavigationPanelView.Tab(7, gamesTitle, gamesIcon, navTabTextAppearance, navTabTextColor, navTabBackground))
                    }
                }
                "Saved" -> panel.addTab(NavigationPanelView.Tab(2, savedTitle, savedIcon, navTabTextAppearance, navTabTextColor, navTabBackground))
                "TopNews" -> panel.addTab(NavigationPanelView.Tab(0, titleTopNews, topNewsIcon, navTabTextAppearance, navTabTextColor, navTabBackground))
                "Sections" -> panel.addTab(NavigationPanelView.Tab(1, sectionsMenuTitle, sectionsIcon, navTabTextAppearance, navTabTextColor, navTabBackground))
                "Alerts" -> panel.addTab(NavigationPanelView.Tab(3, alertsTitle, alertsIcon, navTabTextAppearance, navTabTextColor, navTabBackground))
            }
        }

        // The starting tab is chosen only on a fresh start: "For You" (id 5) when launched from
        // the no-topics screen, otherwise top news; a restored activity keeps its saved selection.
        if (savedInstanceState == null) {
            if (intent.getBooleanExtra("from_no_topics_screen", false)) {
                this.navigationPanel!!.activeTabId = 5
            } else {
                this.navigationPanel!!.activeTabId = 0
            }
        }

        supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        this.titleText = findViewById(R.id.title_text)
        this.titleImage = findViewById(R.id.title_image)
        // The screen starts with the logo showing instead of a text title.
        showTitle(null)
        nightModeManager = NightModeManager(this)

        val adConfiguration: AdsConfig? = appConfig.footerAd
        val adFree = NavigaHelper.getInstance().isAdFree
        // The footer ad is created only when the config enables it and the user is not ad-free;
        // otherwise footerAd stays null and every footer call skips it.
        if (adConfiguration != null && adConfiguration.enabled && !adFree) {
            footerAd = DfpFooterAd(applicationContext, footerContainer, true)
        }
        settingsIcon!!.setOnClickListener(this)
        filterIcon!!.setOnClickListener(this)
        alertSettingsIcon!!.setOnClickListener(this)
        analyticsUtils = AnalyticsUtils(this)
        sollaRioHelper = SollaRioHelper(analyticsUtils)
        vwoHelper = VwoFmeHelper
        VwoFmeHelper.a(this)
    }

    /**
     * The search view is given unlimited width so it can fill the toolbar. The up button follows
     * the search state unless the "For You" tab or a root-like fragment is showing: it is on when
     * the search view is hidden or expanded. Notification and alert-settings screens always turn
     * it off.
     */
    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        toolbarState.setSearchView(searchView)
        searchView!!.maxWidth = Int.MAX_VALUE
        val fragment = supportFragmentManager.findFragmentById(contentView!!.id)
        if (navigationPanel!!.activeTabId != 5 && fragment !is SingleSectionFrontFragment
            && fragment !is NoTopicsFragment && fragment !is SectionsMenuFragment
            && fragment !is SollaRioEditionFragment
        ) {
            val model = toolbarState
            val showUp = searchView!!.visibility != View.VISIBLE || !searchView!!.isIconified
            model.activity.supportActionBar?.setDisplayHomeAsUpEnabled(showUp)
        }
        if (fragment is NotificationsFragment || fragment is AlertSettingsFragment) {
            toolbarState.activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
        return true
    }

    /**
     * The footer ad is destroyed before the superclass runs; the last topic update is unsubscribed
     * afterwards.
     */
    final override fun onDestroy() {
        val ad = footerAd
        if (ad != null) {
            ad.destroy()
        }
        super.onDestroy()
        val subscription = topicSubscription
        if (subscription != null) {
            subscription.unsubscribe()
        }
    }

    /**
     * Handles search intents. If results are already showing and the query changed, the adapter is
     * emptied and the search re-run in place. Otherwise a SearchFragment is pushed on the back
     * stack with the configured base URL; a search intent without a "query" extra throws at
     * query!!.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if ("android.intent.action.SEARCH" == intent.action) {
            val query = intent.getStringExtra("query")
            val fragment = supportFragmentManager.findFragmentById(contentView!!.id)
            if (fragment is SearchFragment) {
                val currentQuery: String = fragment.query
                if (currentQuery != query && query != null) {
                    fragment.query = query
                    val adapter: SearchAdapter = fragment.resultsAdapter
                    adapter.items.clear()
                    adapter.footerMessage = null
                    adapter.hasMore = false
                    adapter.notifyDataSetChanged()
                    fragment.doSearch(40, 0L)
                }
            } else {
                val searchBaseUrl =
                    (appController.configProvider.app.configManager.appConfig as com.config.AppConfig).baseUrl
                val manager = supportFragmentManager
                if (manager.findFragmentById(contentView!!.id) !is SearchFragment) {
                    val searchId = appConfig.searchId
                    val transaction = manager.beginTransaction()
                    val searchFragment = SearchFragment()
                    searchFragment.baseUrl = searchBaseUrl
                    searchFragment.query = query!!
                    transaction.replace(contentView!!.id, searchFragment, null)
                    transaction.addToBackStack("SearchFragment")
                    transaction.commit()
                    fragmentSubject.onNext(searchFragment)
                    appController.tracking
                }
            }
            // Running pending transactions makes the new search fragment findable before the menu
            // is rebuilt, so onPrepareOptionsMenu can copy its query into the search view.
            val manager = supportFragmentManager
            manager.executePendingTransactions()
            supportInvalidateOptionsMenu()
            toolbarState.collapseSearch()
        }
    }

    /**
     * The toolbar home button behaves like Back; other items are passed to the superclass and
     * reported as not handled.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) {
            super.onOptionsItemSelected(item)
            return false
        }
        onBackPressed()
        return true
    }

    /**
     * Releases both subscriptions made while resumed, so fragment changes and section tab updates
     * are not handled while paused.
     */
    override fun onPause() {
        super.onPause()
        val subscription = resumeSubscription
        if (subscription != null) {
            subscription.unsubscribe()
        }
        resumeSubscription = null
        val subscriptions = sectionsSubscriptions
        if (subscriptions != null && !subscriptions.isUnsubscribed) {
            sectionsSubscriptions!!.unsubscribe()
        }
        sectionsSubscriptions = null
    }

    /**
     * When search results are showing, their query is copied into the search view without
     * submitting it, and focus is removed from the field.
     */
    final override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (supportFragmentManager.findFragmentById(contentView!!.id) is SearchFragment) {
            val query: String =
                (supportFragmentManager.findFragmentById(contentView!!.id) as SearchFragment).query
            if (!TextUtils.isEmpty(query)) {
                searchView!!.setQuery(query, false)
                searchView!!.clearFocus()
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Subscribes to fragmentSubject with distinctUntilChanged, so publishing the same fragment
     * twice in a row reaches OnFragmentChangeAction once. The fragment in the container is then
     * published, unless the paywall result already published one, and the up button is enabled
     * exactly when the back stack is non-empty.
     */
    override fun onResume() {
        super.onResume()
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener(AppUpdateInfoListener(this, appUpdateManager, 1))
            .addOnFailureListener { e -> Log.w(logTag, "App update check failed", e) }

        val manager = supportFragmentManager
        // Listen for fragment changes & send subject events
        resumeSubscription = fragmentSubject.asObservable().distinctUntilChanged().subscribe(OnFragmentChangeAction(this))

        // Send fragment change immediately on resume
        val fragment = manager.findFragmentById(contentView!!.id)
        if (fragment != null) {
            if (!skipNextNotify!!) {
                fragmentSubject.onNext(fragment)
            }
            skipNextNotify = false
        }

        // Update toolbar on resume
        val isUp = manager.backStackEntryCount > 0
        val model = toolbarState
        model.upEnabled = isUp
        model.updateToolbarState(true)

        val user: User? = DataHelper.getLoggedInUser()
        if (user != null) {
            NavigaHelper.getInstance().oneDayEntitlementCheck(user)
        }
        // The games tab is not kept selected across a resume; the panel returns to defaultTabId.
        if (navigationPanel!!.activeTabId == 7) {
            navigationPanel!!.activeTabId = defaultTabId!!
        }
    }

    /**
     * Shows the "For You" tooltip above that tab once, then stores the flag. Without that tab
     * nothing is shown and the flag stays unset, so the check repeats on each start; exceptions
     * are logged only.
     */
    override fun onStart() {
        super.onStart()
        if (!getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE)
                .getBoolean("your_news_indicator_shown", false)
        ) {
            try {
                if (Utils.hasYourNewsTab(navigationPanel!!.tabs)) {
                    val yourNewsTabIndex = navigationPanel!!.indexOfTabId(5)!!
                    showTooltip(
                        navigationPanel!!.getChildAt(yourNewsTabIndex),
                        getString(R.string.your_news_visual_indicator_text),
                        Gravity.TOP
                    )
                    getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
                        .putBoolean("your_news_indicator_shown", true).apply()
                    return
                }
            } catch (e: Exception) {
                Log.e(logTag, "setVisualIndicatorException", e)
            }
        }
    }

    final override fun onTabReselected(tab: TabLayout.Tab) {}

    /**
     * Tab positions in the app bar map straight to section positions in the SectionsFragment;
     * every plugin is told of the selection.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        val fragment = supportFragmentManager.findFragmentById(contentView!!.id)
        if (fragment is SectionsFragment) {
            fragment.selectSection(tab.position)
        }
        val plugins = getPlugins(MainActivityPlugin::class.java)
        for (plugin in plugins) {
            plugin.onSectionTabSelected()
        }
    }

    final override fun onTabUnselected(tab: TabLayout.Tab) {}

    final override fun openNotification(url: String?, notificationType: String?) {
        val navigation: LatMainNavigation = appController.navigation
        if (!TextUtils.isEmpty(url)) {
            if (notificationType!!.equals("WEB", ignoreCase = true)) {
                navigation.openWebView(
                    this,
                    resources.getString(R.string.section_name_alerts),
                    url, null, false
                )
            } else {
                var formattedUrl: String = if (url!!.contains("app://")) {
                    url.replace("app://", "")
                } else {
                    url
                }
                if (!formattedUrl.startsWith("https://")) {
                    formattedUrl = "https://$formattedUrl"
                }
                val articleUrls = ArrayList<String>()
                articleUrls.add(formattedUrl)
                val intent = ArticlesActivity.createIntent(
                    this,
                    LatArticlesActivity::class.java,
                    LatGalleryActivity::class.java,
                    formattedUrl,
                    articleUrls,
                    resources.getString(R.string.section_name_alerts),
                    null,
                    true
                )
                intent.putExtra("ArticlesActivity.isNotification", true)
                // Setting the flags this way replaces any others, leaving only single-top, so an
                // articles screen already on top is reused.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
        }
        val plugins = getPlugins(MainActivityPlugin::class.java)
        for (plugin in plugins) {
        }
    }

    /**
     * Skips the post when the topics equal storedTopics element by element; otherwise it posts
     * only for a logged-in user with a non-empty id. storedTopics is not updated here.
     */
    fun postTopic(topic: ArrayList<*>) {
        if (storedTopics == topic) {
            Log.i("Topic_API", "Topics already stored BaseMainActivity")
            return
        }
        if (PaywallHelper.getInstance().isUserLoggedIn
            && !TextUtils.isEmpty(DataHelper.getLoggedInUser().userId)
        ) {
            val userId = DataHelper.getLoggedInUser().userId
            PaywallHelper.getInstance().apiManager.postTopic(topic, userId, false, TopicPostCallback())
        }
    }

    /**
     * Like openNotifications, but it always returns null when notifications are already showing,
     * and it also passes the isFromCustomize flag and the content container id as arguments.
     */
    final override fun showNotifications(containerId: Int, isFromCustomize: Boolean): NotificationsFragment? {
        val manager = supportFragmentManager
        if (manager.findFragmentById(containerId) is NotificationsFragment) {
            return null
        }
        clearBackStack()
        val transaction = manager.beginTransaction()
        val fragment = NotificationsFragment()
        fragment.isStandalone = false
        val isMultiEdition = isMultiEdition()
        var args = fragment.arguments
        if (args == null) {
            args = Bundle()
        }
        args.putBoolean("ARG_SHOW_SETTINGS_ON_TOP", isMultiEdition)
        fragment.arguments = args
        val bundle = args
        bundle.putBoolean("isFromCustomize", isFromCustomize)
        bundle.putInt("fragmentId", contentView!!.id)
        fragment.arguments = bundle
        transaction.replace(containerId, fragment, null)
        transaction.commit()
        appController.tracking
        fragmentSubject.onNext(fragment)
        return fragment
    }

    /**
     * Live video opens in a web view with a fixed title and no delivery id.
     */
    final override fun openLiveVideo(url: String?) {
        openWebView(this, "Live Video", url, null, null, false)
    }

    /**
     * True when any plugin reports alert topics; showAlertSettings uses it to pick the topics
     * screen.
     */
    open fun hasAlertTopics(): Boolean {
        val plugins = getPlugins(MainActivityPlugin::class.java)
        for (plugin in plugins) {
            if (plugin.hasAlertTopics()) {
                return true
            }
        }
        return false
    }

    abstract fun showArticle(article: ArticleModel)

    /**
     * Ignores the argument and always continues with false.
     */
    override fun showTopicFilter(isUserInitated: Boolean) = onContinueSelected(false)

    abstract fun createScrollTracker(): SectionsScrollOnTrackEventListener

    /**
     * Publishes the fragment on top after every back-stack change unless clearBackStack has muted
     * notifications, then updates the toolbar. With entries on the stack, settings are hidden and
     * the title aligns to the start, while the search view stays visible only for search results.
     * At the root, search and settings show and the title is centered.
     */
    inner class FragmentsBackStackListener : FragmentManager.OnBackStackChangedListener {

        @JvmField
        var notificationsEnabled: Boolean = true

        override fun onBackStackChanged() {
            val manager = supportFragmentManager
            val fragment = manager.findFragmentById(contentView!!.id)
            if (fragment != null && notificationsEnabled) {
                fragmentSubject.onNext(fragment)
            }
            val isUp = manager.backStackEntryCount > 0
            val model = toolbarState
            model.upEnabled = isUp
            model.updateToolbarState(true)
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            if (isUp) {
                settingsIcon!!.visibility = View.GONE
                if (fragment is SearchFragment) {
                    searchView!!.visibility = View.VISIBLE
                    return
                }
                searchView!!.visibility = View.GONE
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                params.addRule(RelativeLayout.ALIGN_PARENT_START)
                titleText!!.layoutParams = params
                return
            }
            searchView!!.visibility = View.VISIBLE
            settingsIcon!!.visibility = View.VISIBLE
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            titleText!!.layoutParams = params
        }
    }

    /**
     * The games URL is static so the static hasGamesUrl can read it; onCreate sets it from
     * appConfig.
     */
    companion object {
        @JvmField
        var puzzmoGamesUrl: String? = null

        @JvmField
        var storedTopics: ArrayList<Any?> = ArrayList()

        /**
         * Query if any of the user's registration method is logged in
         *
         * @return true if user is currently logged-in
         */
        @JvmStatic
        fun isAnyLoginActive(): Boolean {
            val instance = PaywallHelper.getInstance()
            return instance.isUserLoggedIn
                    || instance.isFacebookLogin
                    || instance.isAuth0Login
                    || instance.isTwitterLogin
        }

        @JvmStatic
        fun refreshSectionFronts(activity: BaseMainActivity) {
            val currentFragment = activity.currentFragment
            if (currentFragment is SingleSectionFrontFragment) {
                currentFragment.sectionLayout!!.adapter.notifyDataSetChanged()
            }
            val currentFragment2 = activity.currentFragment
            if (currentFragment2 is SectionFrontsFragment) {
                val currentFragment3: BaseSectionFragment = currentFragment2.pager.currentFragment
                if (currentFragment3 is SingleSectionFrontFragment) {
                    currentFragment3.sectionLayout!!.adapter.notifyDataSetChanged()
                }
            }
        }

        /**
         * Auxiliary method to parse content and create a list of urls for each article
         *
         * @param items      The section contents holding tha data
         * @param articleUrls The url list to append each article data
         */
        @JvmStatic
        fun collectArticleUrls(items: List<Item?>?, articleUrls: ArrayList<String>) {
            if (items != null) {
                for (item in items) {
                    if (item == null) {
                        continue
                    }
                    if (item is HomepageStory) {
                        val link = item.link
                        if (link != null) {
                            val testType = link.type
                            if (LinkType.ARTICLE != testType && LinkType.BLOG != testType && LinkType.VIDEO != testType) {
                                continue
                            }
                            articleUrls.add(link.url)
                        }
                        continue
                    }
                    if (item is Feature) {
                        for (feature in item.items) {
                            if (feature is FeatureItem) {
                                val link = feature.link
                                if (link != null) {
                                    val testType = link.type
                                    if (LinkType.ARTICLE != testType && LinkType.BLOG != testType && LinkType.VIDEO != testType) {
                                        continue
                                    }
                                    articleUrls.add(link.url)
                                }
                            }
                        }
                        continue
                    }
                    if (item is Container) {
                        collectArticleUrls(item.items, articleUrls)
                    }
                }
            }
        }

        /**
         * Returns true when the games url has any non-whitespace character
         */
        @JvmStatic
        fun hasGamesUrl(): Boolean {
            val url = puzzmoGamesUrl
            if (url != null) {
                val length = url.length
                var c = 0
                while (c < length) {
                    val codePoint = url.codePointAt(c)
                    if (!Character.isWhitespace(codePoint)) {
                        return true
                    }
                    c += Character.charCount(codePoint)
                }
            }
            return false
        }

        @JvmStatic
        fun isEnewspaper(s: Section): Boolean {
            return s.subType != null && s.subType == "enewspaper"
        }
    }
}
