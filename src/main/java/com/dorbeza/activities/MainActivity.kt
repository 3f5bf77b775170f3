/*
 * The home screen, built on BaseMainActivity. onCreate sets up consent, the analytics user id and
 * user type, the trending-bar, trending-item and games view models, and a dialog shown once per
 * install or upgrade. Incoming intents go through handleIntentExtras, which refreshes topics or
 * switches tabs, and handleAppLink, which opens a deep-linked article. Both run from onNewIntent,
 * and each also runs on one other path: handleIntentExtras from onCreate, handleAppLink from
 * onResume. State shared across callbacks includes currentTabId, whose value 5 triggers topic
 * refreshes, the paused flag and whatsNewHelper, which onResume creates and onPause uses.
 */
package com.dorbeza.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.comscore.Analytics
import com.config.AppConfig
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.dorbeza.settings.ConsentHelper
import com.dorbeza.settings.PrefUtils
import com.dorbeza.util.EdgeToEdgeUtil
import com.dorbeza.whatsnew.WhatsNewHelper
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.BaseMainActivity
import com.selrator.IMainApp
import com.selrator.NavigationPanelView
import com.selrator.articles.ArticlesActivity
import com.selrator.config.DefaultConfigManager
import com.selrator.config.Section
import com.selrator.config.YourNewsTopicsConfig
import com.selrator.yournews.NoTopicsFragment
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.ixtania.android_google_analytics.BlueConicUtils
import com.ixtania.android_google_analytics.MarfeelAnalytics
import com.fensaza.VwoFmeHelper
import com.evrerel.android.commons.util.Utils
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.sections.SectionsFragment
import com.evrerel.flagship.features.sections.TrendingBarViewModel
import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.tracking.SectionsScrollOnTrackEventListener
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel
import java.util.Locale

/**
 * Implements NoTopicsFragment.OnFragmentInteractionListener so that the no-topics fragment's
 * continue action lands in onContinueSelected.
 */
class MainActivity : BaseMainActivity(), NoTopicsFragment.OnFragmentInteractionListener {

    override fun openPageBuilderItem(pageBuilderId: String, linkType: LinkType?, analyticsEventPageSection: String, linkTypeTransition: LinkType?, extras: PageBuilderAPIResponse?, analyticsEventSourceName: String?, analyticsEventName: String?, analyticsEventPositionSection: String?, calledFromPageBuilders: Boolean) {
        val selectedTab = navigationPanel?.activeTabId
        super.openPageBuilderItem(pageBuilderId, linkType, analyticsEventPageSection, linkTypeTransition, extras, analyticsEventSourceName, analyticsEventName, analyticsEventPositionSection, calledFromPageBuilders)
    }

    /**
     * The base handles the switch first; the id is then recorded for onResume and
     * onActivityResult, and tab 5 refreshes topics without forcing progress.
     */
    override fun onNavTabSelected(tab: NavigationPanelView.Tab) {
        super.onNavTabSelected(tab)
        currentTabId = tab.id
        if (currentTabId == 5) {
            refreshTopics(false)
        }
    }

    override fun openArticleAt(itemIndex: Int, sectionFront: String?, trendingSectionKeys: ArrayList<*>?) {
        val selectedTab = navigationPanel?.activeTabId
        super.openArticleAt(itemIndex, sectionFront, trendingSectionKeys)
    }

    /**
     * Order matters here: consentHelper and analyticsUtils must exist before the tracking block
     * reads them, and appConfig must be set before the games information and the launch dialog use
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appTitle = title.toString()
        consentHelper = ConsentHelper(this)

        consentHelper.initAnalytics(this)

        analyticsUtils = AnalyticsUtils(
            this,
        )
        blueConicUtils = BlueConicUtils()

        // Sets the user id. A logged-in user with consent gets the account userId, skipped when
        // that is null. A logged-in user without consent gets "anonymous_" plus ANDROID_ID. Nobody
        // logged in means no id is set. Any exception is logged and startup continues.
        try {
            val hasAnalyticsConsent = consentHelper.hasAnalyticsConsent()
            analyticsUtils.marfeelAnalytics.initializeMarfeelTracking(analyticsUtils.context)
            val marfeelList = analyticsUtils.marfeelAnalytics
            marfeelList.setConsent(hasAnalyticsConsent)
            val androidId =
                Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

            if (isAnyLoginActive()) {
                val userID = DataHelper.getLoggedInUser().userId
                if (hasAnalyticsConsent) {
                    if (userID != null) {
                        analyticsUtils.setUserId(userID)
                    }
                } else {
                    analyticsUtils.setUserId("anonymous_" + androidId)
                }
            }

            // Premium status outranks login, so a premium user is SUBSCRIBER even when no login is
            // active. Otherwise the user is LOGGED_IN or ANONYMOUS.
            if (PaywallHelper.getInstance().isPremiumUser) {
                analyticsUtils.setUserType(MarfeelAnalytics.UserTypeEnum.SUBSCRIBER)
            } else {
                if (isAnyLoginActive()) {
                    analyticsUtils.setUserType(MarfeelAnalytics.UserTypeEnum.LOGGED_IN)
                } else {
                    analyticsUtils.setUserType(MarfeelAnalytics.UserTypeEnum.ANONYMOUS)
                }
            }

        } catch (e: Exception) {
            Log.e("MainActivity", "initMarfeelTrackingException", e)
        }

        appConfig = (application as IMainApp).configManager.appConfig as AppConfig

        // Scoping both view models to this activity lets them survive configuration changes and be
        // shared with the observers registered below.
        trendingModel = ViewModelProvider(this).get(TrendingNewsViewModel::class.java)
        trendingBarViewModel = ViewModelProvider(this).get(TrendingBarViewModel::class.java)

        // The theme colour depends only on the activity title taken at the start of onCreate.
        themeColor = getColor(
            if (appTitle == "Example Daily") R.color.App_Primary
            else R.color.bottom_nav_selected_text_color,
        )

        val contentAppBarLayout = findViewById<AppBarLayout>(R.id.appbar)
        trendingBarContainer = findViewById<ConstraintLayout>(R.id.trending_bar_container)
        contentFrame = findViewById<FrameLayout>(R.id.content)

        trendingBarViewModel.trendingBarLiveData.observe(this, MainActivityObserver(this, 0))

        // This runs after super.onCreate, so navigationPanel is available when an extra asks to
        // select tab 5.
        handleIntentExtras(intent)
        getTopics()
        Utils.configureActivity(this)

        trendingModel.gamesLiveData.observe(this, MainActivityObserver(this, 2))
        trendingModel.trendingItemsLiveData.observe(this, MainActivityObserver(this, 1))

        // Game settings come from appConfig; a failure only logs, leaving the games data unset.
        try {
            val gamesTrending = appConfig.gamesTrending
            val puzzmoGamesURL = appConfig.puzzmoGamesURL
            val games = appConfig.games
            trendingModel.setGamesInformation(gamesTrending, puzzmoGamesURL, games)
        } catch (e: Exception) {
            Log.e("MainActivity", "initGamesInformationException: ", e)
        }

        VwoFmeHelper.a(this)

        try {
            analyticsUtils.setGA4UserProperty()
        } catch (e: Exception) {
            Log.e("MainActivity", "setGA4UserPropertyException", e)
        }

        // This consent check reads the "consentEnabled" flag in "ConsentPrefs", not consentHelper.
        // The uuid is used only when a user is logged in, the uuid is non-null and the flag is
        // true; any other case falls back to "anonymous_" plus ANDROID_ID.
        try {
            val loggedUserAuth0 = DataHelper.getLoggedInUser()
            val androidId =
                Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            val userIdBasedOnAndroidId="anonymous_" + androidId
            val prefs: SharedPreferences = applicationContext.getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE)
            val isConsentGiven: Boolean = prefs.getBoolean("consentEnabled", false)

            val finalUserIdForAnalytics: String = if (loggedUserAuth0 != null && loggedUserAuth0.uuid != null && isConsentGiven) {
                loggedUserAuth0.uuid
            } else {
                userIdBasedOnAndroidId
            }
            analyticsUtils.setAuth0UserProperty(finalUserIdForAnalytics)

        } catch (e: Exception) {
            Log.e("MainActivity", "setAuth0UserPropertyException", e)
        }

        // Detects a first launch or an upgrade. With a stored 41 and a current 42, isUpgrade is
        // true. A fresh install stores -1, so isUpgrade is false, but isFirstLaunch, which
        // defaults to true, still shows the dialog.
        val prefs = getSharedPreferences("AppLaunchPrefs", Context.MODE_PRIVATE)
        val isFirstLaunch = prefs.getBoolean("isFirstLaunch", true)
        val lastVersion = prefs.getInt("appVersion", -1)

        // If the package lookup fails, -1 is stored. On the next launch lastVersion is then -1, so
        // no upgrade can be detected from it.
        val currentVersion: Int = try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }

        val isUpgrade = lastVersion != -1 && currentVersion > lastVersion

        // The flags are saved before the dialog is built, so the dialog shows at most once per
        // install or version, even if building it throws.
        prefs.edit()
            .putBoolean("isFirstLaunch", false)
            .putInt("appVersion", currentVersion)
            .apply()

        Log.i("APP VERSION >>>>>>>> ", currentVersion.toString())

        // The dialog cannot be cancelled by back or an outside touch; only the continue button
        // dismisses it.
        if (isFirstLaunch || isUpgrade) {
            try {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_new_notification)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)

                val closeButton =
                    dialog.findViewById<Button>(R.id.buttonContinueDialogNewNotification)
                val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
                val dialogDescription1TextView =
                    dialog.findViewById<TextView>(R.id.dialogDescription1TextView)
                val dialogDescription2TextView =
                    dialog.findViewById<TextView>(R.id.dialogDescription2TextView)
                val dialogIconImageView = dialog.findViewById<ImageView>(R.id.dialogIconImageView)

                closeButton.setOnClickListener()
                {
                    dialog.dismiss()
                }

                if(dialog.window!=null)
                {
                    // A transparent window background leaves only the layout's own drawing visible
                    // around the content.
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }

                // The games wording and icon are chosen when the configured bottom navigation tabs
                // include a games tab; otherwise the newspaper wording is used.
                if (com.selrator.utils.Utils.hasGamesTab(appConfig.bottomNavTabs)) {
                    titleTextView.setText(R.string.titleDialogGames)
                    dialogDescription1TextView.text= Html.fromHtml(getString(R.string.descriptionDialogGames),
                                                Html.FROM_HTML_MODE_LEGACY)
                    dialogDescription1TextView.setText(R.string.descriptionDialogGames)
                    dialogDescription2TextView.setText(R.string.description2DialogGames)
                    dialogIconImageView.setImageResource(R.drawable.ic_games)

                    dialog.show()
                } else {
                    titleTextView.setText(R.string.titleDialogNewspaper)
                    dialogDescription1TextView.setText(R.string.descriptionDialogNewspaper)
                    dialogDescription2TextView.setText(R.string.description2DialogNewspaper)
                    dialogIconImageView.setImageResource(R.drawable.ic_newspaper)

                    dialog.show()
                }

            }catch (e: Exception) {
                Log.e("MainActivity", "showBottomNotificationDialogException",e)
            }
        }
        // Edge-to-edge setup runs last, after every view lookup and the dialog.
        EdgeToEdgeUtil().setUp(this)
    }

    /**
     * A null intent or missing extras does nothing. "post_topic" forces a refresh with progress,
     * and "from_no_topics_screen" selects tab 5, which throws if navigationPanel is null.
     */
    fun handleIntentExtras(intent: Intent?) {
        intent?.extras?.let { extras ->
            if (extras.getBoolean("post_topic", false)) {
                refreshTopics(true)
            }
            if (extras.getBoolean("from_no_topics_screen", false)) {
                navigationPanel!!.activeTabId = 5
            }
        }
    }

    fun handleAppLink(intent: Intent?) {
        intent?.data?.let { uri ->
            val links: MutableList<String> = ArrayList()
            val intentLink = uri.toString()
            if (this.getString(R.string.applink_domain) != null &&
                intentLink != "https://" + this.getString(R.string.applink_domain) + "/" &&
                intentLink != "http://" + this.getString(R.string.applink_domain) + "/" ) {
                links.add(intentLink)
                val i = ArticlesActivity.createIntent(
                    this@MainActivity,
                    LatArticlesActivity::class.java,
                    LatGalleryActivity::class.java,
                    intentLink,
                    links,
                    " ",
                    null,
                    true
                )
                // NEW_TASK with CLEAR_TASK starts the article screen in a fresh task, removing
                // this activity from the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(i)

            }

        }
    }

    /**
     * A re-delivered intent goes through both the extras and the app-link handling, as at startup
     * and on resume.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentExtras(intent)
        handleAppLink(intent)
    }

    val sectionScrollTracker: SectionsScrollOnTrackEventListener =
        object : SectionsScrollOnTrackEventListener() {

            override fun onTrackEvent(section: String?) {
                if (this@MainActivity.paused) {
                    val adUnitId =
                        ((applicationContext as IMainApp).configManager as DefaultConfigManager).appConfig.ads?.adUnitId ?: ""

                    if (adUnitId != null && !TextUtils.isEmpty(section)) {

                    }

                    Handler().postDelayed({
                    }, 1000)
                }
            }
        }


    /**
     * Every call returns the same listener instance held in sectionScrollTracker.
     */
    override fun createScrollTracker(): SectionsScrollOnTrackEventListener {
        return sectionScrollTracker
    }

    /**
     * Reports true unconditionally to the base class.
     */
    override fun isAnyPluginActive(): Boolean {
        return true
    }

    override fun openSectionFront(event: String, sectionFront: String) {
        super.openSectionFront(event, sectionFront)
        // After the base class opens the section, the section-front handler is told which front
        // and event were involved.
        appController.getSectionFrontHandler().onSectionFrontOpened(
            this,
            sectionFront,
            event,
            ""
        )
    }

    /**
     * The paused flag set here is read by sectionScrollTracker.
     */
    override fun onPause() {
        super.onPause()
        Analytics.notifyExitForeground()
        paused = true
        whatsNewHelper.pause()
    }

    /**
     * A new WhatsNewHelper is created on each resume and stored, so onPause pauses the latest one.
     * A NullPointerException from shouldShow is treated as false.
     */
    override fun onResume() {
        super.onResume()
        Analytics.notifyEnterForeground()
        val helper = WhatsNewHelper()
        helper.activity = this
        helper.context = PreferenceManager.getDefaultSharedPreferences(this)
        whatsNewHelper = helper
        val shouldShow = try {
            helper.shouldShow()
        } catch (e: NullPointerException) {
            false
        }
        if (!shouldShow) {
            helper.show()
        }

        // Topics are refreshed on every resume while tab 5 is current.
        handleAppLink(intent)
        if (currentTabId == 5) {
            refreshTopics(false)
        }

        // The BlueConic user id and uuid dimensions are added only when a login is active;
        // otherwise the screen view is tracked with an empty map.
        val loggedUserAuth0 = DataHelper.getLoggedInUser()
        val dimensionsExtraMap = HashMap<String, String?>()
        if (isAnyLoginActive()) {
            dimensionsExtraMap.put(blueConicUtils.userIdKey(), loggedUserAuth0.userId)
            dimensionsExtraMap.put(blueConicUtils.uuidKey(), loggedUserAuth0.uuid)
        }
        analyticsUtils.trackScreenView("MainActivity", this, dimensionsExtraMap)
    }

    /**
     * The shared trendingSectionsList cache is checked first, matched by sectionPosition. On a
     * miss, trendingBarViewModel loads the items and the callback hands them to trendingModel.
     */
    fun selectTrendingSection(position: Int) {
        val trendingSection = TrendingNewsViewModel.trendingSectionsList
            .firstOrNull { it.sectionPosition == position }
            ?.trendingItems

        if (trendingSection != null) {
            trendingModel.setTrendingItems(trendingSection)
        } else {
            trendingBarViewModel.loadTrendingItems({ result ->
                trendingModel.setTrendingItems(result)
            }, false)
        }
    }

    /**
     * The index is stored before any fragment check, so it updates even when the content frame
     * holds no SectionsFragment.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        selectedTabIndex = tab.position

        val existingFragment =
            supportFragmentManager.findFragmentById(contentFrame.id) as? SectionsFragment
        existingFragment?.let { sectionFragment ->
            run block@{
                // toBlocking().single() waits on the calling thread for exactly one emission, and
                // RxJava throws if there is none or more than one.
                val bindings = sectionFragment.getSectionsController().observeSections()
                    .toBlocking().single() as Collection<*>?
                var bindingIndex = -1
                if (bindings != null) {
                    // Stores the bindings in the static TrendingNewsViewModel.sectionsList and
                    // looks up the tab's text among them. For bindings [Top, Sports] and tab text
                    // "Sports" the index is 1; no match (-1) leaves the block before any
                    // selection.
                    TrendingNewsViewModel.sectionsList = (bindings as List<*>).toMutableList()
                    bindingIndex = ArrayList(bindings).indexOf(tab.text)
                }
                if (bindingIndex < 0) return@block
                selectTrendingSection(tab.position)
                sectionFragment.selectSection(bindingIndex)
            }
        }
    }

    /**
     * Posts the current topic selection first. Both the saved and the initial
     * ("selected_topics_init") topic lists are then resolved against YourNewsTopicsConfig, so they
     * can be compared.
     */
    fun refreshTopics(forceShowProgress: Boolean) {
        postTopic(PrefUtils.getSelectedTopics(this))

        val config: YourNewsTopicsConfig = (applicationContext as IMainApp).configManager
            .yourNewsTopicsConfig

        val fromSelectTab: String = if (forceShowProgress) "onboarding" else "your-news-topics"
        val selectedTopics = PrefUtils.resolveTopics(PrefUtils.getSelectedTopics(this), config)
        val initialTopics = PrefUtils.resolveTopics(
            ArrayList(
                getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE)
                    .getStringSet("selected_topics_init", HashSet())!!
            ),
            config
        )

        if (forceShowProgress) {
            Handler().postDelayed(
                {
                    for (topic in selectedTopics) {
                    }
                },
                500
            )
        } else {
            // Set differences: with selected {A,B} and initial {B,C}, diffAdded becomes {A}, and
            // initialTopics is reduced in place to {C}.
            val diffAdded = ArrayList(selectedTopics)
            diffAdded.removeAll(initialTopics)
            for (topic in diffAdded) {
            }

            initialTopics.removeAll(selectedTopics)
            for (topic in initialTopics) {
            }
        }
    }

    override fun openCustomSection(section: Section) {
        // Only the path equal to the custom-sections scheme followed by "Sample-author" opens
        // RestaurantsActivity, with an upper-cased title; any other custom section is ignored.
        if (section.getSectionPath() == getString(R.string.native_custom_sections_scheme) + "Sample-author") {
            val intent = Intent(this, RestaurantsActivity::class.java)
                .putExtra(
                    "title_param",
                    getString(R.string.mc_title_jg_feature).uppercase(Locale.getDefault()),
                )
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the topics screen started from onContinueSelected; the resume logic
        // reruns only if it reports a topic change and tab 5 is current.
        if (requestCode == 1 && data != null) {
            val topicAdded = data.getBooleanExtra("topic_pref_change", false)
            if (topicAdded) {
                if (currentTabId == 5) {
                    onResume()

                }

            }


        }
    }

    /**
     * Assigned in onResume and read in onPause.
     */
    lateinit var whatsNewHelper: WhatsNewHelper

    /**
     * Set true in onPause; the scroll tracker acts only while it is true.
     */
    var paused: Boolean = false

    lateinit var trendingBarContainer: ConstraintLayout

    /**
     * Updated by onTabSelected with the chosen tab's position.
     */
    var selectedTabIndex: Int = 0

    /**
     * Set once in onCreate from the title check.
     */
    var themeColor: Int = 0

    inner class JGListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                // Releasing the touch has no target to act on.
                throw NullPointerException()
            }
            return true
        }
    }

    override fun showArticle(articleModel: ArticleModel) {
        val contentItem = articleModel.nativeContent

        if (contentItem.getAuthorInfo() != null) {
            if (contentItem.getAuthorInfo().getAuthor() != null) {
            }
            val authorList = contentItem.getAuthorInfo().getAuthorNames()
            if (authorList != null) {
                var authors = ""
                for (author in authorList) {
                    authors = "$authors$author, "
                }
            }
        }
    }

    /**
     * true opens onboarding flagged "from_no_topics_screen". false opens the topics screen,
     * forwarding this activity's extras, and awaits result code 1 in onActivityResult.
     */
    override fun onContinueSelected(fromSaveTab: Boolean) {
        if (fromSaveTab == true) {
            val onBoardingIntent = Intent(
                this,
                YourNewsOnBoardingActivity::class.java,
            )
            onBoardingIntent.putExtra("from_no_topics_screen", true)
            startActivity(onBoardingIntent)
        } else {
            val intent = Intent(this, YourNewsTopicsActivity::class.java)
            getIntent().extras?.let { bundle: Bundle ->
                intent.putExtras(bundle)
            }
            startActivityForResult(intent, 1)
        }
    }

    /**
     * Set in onCreate; it receives trending items and the games information.
     */
    lateinit var trendingModel: TrendingNewsViewModel


    /**
     * Mirrors the selected navigation tab; 5 triggers topic refreshes on selection, resume and
     * result.
     */
    var currentTabId: Int = 0

    lateinit var consentHelper: ConsentHelper
    lateinit var blueConicUtils: BlueConicUtils

    /**
     * Its id locates the SectionsFragment inside onTabSelected.
     */
    lateinit var contentFrame: FrameLayout


}
