/*
 * Hosts a swipeable set of article pages for a list of URLs passed in its intent, and routes
 * everything the pages report back: loads, displays, link, media and video taps, sharing and
 * saving. createIntent builds that intent with a de-duplicated list, and onCreate or onNewIntent
 * turns it into an ArticlesFragment. The fragment then calls onArticleLoaded and
 * onArticleDisplayed, which move currentIndex and push into the subjects. Between onResume and
 * onPause the current URL, the read set and the saved set are combined to keep the save menu icon
 * in step. The image and gallery openers depend on the static activityClass that createIntent
 * sets, so an intent from createIntent must come first.
 */
package com.selrator.articles

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.main.paywall.util.NavigaHelper
import com.brivolix.utils.SharedUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.ads.DfpFooterAd
import com.selrator.config.AppConfig
import com.selrator.config.DefaultConfigManager
import com.selrator.content.ContentManager
import com.selrator.notifications.AlertsManager
import com.selrator.settings.BasePrefUtils
import com.selrator.utils.Intents
import com.selrator.video.CommonVideoActivity
import com.selrator.webview.WebViewActivity
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.evrerel.android.commons.actions.ArticleActions
import com.evrerel.android.commons.config.Constants
import com.evrerel.android.commons.util.Utils
import com.evrerel.flagship.features.articles.AdInjectorProvider
import com.evrerel.flagship.features.articles.ArticleData
import com.evrerel.flagship.features.articles.ArticleManagerProvider
import com.evrerel.flagship.features.articles.ArticlePageEvent
import com.evrerel.flagship.features.articles.ArticleShareCallback
import com.evrerel.flagship.features.articles.ArticlesFragment
import com.evrerel.flagship.features.articles.ArticlesListener
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.SponsorModel
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.TopicToFollow
import com.evrerel.flagship.features.articles.models.VideoData
import com.evrerel.flagship.features.articles.mypost.cacheArticleReadStatus
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider
import com.evrerel.flagship.features.articles.recycler.FooterAdProvider
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadErrorListener
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadedListener
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder
import com.evrerel.flagship.features.articles.tracking.ArticleTrackerProvider
import com.evrerel.flagship.features.pagebuilder.articleReadStatusKey
import com.evrerel.flagship.json.GalleryItem
import com.evrerel.flagship.json.GenericImage
import com.evrerel.flagship.json.NativeContent
import com.evrerel.flagship.json.TrackingInfo
import com.evrerel.plugins.ArticlesActivityPlugin
import com.evrerel.plugins.CompositeActivity
import com.evrerel.view.share.ShareService
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Executors

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func3
import rx.functions.Functions
import rx.internal.operators.EmptyObservableHolder
import rx.internal.operators.OnSubscribeCombineLatest
import rx.internal.operators.OperatorOnErrorResumeNextViaFunction
import rx.internal.util.ObserverSubscriber
import rx.internal.util.ScalarSynchronousObservable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * The activity is its own provider for most callback interfaces the article fragment uses, so the
 * fragment reaches it through these types rather than by class; subclasses must supply
 * trackArticleSaved.
 */
abstract class ArticlesActivity : CompositeActivity(), ArticleManagerProvider, ImageLoaderProvider, ArticlePageEvent, OnArticleLoadedListener, OnArticleLoadErrorListener, ArticleShareCallback, ArticleItemsClickProvider, AdInjectorProvider, ArticleTrackerProvider, ArticlesListener, ArticleItemsClick, FooterAdProvider, ArticleActions {

    /**
     * Taken from the app services in onCreate; null before then.
     */
    var fontSizeManager: FontSizeManager? = null
    /**
     * Host view handed to DfpFooterAd; looked up in onCreate from the activity layout.
     */
    var footerContainer: ViewGroup? = null
    /**
     * Stays null unless the footer ad config is present and enabled, so every loadAd call below
     * sits behind a null check.
     */
    private var footerAd: DfpFooterAd? = null
    /**
     * Exists only between onResume and onPause; a fresh pair of subscriptions is built on every
     * resume.
     */
    private var subscriptions: CompositeSubscription? = null
    /**
     * Set when the options menu is inflated; until then the save-state subscriber has no item to
     * update and skips.
     */
    var menu: Menu? = null
    /**
     * Assigned in onCreate and used as the snackbar anchor when an article is saved or removed.
     */
    lateinit var rootView: View

    /**
     * Holds the URL of the page on screen; as a BehaviorSubject it replays its last value to the
     * subscriber made in onResume, so state pushed in onCreate is not lost.
     */
    private val currentArticleSubject = BehaviorSubject.create<String?>()
    /**
     * Receives the same readArticles instance after each page load, so a subscriber sees the live,
     * mutated set.
     */
    private val readArticlesSubject = BehaviorSubject.create<Set<String>?>()
    /**
     * Latest known saved URL set, filled in onResume from the content manager merged with local
     * edits.
     */
    private val savedArticlesSubject = BehaviorSubject.create<Set<String>?>()
    /**
     * Carries local save or remove edits from the menu so the icon follows at once, before the
     * content manager write finishes; onResume merges it into savedArticlesSubject.
     */
    private val savedArticlesUpdates = PublishSubject.create<Set<String>>()


    /**
     * URLs of pages that have loaded; rebuilt empty for each new list, and while it is null
     * onArticleLoaded ignores loads.
     */
    var readArticles: HashSet<String>? = null
    /**
     * The list given to the fragment; onArticleLoaded reads it by page index, so its order must
     * match the fragment pages.
     */
    private var articleUrls: List<String> = emptyList()
    /**
     * Position of the opened article in articleUrls, or -1 when it was not in the list and took
     * slot 0. For [a, b, c] opened on b it is 1; opened on d the list becomes [d, b, c] and it is
     * -1 until a page is displayed.
     */
    private var currentIndex: Int = -1

    /**
     * Each read wraps the app's content manager in a single-value observable, which callers reduce
     * with first() and flatMap.
     */
    override val contentObservable: ScalarSynchronousObservable<ContentManager>
        get() = ScalarSynchronousObservable.create((application as IMainApp).getServices().getContentManager())

    override val animatedImageLoader: AnimatedImageLoader
        get() = (application as IMainApp).getServices().getAnimatedImageLoader()

    /**
     * Throws if the config has no articles section; a missing URL gives an empty string.
     */
    override val articleUrl: String
        get() {
            val config = (application as IMainApp).configManager
                    .appConfig as AppConfig
            return config.articles!!.articleUrl ?: ""
        }

    /**
     * Registers ArticlesFabPlugin in the inherited plugin list at construction, before onCreate
     * runs.
     */
    init {
        plugins.add(ArticlesFabPlugin(this))
    }

    /**
     * Links ending in "pdf", in any case, go to whatever app handles ACTION_VIEW; the check is on
     * the whole string, so a PDF link followed by a query goes to the web view instead. Everything
     * else opens in WebViewActivity, titled with the section name from the launching intent.
     */
    fun openLink(link: String) {
        if (link.lowercase(Locale.ROOT).endsWith("pdf")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } else {
            val intent = Intent(this@ArticlesActivity, WebViewActivity::class.java)
            intent.putExtra("title_param", this@ArticlesActivity.intent.getStringExtra("ArticlesActivity.sectionName"))
            intent.putExtra("web_url_param", link)
            // The cast to String? picks the putExtra overload, so the cookie key is stored with a
            // null value.
            intent.putExtra("cookie_param", null as String?)
            startActivity(intent)
        }
    }

    override val itemsClick: ArticleItemsClick
        get() = this

    override fun shouldShowFooter(): Boolean {
        return false
    }

    override val footerAd2: DfpFooterAd?
        get() = this@ArticlesActivity.footerAd

    override fun onResume() {
        super.onResume()
        // Reads the saved set once from the content manager; an error is replaced by an empty
        // stream, so it completes without a value instead of failing. Local edits are merged in,
        // and every value flows into savedArticlesSubject. Since savedArticlesUpdates is never
        // completed in this class, the merged stream does not complete and the subject stays open
        // across pauses.
        val dispose = contentObservable.first().flatMap { manager: ContentManager -> manager.getSavedArticles() }
                .observeOn(AndroidSchedulers.mainThread())
                .lift(OperatorOnErrorResumeNextViaFunction.withOther(EmptyObservableHolder.instance<Set<String>>()))
                .mergeWith(savedArticlesUpdates)
                .subscribe(ObserverSubscriber(savedArticlesSubject))
        // Only the URL is de-duplicated here; the read and saved sets pass through as they come.
        val observables = arrayOf(currentArticleSubject.asObservable().distinctUntilChanged(), readArticlesSubject.asObservable(), savedArticlesSubject.asObservable())
        val list = Arrays.asList(*observables)
        // Packs the latest three values into a Triple. combineLatest emits only once every source
        // has emitted, so nothing reaches the menu until onCreate has pushed the current URL and
        // read set and a saved set has arrived.
        val combiner = Functions.fromFunc(Func3<Any?, Any?, Any?, Triple<Any?, Any?, Any?>> { url, read, saved ->
            Triple(url, read, saved)
        })
        // A combined value equal to the previous one, compared component by component, is dropped,
        // so repeated identical states do not touch the menu.
        val combined = Observable.unsafeCreate(OnSubscribeCombineLatest(list, combiner)).distinctUntilChanged().subscribe { state ->
            // Keeps the save menu item in line with the saved state of the current article
            val saveItem = menu?.findItem(R.id.action_save_menu)
            if (saveItem != null) {
                // The combiner is untyped, so the saved set comes back as Any? and is cast here; a
                // null set counts as not saved.
                val savedArticles = state.third as Set<*>?
                val isSaved = savedArticles != null && savedArticles.contains(state.first)
                saveItem.isChecked = isSaved
                saveItem.setIcon(if (isSaved) R.drawable.ic_bookmark else R.drawable.ic_bookmark_outline)
            }
        }
        // Held together so onPause can drop both with one call.
        this.subscriptions = CompositeSubscription(dispose, combined)

        // Runs on every resume, and only for a logged-in user.
        val user = DataHelper.getLoggedInUser()
        if (user != null)
            NavigaHelper.getInstance().oneDayEntitlementCheck(user)


    }

    /**
     * Wraps the base context so view inflation in this activity goes through ViewPump.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Stores the read status in the read-status preferences; a null URL is stored under an empty
     * string.
     */
    override fun markArticleRead(articleUrl: String?, revisionDate: Date?) {
        val sharedPreferences = getSharedPreferences(Constants.READ_STATUS_PREFERENCES, Context.MODE_PRIVATE)
        cacheArticleReadStatus(sharedPreferences, articleUrl ?: "", revisionDate, articleReadStatusKey)
    }

    /**
     * Called again for each new intent, so the title follows the latest section name; without a
     * non-empty section name the action bar keeps its existing title.
     */
    fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // Navigation goes through onBackPressed so the article views are released before leaving.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            val title = intent.getStringExtra("ArticlesActivity.sectionName")
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Unsubscribing and clearing the field stops the menu subscriber from running while paused
        // and lets onResume start fresh.
        if (subscriptions != null && !subscriptions!!.isUnsubscribed)
            subscriptions!!.unsubscribe()
        subscriptions = null
    }

    override fun onDestroy() {
        // Page views are released first, then the footer ad, and only then the superclass
        // teardown.
        releaseArticleViews()
        footerAd?.destroy()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_articles)
        ShareService(this)

        fontSizeManager = (application as IMainApp).getServices().getFontSizeManager()
        footerContainer = findViewById<View>(R.id.footer_container) as ViewGroup
        rootView = findViewById(R.id.content)
        // Without a non-empty URL list there is nothing to show, and the activity finishes.
        val extras = intent.getStringArrayListExtra("ArticlesActivity.articlesList")
        // Defaults to true when the extra is missing, and is passed to the fragment as its
        // is-article flag.
        var isandroidArticle: Boolean = intent.getBooleanExtra("ArticlesActivity.isarticle",true);
        if (extras != null && !extras.isEmpty()) {
            val article = intent.getStringExtra("ArticlesActivity.article")
            var index = -1
            // Finds the opened article's position; if it is absent, it overwrites the first entry,
            // so the opened article is always in the list.
            if (article != null) {
                for (i in 0 until extras.size) {
                    if (article == extras[i]) {
                        index = i
                        break
                    }
                }
                if (index < 0) {
                    extras[0] = article
                }
            }

            articleUrls = extras
            currentIndex = index
            // Clamps the start page to the list range. A missing article gives -1, which becomes
            // 0, the slot it was written into; for three URLs with the article at 2 the page stays
            // 2.
            index = Math.max(0, Math.min(extras.size - 1, index))
            // Mail links are handed to the mail app, and the activity finishes instead of adding
            // the pages.
            if (article!!.startsWith("mailto:")) {
                val emailIntent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(article)
                }
                startActivity(emailIntent)
                finish()
            } else if (savedInstanceState == null) {
                val uri = Uri.parse(article)
                // Taps that came from the home-screen widget are logged with the size and type
                // from the query, each defaulting to "unknown".
                if (uri != null && uri.getQueryParameter("origin") == "widget") {
                    val params = LinkedHashMap<String, String>()
                    params["size"] = uri.getQueryParameter("size") ?: "unknown"
                    params["type"] = uri.getQueryParameter("type") ?: "unknown"
                    val utils = AnalyticsUtils(applicationContext)
                    val size = params["size"]
                    val type = params["type"]
                    val event = Bundle()
                    event.putString("event_category", "Widget")
                    event.putString("widgetType", type)
                    event.putString("widgetSize", size)
                    utils.analytics.logEvent(event, "WidgetTap")
                }
                val fragmentManager = supportFragmentManager
                Log.d("IS_ARTICLE", "is article : " + isandroidArticle);
                val trinityOn = ((getApplication() as IMainApp).getConfigManager().getAppConfig() as AppConfig)
                            .isTrinityOn
                val transaction = fragmentManager.beginTransaction()
                val fragment: Fragment = ArticlesFragment()
                val data = Bundle()
                // The fragment gets its own copy of the list along with the start page and flags;
                // cache bypass is off and phone mode is on.
                data.putStringArrayList("ArticlesFragment.KEY_ARTICLES_META",
                        ArrayList(extras))
                data.putInt("ArticlesFragment.KEY_CURRENT_PAGE_ITEM", index)
                data.putBoolean("ArticlesFragment.KEY_SHOULD_BYPASS_CACHE", false)
                data.putBoolean("ArticlesFragment.KEY_IS_PHONE", true)
                data.putBoolean("ArticlesFragment.KEY_IS_ARTICLE", isandroidArticle)
                data.putBoolean("ArticlesFragment.KEY_IS_TRINITY_ON", trinityOn)
                fragment.arguments = data
                transaction.replace(R.id.content, fragment, null)

                transaction.commit()
            }

            // The read set is created with room for the whole list and pushed together with the
            // current URL, so the combined stream in onResume has the values it waits for.
            readArticles = HashSet(extras.size)
            currentArticleSubject.onNext(article)
            readArticlesSubject.onNext(readArticles)

            setupToolbar()

            val config = (application as IMainApp).configManager.appConfig as AppConfig
            val footerAdConfig = config.footerAd
            // The footer ad exists only when the config enables it; otherwise footerAd stays null.
            if (footerAdConfig != null && footerAdConfig.enabled) {
                footerAd = DfpFooterAd(applicationContext, footerContainer, false)
            }

            Utils.setupActivity(this)
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        // Releases page resources before the default back handling finishes the activity.
        releaseArticleViews()
        super.onBackPressed()
    }

    /**
     * Walks only the views attached to the recycler, asks each article body holder to free its
     * resources, then removes the adapter so the recycler lets go of its holders. Does nothing
     * when the content area does not hold an ArticlesFragment.
     */
    fun releaseArticleViews() {
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        if (fragment is ArticlesFragment) {
            fragment.recyclerView?.let { articlesRecyclerView ->
                for (i in 0 until articlesRecyclerView.childCount) {
                    val viewHolder = articlesRecyclerView.getChildViewHolder(articlesRecyclerView.getChildAt(i))
                    if (viewHolder is ArticleBodyViewHolder) {
                        viewHolder.releaseResources()
                    }
                }
                articlesRecyclerView.setAdapter(null)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads, such as the section name or the
        // linkSelected and loadWebView flags, see the new extras.
        setIntent(intent)
        val extras = intent.getStringArrayListExtra("ArticlesActivity.articlesList")
        // A new intent replaces the list and read state, and the pages are made anew for the new
        // list with the shown fragment's settings. The same rule as onCreate applies when the
        // article is not in the list.
        if (extras != null && !extras.isEmpty()) {
            val article = intent.getStringExtra("ArticlesActivity.article")
            var index = -1
            if (article != null) {
                for (i in 0 until extras.size) {
                    if (article == extras[i]) {
                        index = i
                        break
                    }
                }
                if (index < 0) {
                    extras[0] = article
                }
            }
            articleUrls = extras
            currentIndex = index
            val shown = supportFragmentManager.findFragmentById(R.id.content)
            if (shown is ArticlesFragment) {
                // Starts from a copy of the shown fragment's arguments, so flags such as
                // is-article and trinity carry over; only the list and the start page change.
                val data = Bundle(shown.arguments)
                data.putStringArrayList("ArticlesFragment.KEY_ARTICLES_META", ArrayList(extras))
                // Only the lower bound needs clamping here, since a found index is always below
                // the list size; -1 becomes 0, the slot the article was written into.
                data.putInt("ArticlesFragment.KEY_CURRENT_PAGE_ITEM", Math.max(0, index))
                val fragment = ArticlesFragment()
                fragment.arguments = data
                // When the content area does not hold an ArticlesFragment, no pages are rebuilt,
                // but the list, index and read state below are still replaced.
                supportFragmentManager.beginTransaction().replace(R.id.content, fragment, null).commit()
            }
            readArticles = HashSet(extras.size)
            currentArticleSubject.onNext(article)
            readArticlesSubject.onNext(readArticles)
            setupToolbar()
        } else {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Kept for the save-state subscriber, which looks up the save item on this menu.
        this.menu = menu
        menuInflater.inflate(R.menu.articles_menu, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == R.id.action_save_menu) {
            // The checked state is flipped first and drives the icon and snackbar below, while the
            // save or remove decision comes from whether the current URL is in the saved set.
            item.isChecked = !item.isChecked
            if (currentArticleSubject.hasValue()) {
                val currentArticle = currentArticleSubject.value
                if (currentArticle != null) {
                    val savedArticles = savedArticlesSubject.value
                    // A copy is edited, so the set held by savedArticlesSubject is never changed
                    // in place.
                    val articles = if (savedArticles == null) HashSet<String>() else HashSet(savedArticles)
                    val save = !articles.contains(currentArticle)
                    // Only adding is tracked, and only when the current page's model has content.
                    if (save) {
                        val articleModel = getCurrentArticle()
                        if (articleModel != null && articleModel.content != null) {
                            val trackingInfo: TrackingInfo = articleModel.content.getTrackingInfo()
                            trackArticleSaved(articleModel)
                        }
                    }

                    if (save) {
                        articles.add(currentArticle)
                    } else {
                        articles.remove(currentArticle)
                    }
                    // Pushed locally first, so savedArticlesSubject and the icon change before the
                    // stored state does.
                    savedArticlesUpdates.onNext(articles)
                    // Persists the change through the content manager; only the first result is
                    // taken, and it is not used.
                    contentObservable.first()
                            .flatMap { manager: ContentManager -> manager.setArticleSaved(currentArticle, save) }
                            .first()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe()
                }
            }
            if (item.isChecked) {
                item.setIcon(R.drawable.ic_bookmark)
                SharedUtils.showSnackbar(R.string.added_to_saved, rootView)
            } else {
                item.setIcon(R.drawable.ic_bookmark_outline)
                SharedUtils.showSnackbar(R.string.removed_from_saved, rootView)
            }

        } else if (itemId == R.id.action_share_menu) {
            val articleModel = getCurrentArticle()
            if (articleModel != null) {
                shareArticle(articleModel, "")
            }
        }
        super.onOptionsItemSelected(item)
        return false
    }

    /**
     * Called by onOptionsItemSelected when an article is added to the saved set.
     */
    abstract fun trackArticleSaved(articleModel: ArticleModel)

    override fun onArticleLoaded(i: Int, article: ArticleModel) {
        // Reads the sponsored-by config. If it is enabled and has a section, an article whose
        // source section contains that section, ignoring case, gets a sponsor label item at the
        // top. For a configured section "Business" and a source section "Business/Markets",
        // "Sponsored by" plus the sponsor name goes in as item 0.
        val config = (((applicationContext.applicationContext as IMainApp)
                .configManager as DefaultConfigManager).appConfig as com.config.AppConfig).getSponsoredByConfig()
        if (config != null && config.isEnabled() && article.sourceSection != null && config.getSection() != null) {
            if (article.sourceSection.lowercase(Locale.ROOT).contains(config.getSection().lowercase(Locale.ROOT))) {
                val sponsorModel = SponsorModel()
                sponsorModel.label = "Sponsored by ${config.getSponsorName()}"
                sponsorModel.imageUrl = config.getImageUrl()
                article.items.add(0, sponsorModel)
            }
        }

        // Loads are ignored until onCreate or onNewIntent has built the read set.
        if (readArticles != null) {
            // Off the main thread, the same steps are posted to it and this call returns, so the
            // subjects, the current article and the plugins are only touched on the main thread.
            if (Looper.getMainLooper().thread.id != Thread.currentThread().id) {
                runOnUiThread {
                    // Becomes the current article only when the loaded page is the one recorded as
                    // current; the URL at the same index is then marked read and the read set is
                    // emitted again.
                    if (currentIndex == i) {
                        setCurrentArticle(i, article)
                    }
                    readArticles!!.add(articleUrls[i])
                    readArticlesSubject.onNext(readArticles)
                    for (plugin in get(ArticlesActivityPlugin::class.java)) {
                        plugin.onArticleLoaded(article)
                    }
                }
                return
            }
            if (currentIndex == i) {
                setCurrentArticle(i, article)
            }
            readArticles!!.add(articleUrls[i])
            readArticlesSubject.onNext(readArticles)
            for (plugin in get(ArticlesActivityPlugin::class.java)) {
                plugin.onArticleLoaded(article)
            }
        }
    }

    override fun handleArticleLink(link: String) {
        val config = (application as IMainApp).configManager.appConfig as AppConfig
        val articleUrl = Uri.parse(config.articles!!.articleUrl).buildUpon()
        val linkUrl = Uri.parse(link).buildUpon()
        // Links on the same host as the configured article URL open as a new article screen; any
        // other host goes to openLink.
        if (articleUrl.build().host == linkUrl.build().host) {
            launchArticle(link, true)
        } else {
            openLink(link)
        }
    }

    fun launchArticle(link: String, showLoading: Boolean) {
        // Builds an intent for this same activity class with a one-item list holding the link,
        // reusing the current section name and ad key. loadWebView is always set, and linkSelected
        // only when showLoading is true; these flags decide what onArticleUrlSelected does in the
        // new screen.
        val article = createIntent(this,
                javaClass,
                activityClass,
                link,
                listOf(link),
                intent.getStringExtra("ArticlesActivity.sectionName"),
                intent.getStringExtra("ArticlesActivity.sectionsAdKey"),
                true)
        article.putExtra("ArticlesActivity.loadWebView", true)
        if (showLoading) {
            article.putExtra("ArticlesActivity.linkSelected", true)
        }
        startActivity(article)
        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }


    override fun onArticleDisplayed(i: Int, articleContent: ArticleModel, articleUrl: String) {
        // On the main thread this pushes the URL and updates the current article only when the
        // index changed; from any other thread it posts itself to the main thread.
        if (Looper.getMainLooper().thread.id == Thread.currentThread().id) {
            currentArticleSubject.onNext(articleUrl)

            if (currentIndex != i) {
                setCurrentArticle(i, articleContent)
            }
            get(ArticlesActivityPlugin::class.java).forEach { plugin -> plugin.onArticleDisplayed(articleContent) }
            (application as IMainApp).getServices()
            return
        }
        runOnUiThread { onArticleDisplayed(i, articleContent, articleUrl) }
    }


    override fun shareArticle(articleModel: ArticleModel, selection: CharSequence) {
        // The share text is the article's share URL, with the title as subject and chooser title.
        // A failure anywhere, including content that is not NativeContent, ends in a short toast.
        try {
            val articleContent = articleModel.content as NativeContent
            val title = articleContent.getTitle()
            val url = articleContent.getShareUrl()
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
            intent.putExtra(Intent.EXTRA_TEXT, url)
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, title))
        } catch (e: Exception) {
            Toast.makeText(this,
                    "Unable to share the content",
                    Toast.LENGTH_SHORT).show()
        }

        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }

    override fun openFavorites(i: Int, sectionName: String, articles: ArrayList<Any>) {
        Toast.makeText(this, "Open favorites", Toast.LENGTH_SHORT).show()
    }

    override fun trackArticleEvent(eventName: String?) {
        // Returns without tracking when the application is not an IMainApp or no event name is
        // given.
        val mainApp = application as? IMainApp ?: return
        mainApp.getServices().getAnalytics().trackEvent("Article", eventName ?: return)
    }

    override fun openUrlWithEntitlement(redirectUrl: String?) {
        // The token comes from the config by default and is replaced by the logged-in user's
        // extra1 when that is set.
        val loggedInUser = PaywallHelper.getInstance().loggedInUser

        val config = ((applicationContext.applicationContext as IMainApp)
                .configManager as DefaultConfigManager).appConfig as AppConfig
        var entitlementToken = ArticleUtils.getEntitlementToken(config)


        if (loggedInUser != null && loggedInUser.extra1 != null) {
            entitlementToken = loggedInUser.extra1
        }

        val prefs = getSharedPreferences(Constants.READ_STATUS_PREFERENCES, Context.MODE_PRIVATE)
        // The redirect URL is recorded as read, with no revision date, before it is opened.
        cacheArticleReadStatus(prefs, redirectUrl, null, articleReadStatusKey)

        // The token must be non-null here. The parameter is appended once: a URL that already
        // contains exactly this text, or a null or empty URL, is passed on unchanged. For a URL
        // ending in /story and the token abc, the result ends in /story?entitlement_jwt=abc.
        val tokenParam = "?entitlement_jwt=" + entitlementToken!!
        val redirectUrlWithToken = if (!TextUtils.isEmpty(redirectUrl) && !redirectUrl!!.contains(tokenParam)) {
            "$redirectUrl$tokenParam"
        } else redirectUrl

        (application as IMainApp).getServices().getAnalytics()
        (application as IMainApp).getServices().getNavigator()
                .openWebView(this,
                        "",
                        redirectUrlWithToken,
                        null,
                        false)

        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }

    override fun openUrlIntent(url: String) {
        // Delegates opening to Intents.openUrl.
        Intents.openUrl(this, url)
        (application as IMainApp).getServices().getAnalytics()
        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }


    override fun onArticleUrlSelected(index: Int, articleUrl: String?) {
        // When the screen was opened through launchArticle with showLoading, the link opens in
        // openLink on a later main-thread pass, posted from a single background thread. Everything
        // after this branch, including the footer ad load, is skipped.
        if (intent.getBooleanExtra("ArticlesActivity.linkSelected", false)) {
            val executor = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper())
            executor.execute {
                handler.post {
                    if (articleUrl != null) {
                        openLink(articleUrl)
                    }
                }
            }
            return
        }

        // Skipped once the activity is finishing. With loadWebView set but not linkSelected, the
        // URL opens in openLink and this screen finishes; the footer ad then loads with no section
        // key and no targeting.
        if (!isFinishing) {

            if (intent.getBooleanExtra("ArticlesActivity.loadWebView", false)) {
                openLink(articleUrl!!)
                finish()
            }
            if (footerAd != null) {
                footerAd!!.loadAd(null, null)
            }
        }
        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }


    open fun setCurrentArticle(index: Int, article: ArticleModel?) {
        // Recorded first, so onArticleLoaded and onArticleDisplayed compare against the new index
        // even when a later step returns early.
        currentIndex = index
        if (article != null) {
            val utils = AnalyticsUtils(applicationContext)
            val config = ((this.applicationContext.applicationContext as IMainApp)
                    .configManager as DefaultConfigManager).appConfig as com.config.AppConfig
            val blueconicId = config.blueconicStoreId
            val user = DataHelper.getLoggedInUser()
            // Recommendation tracking runs only with a non-empty store id and a logged-in user.
            if (blueconicId.length > 0 && user != null) {
                utils.blueConic.trackArticleRecommendation(blueconicId, article.articleId)
            }
        }

        if (article != null) {
            val content = article.content
            if (content != null) {
                // For screens opened from a notification, every alert in every store whose story
                // URL contains the article's canonical URL, ignoring case, is marked read. Matches
                // are saved per store, keyed by notification id, and stores with no match are not
                // written.
                if (intent.getBooleanExtra("ArticlesActivity.isNotification", false)) {
                    val provider = application as IMainApp
                    val alertsManager = provider.getServices().getAlertsManager()
                    val articleUrl = content.getCanonicalUrl()
                    for (store in AlertsManager.stores) {
                        val inStore = HashMap<Any, Any>()
                        for (data in store.getAll()) {
                            if (data.storyUrl.lowercase().contains(articleUrl.lowercase())) {
                                data.setRead(true)
                                inStore[data.notifId] = data
                            }
                        }
                        if (inStore.size > 0) {
                            store.saveAll(inStore)
                        }
                    }
                }

                // An article whose text items contain the "interactive_content" marker is not
                // shown natively. Its content URL is opened with the entitlement token, this
                // screen finishes, and the footer ad is skipped.
                for (modelItem in article.items) {
                    if (modelItem is TextItem) {
                        if (modelItem.content.contains("interactive_content")) {
                            val interactiveUrl = (article.content as NativeContent).getContentUrl()
                            openUrlWithEntitlement(interactiveUrl)
                            finish()
                            return
                        }
                    }
                }
                // The footer ad is reloaded for each new current article, with the section ad key
                // and the article's targeting.
                if (footerAd != null) {
                    footerAd!!.loadAd(intent.getStringExtra("ArticlesActivity.sectionsAdKey"), content.getAdTargeting())
                }
            }
        }
    }

    /**
     * Returns the model at the recycler's current position, or null when no ArticlesFragment is
     * shown or the position is outside the adapter's list.
     */
    fun getCurrentArticle(): ArticleModel? {
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        if (fragment is ArticlesFragment) {
            val articlesRecyclerView = fragment.recyclerView
            val currentPosition = articlesRecyclerView.currentPosition
            val items = articlesRecyclerView.articlesAdapter.articles
            if (currentPosition >= 0 && currentPosition < items.size) {
                return (items[currentPosition] as ArticleData).model
            }
        }
        return null
    }

    override fun onMediaItemClick(mediaItem: MediaItem) {
        // The checks run in order: gallery media first, then a gallery child item, then a plain
        // image; any other item does nothing.
        val media = mediaItem.media
        if (media is GalleryItem) {
            openGalleryViewer(media.getGalleryUrl(), media.getSelectedUrl())
        } else if (mediaItem is GalleryChildItem) {
            openImageViewer(mediaItem.galleryUrl, mediaItem.url, mediaItem.caption)
        } else if (media is GenericImage) {
            val refUrl = mediaItem.caption
            openSingleImage(media.getUrl(), refUrl)
        }
    }

    override fun onVideoClick(mediaItem: MediaItem) {
        // The video data is either the item itself or its media. The source picks the number
        // passed to createIntent, ignoring case: "youtube" gives 1, "vimeo" gives 3, and anything
        // else, including null, gives 2. The player is forced to landscape.
        var data: VideoData? = null
        if (mediaItem is VideoData) {
            data = mediaItem
        } else if (mediaItem.media is VideoData) {
            data = mediaItem.media as VideoData
        }
        if (data != null) {
            val videoIntent = CommonVideoActivity.IntentBuilder()
            if ("youtube".equals(data.source, ignoreCase = true)) {
                videoIntent.intent = CommonVideoActivity.IntentBuilder.createIntent(this,
                        1, data.videoId)
            } else if ("vimeo".equals(data.source, ignoreCase = true)) {
                videoIntent.intent = CommonVideoActivity.IntentBuilder.createIntent(this,
                        3, data.videoId)
            } else {
                videoIntent.intent = CommonVideoActivity.IntentBuilder.createIntent(this,
                        2, data.videoId)
            }
            videoIntent.intent.putExtra("EXTRA_FORCE_LANDSCAPE", true)
            startActivity(videoIntent.intent)
        }
        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }

    open fun openSingleImage(url: String?, refUrl: String?) {
        // Needs activityClass to have been set by createIntent, and throws when it is null. A
        // single image uses mode 2 with its caption.
        val imageIntent = Intent(this, activityClass!!)
        imageIntent.putExtra("EXTRA_URL", url)
        imageIntent.putExtra("EXTRA_CAPTION", refUrl)
        imageIntent.putExtra("EXTRA_MODE", 2)
        startActivity(imageIntent)
        getCurrentArticle()
        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }

    /** Pauses the embeds (videos, audio) of the articles on screen before the gallery covers them. */
    fun beforeOpenGallery() {
        // Returns quietly when the content area does not hold an ArticlesFragment; only holders
        // attached to the recycler are reached.
        val fragment = supportFragmentManager.findFragmentById(R.id.content) as? ArticlesFragment ?: return
        val pages = fragment.recyclerView
        for (i in 0 until pages.childCount) {
            val holder = pages.getChildViewHolder(pages.getChildAt(i)) as? ArticleBodyViewHolder ?: continue
            holder.contentView.contentAdapter.webViewPool.webViews.forEach { it.onPause() }
        }
    }

    /**
     * Opens the viewer class from createIntent in mode 1, with the gallery URL and the image to
     * start on.
     */
    open fun openGalleryViewer(url: String?, selectedUrl: String?) {
        getCurrentArticle()
        val galleryIntent = Intent(this, activityClass!!)
        galleryIntent.putExtra("EXTRA_URL", url)
        galleryIntent.putExtra("EXTRA_MODE", 1)
        galleryIntent.putExtra("EXTRA_SELECTED_URL", selectedUrl)
        startActivity(galleryIntent)

        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }

    open fun openImageViewer(galleryUrl: String?, url: String?, refUrl: String?) {
        // With a gallery URL the viewer opens that gallery in mode 1 on the chosen image; without
        // one, it shows the single image in mode 2 with its caption.
        val imageIntent: Intent
        if (galleryUrl != null) {
            imageIntent = Intent(this, activityClass!!)
            imageIntent.putExtra("EXTRA_URL", galleryUrl)
            imageIntent.putExtra("EXTRA_MODE", 1)
            imageIntent.putExtra("EXTRA_SELECTED_URL", url)
        } else {
            imageIntent = Intent(this, activityClass!!)
            imageIntent.putExtra("EXTRA_URL", url)
            imageIntent.putExtra("EXTRA_CAPTION", refUrl)
            imageIntent.putExtra("EXTRA_MODE", 2)
        }
        startActivity(imageIntent)

        for (plugin in get(ArticlesActivityPlugin::class.java)) {
            plugin.javaClass
        }
    }

    /**
     * Looks for a followable topic by walking the URL up one path segment at a time. For
     * "/news/politics/story/" it tries that prefix, then "/news/politics/", then "/news/", and
     * stops at "/". At each level, top-level topics are checked in config order before their
     * sub-topics, and the first whose path contains the prefix wins. A null from the exclusion
     * check ends the search with no topic.
     */
    override fun findTopicToFollow(url: String): TopicToFollow? {
        val yourNewsTopicsConfig = (this.applicationContext as IMainApp).configManager.yourNewsTopicsConfig

        if (!TextUtils.isEmpty(url) && yourNewsTopicsConfig != null) {
            var checkUrl: String = url
            // A trailing slash is added so every level of the walk ends in '/'; the empty check
            // above guards this last-character read.
            if (checkUrl[checkUrl.length - 1] != '/') {
                checkUrl += "/"
            }
            val savedTopics = BasePrefUtils.getFollowedTopics(this)
            var topicUrl = checkUrl
            while (!topicUrl.isEmpty() && topicUrl != "/") {
                for (topic in yourNewsTopicsConfig.topics!!) {
                    if (topic.path!!.contains(topicUrl)) {
                        val isValidTopic = BasePrefUtils.checkPathExclusions(topic.pathExclusions, topic.id, checkUrl)
                        if (isValidTopic == null) {
                            return null
                        }
                        savedTopics.contains(topic.id)
                        return TopicToFollow(topic.name)
                    }
                    if (topic.subTopics != null) {
                        for (t in topic.subTopics!!) {
                            if (t.path!!.contains(topicUrl)) {
                                val isValidTopic = BasePrefUtils.checkPathExclusions(t.pathExclusions, t.id, checkUrl)
                                if (isValidTopic == null) {
                                    return null
                                }
                                savedTopics.contains(t.id)
                                return TopicToFollow(t.name)
                            }
                        }
                    }
                }

                // Cuts off the last segment: the final slash is ignored, the one before it is
                // found, and everything after that slash is dropped.
                val lastForwardSlash = topicUrl.substring(0, topicUrl.length - 1).lastIndexOf('/')
                topicUrl = topicUrl.substring(0, lastForwardSlash + 1)
            }
        }
        return null
    }

    // region Entry creation
    companion object {
        /**
         * Viewer activity for images and galleries, shared by all instances and overwritten by
         * each createIntent call; null until the first call.
         */
        var activityClass: Class<*>? = null

        /** The article screen that createIntent last opened. */
        @JvmField
        var articlesActivityClass: Class<*>? = null

        /**
         * Records both classes in the companion, then drops repeated URLs while keeping
         * first-occurrence order, so [a, b, a, c] becomes [a, b, c]. A null list gives an empty
         * one, which makes the new screen finish. pathForAds is stored as the section name used
         * for the title, and the ad key extra is added only when one is given.
         */
        fun createIntent(context: Context?, myArticleActivity: Class<*>, articleActivity: Class<*>?, articleUrl: String, articles: List<String>?, pathForAds: String?, sectionsAdId: String?, isFromArticlesActivity: Boolean?): Intent {
            activityClass = articleActivity
            articlesActivityClass = myArticleActivity
            val safeArticles = if (articles == null) emptyList() else articles
            val urlsSet = HashSet<String>(safeArticles.size)
            val uniqueArticles = ArrayList<String>(safeArticles.size)
            for (url in safeArticles) {
                if (!urlsSet.contains(url)) {
                    uniqueArticles.add(url)
                    urlsSet.add(url)
                }
            }
            Log.d("IS_ARTICLE", "is article : " + isFromArticlesActivity);

            return Intent(context, myArticleActivity)
                    .putExtra("ArticlesActivity.sectionName", pathForAds)
                    .putExtra("ArticlesActivity.article", articleUrl)
                    .putExtra("ArticlesActivity.isarticle", isFromArticlesActivity)
                    .putStringArrayListExtra("ArticlesActivity.articlesList", uniqueArticles)
                    .also { i ->
                        if (sectionsAdId != null) i.putExtra("ArticlesActivity.sectionsAdKey", sectionsAdId)
                    }
        }
    }
    // endregion
}
