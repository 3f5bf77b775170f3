/*
 * Shows one section front built from a PageBuilderAPIResponse, switching between a loading
 * animation, the rendered section layout and a text status curtain. Pages arrive two ways.
 * onViewCreated subscribes to the hosting activity's PageManager stream, which is observed on the
 * main thread; pull-to-refresh calls loadPage, which asks pageManager for a fresh load of
 * bundleName. Both paths end in renderPage, which stores the page in response, binds popups and
 * click listeners on the SectionLayoutView, and reports the section change to the activity.
 * response and pendingUrl are saved in onSaveInstanceState and read back in onCreateView, and
 * onDestroyView drops both subscriptions so a later view subscribes again.
 */
package com.evrerel.flagship.features.sections

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.arc.logger.Logger
import com.arc.logger.Payload
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.features.nightmode.NightModeProvider
import com.evrerel.flagship.features.pagebuilder.AdViewFactoryProvider
import com.evrerel.flagship.features.pagebuilder.ItemIdGenerator
import com.evrerel.flagship.features.pagebuilder.SectionLayoutAdapter
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView
import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker
import com.evrerel.flagship.features.sections.model.AdItem
import com.evrerel.flagship.features.sections.model.Chain
import com.evrerel.flagship.features.sections.model.Column
import com.evrerel.flagship.features.sections.model.Feature
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.SectionTrendingNews
import com.evrerel.flagship.features.sections.model.Tracking
import com.evrerel.flagship.features.sections.model.findPopup
import com.evrerel.flagship.features.sections.tracking.SectionTrackerFactory
import com.evrerel.flagship.features.sections.utils.AnimationHelper
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel
import com.washingtonpost.android.androidlive.cache.AndroidLiveCache
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider
import com.washingtonpost.android.wapocontent.LoaderProvider
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

/**
 * The hosting context must be a SectionActivity, which onAttach enforces. Many methods cast
 * activity to SectionActivity or dereference sectionLayout with !!, so they assume the view
 * exists.
 */
class SingleSectionFrontFragment : BaseSectionFragment(), FragmentTitle {
    /**
     * Read from the arguments in onCreate and passed to pageManager.load. The value "app/stories"
     * triggers an extra empty-content check in renderPage.
     */
    private var bundleName: String? = null
    private var title: String? = null
    var sectionLayout: SectionLayoutView? = null
    private var statusText: TextView? = null
    private var statusScrollView: NestedScrollView? = null
    private var rootView: ViewGroup? = null
    private var contentRefreshView: View? = null
    private var contentRefreshDismissView: View? = null
    var loadingImageView: ImageView? = null
    private var loadingAnimation: Animation? = null
    /**
     * The last page handed to renderPage. When it is null, the PageManager stream renders its next
     * page directly; when it is set, a page with a different checksum only raises the
     * content-refresh banner.
     */
    private var response: PageBuilderAPIResponse? = null
    /**
     * The URL taken from a FourFifteenException. While it is set, the curtain shows the
     * open-in-browser message (status 5). renderPage clears it, and it survives recreation through
     * CONTENT_URL_KEY.
     */
    private var pendingUrl: String? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var refreshing: Boolean = false
    /**
     * A BehaviorSubject keeps the latest title, so a subscriber that arrives after onStart still
     * receives it.
     */
    private val titleSubject: BehaviorSubject<String?> = BehaviorSubject.create()
    /**
     * loadPage does nothing while this is null.
     */
    internal var pageManager: PageManager? = null
    private var pageManagerSubscription: Subscription? = null
    private var loadSubscription: Subscription? = null
    private var nightModeSubscription: Subscription? = null
    /**
     * Cleared when the activity is a PreferenceProvider; the rendered page is then not written to
     * saved state, while pendingUrl still is.
     */
    private var shouldSaveState = true
    /**
     * Caches the first commercial node found. Once it is non-empty, getCommercialNodeForList
     * returns it without scanning the page again.
     */
    private var commercialNode: String? = null
    private var fromSectionsMenu = false
    /**
     * Pull-to-refresh keeps the spinner showing until loadPage's subscriber calls
     * setRefreshing(false).
     */
    private val onRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        setRefreshing(true)
        loadPage()
    }

    /**
     * Forces a reload of this section outside the PageManager stream and renders the result when
     * it arrives.
     */
    fun loadPage() {
        val pageManager = pageManager ?: return
        // The live cache is cleared before reloading, so the reload does not reuse cached live
        // content.
        AndroidLiveCache.cache?.clear()
        val activity = activity
        if (activity is SectionActivity && !(activity.isFinishing)) {
            activity::class.java
        }
        // Unsubscribing the previous load first means only the most recent refresh can deliver a
        // page or an error.
        loadSubscription?.unsubscribe()
        // Results are moved to the main thread because every callback touches views.
        loadSubscription = pageManager.load(bundleName, true).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Subscriber<PageBuilderAPIResponse>() {
            override fun onCompleted() {
                // When the fragment is detached, the spinner is left alone because there is
                // nothing on screen to update.
                if (activity != null) {
                    setRefreshing(false)
                }
                SectionTrackerFactory.getTracker(context)
            }

            override fun onStart() {
                SectionTrackerFactory.getTracker(context)
            }

            override fun onError(e: Throwable) {
                // A detached fragment ignores the error completely: no curtain, toast or spinner
                // change.
                val activity = activity ?: return

                setRefreshing(false)

                val article: PageBuilderAPIResponse? = response
                // A NullPointerException shows the no-content message (status 6). A
                // FourFifteenException records its URL and shows the open-in-browser curtain
                // (status 5).
                if (e is NullPointerException) {
                    showStatus(6)
                } else if (e is PageManager.FourFifteenException) {
                    pendingUrl = e.url()
                    showStatus(5)
                } else {
                    // A page that still has content stays on screen; only an empty one gets the error curtain
                    if (article == null || article.name == null && (
                                    article.checksum == null) && (article.lastModified == null) && article.regionsContainer == null) {
                        showStatus(4)
                        Logger.log(1, "Error loading page", Payload.of(TAG, e.cause))
                    }

                    // When context is null, the cast of the null result throws, and the catch
                    // reports this as not connected. Any other exception is also treated as
                    // offline.
                    val isConnected: Boolean = try {
                        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val activeNetworkInfo = connectivityManager.activeNetworkInfo

                        activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
                    } catch (ignored: Exception) {
                        false
                    }

                    // When offline, the activity's connectivity error is used if it provides one.
                    // Otherwise, including when online, a short toast is shown.
                    if (!isConnected && activity is ConnectivityActivity) {
                        activity.showConnectivityError()
                    } else {
                        Toast.makeText(activity, R.string.section_unable_to_load_a_content_msg, Toast.LENGTH_SHORT).show()
                    }
                }
                SectionTrackerFactory.getTracker(context)
            }

            override fun onNext(articlePageBuilderAPIResponse: PageBuilderAPIResponse) {
                // renderPage sets response again on success. If renderPage returns early because
                // the fragment is detached, response stays null, and the next page from the
                // PageManager stream is rendered directly instead of raising the refresh banner.
                this@SingleSectionFrontFragment.response = null
                renderPage(articlePageBuilderAPIResponse)
                SectionTrackerFactory.getTracker(context)
            }
        })
    }

    /**
     * Does nothing before onCreateView has found the SwipeRefreshLayout, so the flag is only
     * changed together with the spinner.
     */
    fun setRefreshing(refreshing: Boolean) {
        val layout = swipeRefreshLayout ?: return

        this.refreshing = refreshing
        layout.isRefreshing = refreshing
    }

    /**
     * Stores the page and clears pendingUrl before any validation. A page that then fails the
     * checks below is still what onSaveInstanceState writes out.
     */
    fun renderPage(page: PageBuilderAPIResponse) {
        val activity = activity ?: return
        this.response = page
        this.pendingUrl = null
        if (page.tracking != null) {
            val sectionsTracker = SectionTrackerFactory.getTracker(context)
            sectionsTracker.track(page.tracking)
        }
        // Only for the "app/stories" bundle. If the first main-region item is a Chain whose first
        // child is a Column with null or empty items, the no-content curtain (status 6) is shown
        // and nothing is bound. For example, Chain[Column[]] gives status 6, while Chain[Feature]
        // passes through.
        if (this.bundleName == "app/stories") {
            val items = page.regionsContainer?.mainRegion?.items

            if (items != null && !items.isEmpty()) {
                val item = items[0]
                if (item is Chain) {
                    val items1 = item.items
                    if (items1 != null && !items1.isEmpty()) {
                        val base = items1[0]
                        if (base is Column) {
                            val items2 = base.items
                            if (items2 == null || items2.isEmpty()) {
                                showStatus(6)
                                return
                            }
                        }
                    }
                }
            }
        }
        // A page without a regionsContainer gets the load-error curtain (status 4) and is not
        // bound.
        if (page.regionsContainer == null) {
            showStatus(4)
            return
        }
        // Status 1 fades out the curtain and the loading image and fades the layout in before it
        // is populated.
        showStatus(1)
        val size = (activity as SectionActivity).screenSize()
        val sectionLayout = this.sectionLayout!!

        sectionLayout.setPage(page)
        // The id generator is rebuilt from this page so that popup ids below are computed against
        // the current page.
        sectionLayout.itemIdGenerator = ItemIdGenerator(page)
        val popups = page.findPopup()

        // Popups are rebuilt on every render. Only those the popupTracker has not marked as shown
        // for this page and id are created. Each uses the adapter's view holder for its view type,
        // is bound at position 0 with the adapter's environment, and is tagged with its item.
        sectionLayout.popupContainer.removeAllViews()
        for (item in popups) {
            val id = sectionLayout.itemIdGenerator?.idFor(item)
            if (!sectionLayout.popupTracker.isShown(page, id)) {
                val adapter = sectionLayout.adapter
                val holder = adapter.onCreateViewHolder(sectionLayout.adapter.recyclerView, SectionLayoutAdapter.viewTypeFor(item))
                holder.environment = adapter.environment
                holder.bound = false
                holder.bind(item, 0)
                val view = holder.itemView
                view.setTag(item)
                sectionLayout.popupContainer.addView(view)
            }
        }

        // The screen size is applied after the page is set, then setLoading(true) is called.
        sectionLayout.setScreenSize(size)
        sectionLayout.setLoading(true)
        // Listeners are set on every render, replacing any set by an earlier render.
        sectionLayout.setOnArticleClickedListener(object : OnArticleClickedListener {
            override fun onArticleClicked(article: Article, position: Int, additionalInfo: Map<String, String>?) {
                openArticle(article, position, additionalInfo)
            }
        })
        sectionLayout.setOnSaveClickedListener(object : OnSaveClickedListener {
            override fun onSaveClicked(article: Article, imageView: ImageView, position: Int, additionalInfo: Map<String, String>?) {
            }
        })
        sectionLayout.setOnBreakingNewsClickedListener(object : OnBreakingNewsClickedListener {
            override fun onBreakingNewsClicked(item: BreakingNewsBannerItem?, itemIndex: Int) {
                if (item == null) {
                    return
                }
                // Opens Articles2Activity with the banner's URL and its index.
                // FLAG_ACTIVITY_MULTIPLE_TASK is combined with whatever flags the launch uses.
                val launchData = ArticleLaunchData(item.url, itemIndex, item)
                val args = ArticleFragment.createArgs(launchData)
                val intent = Intent(activity, Articles2Activity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    putExtras(args)
                }
                activity.startActivity(intent)
            }
        })
        sectionLayout.setOnLiveVideoClickedListener(object : OnLiveVideoClickedListener {
            override fun onLiveVideoClicked(item: LiveVideoBannerItem?) {
                if (item == null) {
                    return
                }
                // Builds the video intent from the banner's URL, date, headline, image and
                // description, and starts it from the fragment.
                val intent = VideoActivity.createBreakingNewsIntent(context, item.canonicalUrl, item.date, item.headline, item.imageUrl, item.description)
                startActivity(intent)
            }
        })
        sectionLayout.setOnLiveBlogClickListener(object : OnLiveBlogClickedListener {
            override fun onLiveBlogClicked(item: LiveBlogBannerItem) {
                if (item == null) {
                    return;
                }
                // Opens the live blog URL in Articles2Activity, passing the banner item in the
                // arguments.
                val liveBlogUrl = item.liveBlogUrl
                val extras = ArticleFragment.createArgs(liveBlogUrl, null, item)
                val intent = Intent(activity, Articles2Activity::class.java).apply {
                    putExtras(extras)
                    flags = Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                }
                activity.startActivity(intent)
            }
        })
        sectionLayout.setLabelClickListener(object : OnLabelClickedListener {
            override fun onLabelClicked(commercialNode: String?) {
                // A label without a commercial node is ignored; otherwise navigation is delegated
                // to navigateOnLabel.
                if (commercialNode == null) {
                    return
                }
                navigateOnLabel(commercialNode)
            }
        })
        sectionLayout.setWebClickListener(object : WebClickListener {
            override fun onWebLinkClick(title: String?, url: String?) {
                // The web view state is prepared with a menu and opened through the shared
                // WebClickManager, using the activity's overlay_web_container.
                val state = WebClickManager.gWebClickNavigationManager.prepareWebViewStateInActivity(title, WebClickNavigationManager.WebViewType.WEBVIEW_WITH_MENU, null, url)
                WebClickManager.gWebClickNavigationManager.startAppropriateWebActivity(state, activity as Activity, activity.findViewById(R.id.overlay_web_container))
            }
        })
        // The page is also written into the fragment arguments under SECTION_KEY. arguments!!
        // requires the fragment to have been created with arguments, as newInstance does.
        arguments!!.putSerializable(SECTION_KEY, page)
        // Reports the title and the commercial node found in this page. getCommercialNodeForList
        // keeps the first node it finds, so later renders reuse it.
        if (activity is OnSectionChangedListener) {
            (activity as OnSectionChangedListener).onSectionChanged(title,getCommercialNodeForList())
        }
    }

    /**
     * Acts only while the loading image is visible. It restores the section background that status
     * 0 changed to the spinner color, then animates the image out.
     */
    fun hideLoadingAnimation() {
        if (this.loadingImageView != null) {
            loadingImageView?.let {
                if (it.visibility != View.GONE) {
                    it.clearAnimation()
                    swipeRefreshLayout?.setBackgroundColor(context!!.getColor(R.color.section_front_background))
                    AnimationHelper.animateOut(it)
                }
            }
        }
    }

    /**
     * Status codes: 0 shows loading, 1 shows content, 4 load error, 5 open-in-browser link, 6 no
     * content, 7 the section_500_msg text. Any other value changes nothing. Codes 4 to 7 fill the
     * curtain text, and the block at the end shows it.
     */
    fun showStatus(s: Int) {
        val activity = activity ?: return
        var statusSpannableString: SpannableStringBuilder? = null
        when (s) {
            // Hides the layout, tints the refresh area with the spinner color and starts the
            // horizontal animation. The animation is loaded once and reused on later calls.
            0 -> {
                if (this.sectionLayout != null) {
                    sectionLayout!!.visibility = View.GONE
                }

                val loadingView = loadingImageView
                if (loadingView != null) {
                    this.swipeRefreshLayout?.setBackgroundColor(context!!.getColor(R.color.sf_loading_spinner))
                    loadingView.visibility = View.VISIBLE
                    if (loadingAnimation == null) {
                        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.horizontal_anim)
                    }
                    loadingView.startAnimation(loadingAnimation)
                }
            }
            1 -> {
                AnimationHelper.animateOut(statusScrollView!!)
                hideLoadingAnimation()
                // LoadingAnimationEnd is given this fragment and is passed to animateIn together
                // with the layout.
                AnimationHelper.animateIn(sectionLayout!!, LoadingAnimationEnd(this))
                setRefreshing(false)
            }
            4 -> {
                // A load error also shows the activity's connectivity error when the activity
                // provides one.
                if (activity is ConnectivityActivity) {
                    (activity as ConnectivityActivity).showConnectivityError()
                }
                hideLoadingAnimation()
                setRefreshing(false)
                statusSpannableString = SpannableStringBuilder(getString(R.string.articles_unable_to_load_a_content_msg))
            }
            5 -> {
                hideLoadingAnimation()
                setRefreshing(false)
                // The message joins the first four array entries with spaces, and only the third
                // becomes a StatusLinkSpan. For entries of length 3, 4, 5 and 6, the span runs
                // from index 9 to 14. The array needs at least four entries.
                val raw = context!!.resources.getStringArray(R.array.page_open_in_browser_msg)
                val stringBuilder = StringBuilder()
                stringBuilder.append(raw[0])
                stringBuilder.append(" ")
                stringBuilder.append(raw[1])
                stringBuilder.append(" ")
                val start = stringBuilder.length
                stringBuilder.append(raw[2])
                val end = stringBuilder.length
                stringBuilder.append(" ")
                stringBuilder.append(raw[3])
                stringBuilder.append(" ")
                statusSpannableString = SpannableStringBuilder(stringBuilder.toString())
                statusSpannableString!!.setSpan(StatusLinkSpan(this), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            6 -> {
                hideLoadingAnimation()
                setRefreshing(false)
                statusSpannableString = SpannableStringBuilder(getString(R.string.your_news_no_content_msg))
            }
            7 -> {
                hideLoadingAnimation()
                setRefreshing(false)
                statusSpannableString = SpannableStringBuilder(getString(R.string.section_500_msg))
            }
        }

        // Only statuses 4 to 7 reach this point: they show the curtain, hide the layout and
        // rebuild the options menu.
        if (statusSpannableString != null) {
            statusScrollView!!.visibility = View.VISIBLE
            statusText!!.text = statusSpannableString
            sectionLayout!!.visibility = View.GONE
            activity.supportInvalidateOptionsMenu()
        }
    }

    /**
     * super.onAttach runs only for a SectionActivity. Any other host throws
     * IllegalArgumentException, naming both classes.
     */
    override fun onAttach(context: Context) {
        if (context is SectionActivity) {
            val activity = context as SectionActivity
            super.onAttach(context)
        } else {
            throw IllegalArgumentException("To host " + SingleSectionFrontFragment::class.java.name + " fragment"
                    + " activity " + context::class.java.name + " must implement "
                    + SectionActivity::class.java.name + " interface")
        }
    }

    /**
     * Re-applies the activity's screen size to the layout after a configuration change. It
     * requires the view to exist.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val sectionLayout = sectionLayout!!
        val size = (activity as SectionActivity).screenSize()
        sectionLayout.setScreenSize(size)
        sectionLayout.setLoading(true)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments. A title that was empty in newInstance was never stored, so title is
        // null here.
        bundleName = arguments!!.getString(BUNDLE_NAME_KEY)
        title = arguments!!.getString(TITLE_KEY)
        fromSectionsMenu = arguments!!.getBoolean("fromSectionsMenu", false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        // If the inflated root is not a ViewGroup, no view is returned.
        val rootView = inflater.inflate(R.layout.fragment_blog_front, container, false) as? ViewGroup ?: return null
        this.rootView = rootView

        val model = ViewModelProvider(requireActivity()).get(TrendingNewsViewModel::class.java)

        // The content-refresh banner starts hidden. The PageManager stream shows it, and the
        // dismiss view hides it again.
        contentRefreshView = rootView.findViewById<View>(R.id.content_refresh).also { this.contentRefreshView = it}
        contentRefreshDismissView = rootView.findViewById<View>(R.id.content_refresh_dismiss).also {contentRefreshDismissView = it}
        contentRefreshView?.visibility = View.GONE
        contentRefreshDismissView?.setOnClickListener(DismissPageUpdates())

        swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).also {
            it.setOnRefreshListener(onRefreshListener)
        }

        sectionLayout = rootView.findViewById(R.id.section_layout)
        val sectionLayout = sectionLayout!!
        val activity = activity

        sectionLayout.setActivityContext(this)

        // Each capability is taken from the activity only if it implements that interface. A
        // missing loader, image loader or ad factory is passed to configure as null.
        if (activity is ViewPoolActivity) {
            sectionLayout.setRecycledViewPool((activity as ViewPoolActivity).recycledViewPool())
        }

        val imageLoader = if (activity is ImageLoaderProvider) (activity as ImageLoaderProvider).animatedImageLoader() else null
        val loader = if (activity is LoaderProvider) (activity as LoaderProvider).loader() else null
        val viewFactory = if (activity is AdViewFactoryProvider) (activity as AdViewFactoryProvider).adViewFactory() else null

        sectionLayout.configure(loader, imageLoader, null, viewFactory)

        if (activity is PopupTracker) {
            sectionLayout.setPopupTracker(activity as PopupTracker)
        }

        if (activity is PreferenceProvider) {
            shouldSaveState = false
        }

        statusText = rootView.findViewById(R.id.blog_front_status_curtain)
        statusScrollView = rootView.findViewById(R.id.status_curtain_scroll_view)
        loadingImageView = rootView.findViewById(R.id.async_anim_image_view)
        // LinkMovementMethod is what makes the StatusLinkSpan in status 5 clickable.
        statusText!!.movementMethod = LinkMovementMethod.getInstance()

        var page: PageBuilderAPIResponse? = null
        var pendingUrl: String? = null

        // A restored page is rendered right away. A restored pendingUrl brings back the
        // open-in-browser curtain. Otherwise the loading state waits for the PageManager stream.
        if (savedInstanceState != null) {
            page = savedInstanceState.getSerializable(SECTION_KEY) as? PageBuilderAPIResponse
            pendingUrl = savedInstanceState.getString(CONTENT_URL_KEY)
        }

        if (page != null) {
            showStatus(1)
            renderPage(page)
        } else if (pendingUrl != null) {
            this.pendingUrl = pendingUrl
            this.response = null
            showStatus(5)
        } else {
            this.response = null
            showStatus(0)
        }
        return this.rootView
    }

    /**
     * Unsubscribes both streams and nulls them, so onViewCreated subscribes again for the next
     * view. Ad views are released and the adapter detached before super.onDestroyView.
     */
    override fun onDestroyView() {
        pageManagerSubscription?.unsubscribe()
        loadSubscription?.unsubscribe()
        pageManagerSubscription = null
        loadSubscription = null
        val sectionLayout = sectionLayout!!
        sectionLayout.setRecycledViewPool(null)
        sectionLayout.adapter.releaseAdViews()
        sectionLayout.recyclerView.adapter = null
        super.onDestroyView()
        this.sectionLayout = null
        statusText = null
        rootView = null
    }

    /**
     * Paired with onResume, which subscribes again, so night-mode updates are only received while
     * resumed.
     */
    override fun onPause() {
        super.onPause()
        if (nightModeSubscription != null) {
            nightModeSubscription?.unsubscribe()
            nightModeSubscription = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The global flag makes the fragment detach and re-attach itself once to rebuild its view.
        // The flag is then reset, so other fragments resumed later do not repeat this.
        if (Constants.IS_NEED_TO_REFRESH) {
            val fragmentTransaction = fragmentManager!!.beginTransaction()
            fragmentTransaction.detach(this)
            fragmentTransaction.attach(this)
            fragmentTransaction.commit()
            Constants.IS_NEED_TO_REFRESH = false
        }
        // Requires the view to exist.
        val sectionLayout = sectionLayout!!
        val size = (activity as SectionActivity).screenSize()
        sectionLayout.setScreenSize(size)
        sectionLayout.setLoading(true)
        (activity as? NightModeProvider)?.let {
            nightModeSubscription = it.nightModeStream().observable().subscribe(NightModeAction(this))
        }
    }

    /**
     * The page is saved only when shouldSaveState is true. pendingUrl is saved whenever it is set.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        response?.let {
            if (shouldSaveState) {
                outState.putSerializable(SECTION_KEY, it)
            }
        }
        pendingUrl?.let { outState.putString(CONTENT_URL_KEY, it) }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // The title is pushed on every start, so the subject always holds the current title.
        titleSubject.onNext(title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity
        var pageManagerObservable: Observable<PageManager>? = null
        // A host that is not a PageManagerProvider gets an empty observable. It completes without
        // emitting, so the fragment stays in whatever state onCreateView set.
        if (activity is PageManagerProvider) {
            pageManagerObservable = activity.pageManagerObservable()
        } else {
            pageManagerObservable = Observable.empty()
        }
        if (pageManagerObservable != null) {
            // The null check prevents a second subscription for the same view; onDestroyView
            // resets it.
            if (pageManagerSubscription == null) {
                // switchMap drops the inner stream of an earlier upstream item when a newer one
                // arrives. Results are buffered under backpressure, observed on the main thread
                // and then mapped through the fragment-bound result operators.
                pageManagerSubscription = pageManagerObservable
                        .flatMap(PageLoadFlatMap(this@SingleSectionFrontFragment))
                        .map(PageLoadMap())
                        .share()
                        .switchMap(PageLoadSwitch(this@SingleSectionFrontFragment))
                        .onBackpressureBuffer()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(PageLoadFlatMapResult(this@SingleSectionFrontFragment))
                        .map(PageLoadMapResult(this@SingleSectionFrontFragment))
                        .subscribe(object : Subscriber<PageBuilderAPIResponse>() {
                            override fun onCompleted() {
                            }

                            override fun onStart() {
                                SectionTrackerFactory.getTracker(context)
                            }

                            // A NullPointerException shows no content; any other error shows the
                            // load-error curtain. Under Rx rules the subscription ends after
                            // onError, so no further pages arrive until the view is recreated.
                            override fun onError(e: Throwable) {
                                SectionTrackerFactory.getTracker(context)
                                if (e is NullPointerException) {
                                    showStatus(6)
                                } else {
                                    showStatus(4)
                                }
                                Logger.log(1, "Error loading page", Payload.of(TAG, e.cause))
                            }

                            override fun onNext(article: PageBuilderAPIResponse) {
                                SectionTrackerFactory.getTracker(context)
                                // When refresh is enabled and a page with a different checksum is
                                // already showing, the new page is held by ContentRefresher behind
                                // the banner. For example, showing "a" and receiving "b" shows the
                                // banner. Equal checksums, including both null, do nothing. With
                                // no page showing, the new page renders directly.
                                val isContentRefreshEnabled = resources.getBoolean(R.bool.sections_content_refresh_enabled)

                                if (isContentRefreshEnabled && this@SingleSectionFrontFragment.response != null &&
                                        !TextUtils.equals(this@SingleSectionFrontFragment.response!!.checksum, article.checksum)) {

                                    contentRefreshView?.setOnClickListener(ContentRefresher(article))
                                    contentRefreshView?.visibility = View.VISIBLE
                                } else if (this@SingleSectionFrontFragment.response == null) {
                                    renderPage(article)
                                }
                                // Trending stories are recorded with section position -1 whether
                                // or not the page was rendered. Membership in the shared trending
                                // state is decided by SectionTrendingNews equality.
                                val sectionTrendingNews = SectionTrendingNews(title, -1 ,article.trendingStories)
                                val trendingNewsState = TrendingNewsViewModel.trendingNews
                                try {
                                    TrendingNewsViewModel.gamesModel?.let {
                                        if (it.isActive) {
                                            TrendingNewsViewModel.addGames(sectionTrendingNews)
                                        }
                                    }

                                    // A new entry is added to the view model and to the state. An
                                    // existing entry whose stored position is still -1 is added
                                    // again and replaced in the state.
                                    if (trendingNewsState.contains(sectionTrendingNews) == false) {
                                        TrendingNewsViewModel.addSection(sectionTrendingNews)
                                        trendingNewsState.add(sectionTrendingNews)
                                    } else {
                                        val sectionPosition = trendingNewsState.find { it == sectionTrendingNews }?.sectionPosition
                                        if (sectionPosition == -1) {
                                            TrendingNewsViewModel.addSection(sectionTrendingNews)
                                            trendingNewsState.remove(sectionTrendingNews)
                                            trendingNewsState.add(sectionTrendingNews)
                                        }
                                    }
                                }
                                catch (e: Exception) {
                                    Log.e("saveSectionTrendingNewsException", e.stackTraceToString())
                                }
                            }
                        })
            }
        }
    }

    override fun scrollToTop() {
        sectionLayout?.recyclerView?.scrollToPosition(0)
    }

    /**
     * Returns the cached node if it is non-empty. Otherwise it scans main-region items for the
     * first Feature whose first child is an AdItem and caches that item's node. A Feature whose
     * first child is not an AdItem is skipped. If nothing matches, the result is null.
     */
    override fun getCommercialNodeForList(): String? {
        if (!TextUtils.isEmpty(commercialNode)) {
            return commercialNode
        }

        response?.regionsContainer?.mainRegion?.items?.let { items ->
            for (item in items) {
                if (item is Feature) {
                    val items1 = item.items
                    if (items1 != null && items1.size > 0) {
                        val feature = items1.get(0) as? AdItem ?: continue
                        commercialNode = feature.commercialNode
                        break
                    }
                }
            }
        }
        return this.commercialNode ?: return null
    }

    /**
     * Returns the lower-cased page name plus ".json", for example "Sports" becomes "sports.json".
     * It returns null when there is no page or no name.
     */
    override fun getJsonFileName(): String? {
        val jsonFileName: String = response?.name?.lowercase() ?: return null

        return "$jsonFileName.json"
    }

    override fun getTracking(): Tracking? {
        return response?.tracking
    }

    /**
     * Dismissing removes the ContentRefresher along with the banner, so the newer page held by it
     * is dropped.
     */
    inner class DismissPageUpdates : View.OnClickListener {
        override fun onClick(v: View?) {
            contentRefreshView?.setOnClickListener(null)
            contentRefreshView?.visibility = View.GONE
        }
    }

    /**
     * Holds the newer page from the PageManager stream until the banner is tapped. The tap hides
     * the banner, renders that page, then detaches itself.
     */
    inner class ContentRefresher constructor(val response: PageBuilderAPIResponse) : View.OnClickListener {
        override fun onClick(view: View?) {
            this@SingleSectionFrontFragment.contentRefreshView?.visibility = View.GONE
            this@SingleSectionFrontFragment.renderPage(this.response)
            this@SingleSectionFrontFragment.contentRefreshView?.setOnClickListener(null)
        }
    }

    companion object {
        @JvmField
        val TAG = SingleSectionFrontFragment::class.java.name

        /**
         * The key combines the class name with ".section". It is used for both the fragment
         * arguments and the saved state.
         */
        @JvmField
        val SECTION_KEY = TAG!! + ".section"
        @JvmField
        val CONTENT_URL_KEY = "SingleSectionFrontFragment.contentUrl"
        @JvmField
        val BUNDLE_NAME_KEY = "SingleSectionFrontFragment.bundleName"
        @JvmField
        val TITLE_KEY = "SingleSectionFrontFragment.title"

        @JvmStatic
        fun newInstance(bundleName: String?, title: String?, fromSectionsMenu: Boolean): SingleSectionFrontFragment {
            val fragment = SingleSectionFrontFragment()
            val arguments = Bundle()
            arguments.putBoolean("fromSectionsMenu", fromSectionsMenu)
            arguments.putString(BUNDLE_NAME_KEY, bundleName)
            if (!TextUtils.isEmpty(title)) {
                arguments.putString(TITLE_KEY, title)
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
