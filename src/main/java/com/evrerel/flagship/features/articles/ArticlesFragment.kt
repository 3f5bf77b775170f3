/*
 * Hosts a paged list of articles in an ArticlesRecyclerView and wires it up in onViewCreated. Its
 * collaborators (image loader, footer ad, ad injector, tracker, click handling) come from the host
 * activity when it provides them, with defaults or nulls otherwise. Load, error and share events
 * from the list go on to the activity only when it implements the matching interface. Page changes
 * flow through onPageChanged, which resets the other visible pages, updates the activity header
 * and tracks each newly selected article once. A LiveBlogViewModel scoped to the activity receives
 * the article metadata list, and refreshLiveBlog pushes fresh live blog entries into the nested
 * list of the page on screen.
 */
package com.evrerel.flagship.features.articles

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.features.articles.liveblog.recycler.LiveBlogContentRecyclerAdapter
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider
import com.evrerel.flagship.features.articles.recycler.ArticlesRecyclerView
import com.evrerel.flagship.features.articles.recycler.FooterAdProvider
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadErrorListener
import com.evrerel.flagship.features.articles.recycler.OnArticleLoadedListener
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.CurtainViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.LiveBlogEntryViewHolder
import com.evrerel.flagship.features.articles.tracking.ArticleTracker
import com.evrerel.flagship.features.articles.tracking.ArticleTrackerProvider
import com.evrerel.flagship.features.articles.tracking.SimpleArticleTracker
import com.evrerel.flagship.features.nightmode.NightModeProvider
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider

open class ArticlesFragment : BaseArticleFragment(), OnArticleLoadedListener, OnArticleLoadErrorListener,
    ArticleShareCallback {

    // region variables

    lateinit var recyclerView: ArticlesRecyclerView
    /**
     * Cached by getArticleTracker and null until its first call.
     */
    var tracker: ArticleTracker? = null
    /**
     * Last page whose article was tracked, which is not the same as recyclerView.currentPosition
     * (the page on screen). onViewCreated sets it to -1, so the first onArticleLoaded runs
     * onPageChanged.
     */
    var currentPosition: Int = 0

    /**
     * Model of the article on the selected page; onDestroyView reports an exit for it.
     */
    var currentArticleModel: ArticleModel? = null
    lateinit var liveBlogViewModel: LiveBlogViewModel
    /**
     * One metadata string per page, read by page index in updateCurrentArticleOpenedInfo. It is
     * only read from the arguments on a fresh start and is not restored from saved state.
     */
    var articleMetaList: ArrayList<String>? = null

    // endregion

    val articleItemsClickProvider: ArticleItemsClickProvider =
        object : ArticleItemsClickProvider {
            // Returns the host activity's click handler when it implements
            // ArticleItemsClickProvider, and null otherwise.
            override fun getArticleItemsClick(): ArticleItemsClick? {
                val activity = this@ArticlesFragment.activity
                return if (activity is ArticleItemsClickProvider) {
                    activity.articleItemsClick
                } else null
            }

            // Defaults to true when the host activity does not implement
            // ArticleItemsClickProvider.
            override fun isConnected(): Boolean {
                val activity = this@ArticlesFragment.activity
                return if (activity is ArticleItemsClickProvider) {
                    activity.isConnected
                } else true
            }
        }

    companion object {

        // region refresh live blog in a current live blog article page

        @JvmStatic
        fun refreshLiveBlog(articlesFragment: ArticlesFragment, articleModel: ArticleModel) {
            // Brings the view model's current article info in line with the visible page before
            // any entries are replaced.
            articlesFragment.updateCurrentArticleOpenedInfo(articlesFragment.recyclerView.currentPosition)

            // The old model is only checked for null below; the entries themselves come from the
            // new article model.
            val blogModel = articlesFragment.liveBlogViewModel.liveBlogModel
            val newBlogModel: LiveBlogModel? =
                articleModel.items.mapNotNull { if (it is LiveBlogModel) it else null }.firstOrNull()
            // Only the first LiveBlogModel among the article's items is used, and nothing happens
            // when the article has none.
            if (newBlogModel != null) {
                val recyclerView = articlesFragment.recyclerView
                // Expects the holder at the visible position to be an ArticleBodyViewHolder whose
                // content list uses an ArticleContentRecyclerAdapter; the casts throw if it is
                // not.
                val articleContentRecyclerAdapter = (recyclerView.findViewHolderForAdapterPosition(
                    recyclerView.currentPosition
                ) as ArticleBodyViewHolder).contentView.adapter as ArticleContentRecyclerAdapter

                val list = articleContentRecyclerAdapter.items
                var postitionAt = -1
                // Keeps the index of the last LiveBlogModel in the list. For items [text, blog,
                // text] this gives 1.
                for (modelItem in list) {
                    if (modelItem is LiveBlogModel) {
                        postitionAt = list.indexOf(modelItem)
                    }
                }

                // A holder is only found while the live blog item is laid out in the nested list.
                val liveBlogHolder = articleContentRecyclerAdapter.recyclerView
                    .findViewHolderForAdapterPosition(postitionAt) as LiveBlogEntryViewHolder
                val adapter = liveBlogHolder.liveBlogRecycler.adapter as LiveBlogContentRecyclerAdapter?
                if (adapter != null && blogModel != null) {
                    // The adapter receives the new model's full entry list. This only happens when
                    // the view model already held a live blog model.
                    adapter.setItems(newBlogModel.entries)
                }
            }
        }

        // endregion
    }

    // region populate articles content

    fun updateCurrentArticleOpenedInfo(currentPosition: Int) {
        // Any failure is logged and ignored. For example, position 5 in a three-item list throws
        // an IndexOutOfBoundsException, which ends up in the log.
        try {
            val metaList = articleMetaList
            // The list is null after a restore from saved state; the view model's info is then
            // left unchanged.
            if (metaList != null) {
                val js = metaList[currentPosition]
                liveBlogViewModel.currentArticleInfo = js
            }
        } catch (e: Exception) {
            Log.e("ArticlesFragment.fragmentTag", "updateCurrentArticleOpenedInfoException", e)
        }
    }

    /**
     * Forwards the event to the activity first. Then, on the very first load (currentPosition is
     * still -1), it runs onPageChanged for the visible page so that the header is set and the
     * article is tracked.
     */
    override fun onArticleLoaded(index: Int, articleModel: ArticleModel) {
        val activity = activity
        if (activity is OnArticleLoadedListener) {
            activity.onArticleLoaded(index, articleModel)
        }

        // on the first load, handle the current page to initialize the tracking as well
        if (currentPosition == -1) {
            val position = recyclerView.currentPosition
            onPageChanged(position)
        }
    }

    /**
     * Errors only reach an activity that implements OnArticleLoadErrorListener; otherwise they are
     * dropped.
     */
    override fun onArticleLoadError(index: Int, message: String?) {
        val activity = activity
        if (activity is OnArticleLoadErrorListener) {
            activity.onArticleLoadError(index, message)
        }
    }

    // endregion

    // region fragment lifecycle callbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same fragment object is kept across configuration changes, so fields such as tracker
        // and articleMetaList outlive the rebuilt view.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_articles, container, false)
    }

    override fun onDestroyView() {
        // Detaches the adapter from the list before the view goes away and marks the live blog
        // view model inactive.
        recyclerView.adapter = null
        liveBlogViewModel.isActive = false
        super.onDestroyView()

        // The exit is reported only if some page's article model was selected.
        val articleModel = currentArticleModel
        if (articleModel != null) {
            getArticleTracker().trackArticleExit(articleModel)
        }
    }

    override fun onResume() {
        super.onResume()
        // Night mode stays off unless the activity provides a manager whose state is enabled. It
        // is applied again on every resume.
        var nightMode = false
        if (activity is NightModeProvider) {
            val nightModeProvider = activity as NightModeProvider
            nightMode = nightModeProvider.provideNightModeManager()?.nightModeState?.isEnabled() == true
        }
        recyclerView.setNightMode(nightMode)
    }

    // endregion

    // region save instance state

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the page on screen; onViewCreated reads this value back in place of the argument.
        val currentPosition = recyclerView.currentPosition
        outState.putInt("ArticlesFragment.KEY_CURRENT_PAGE_ITEM", currentPosition)
    }

    // endregion

    // region set up the recycler

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments bundle must be set, because the !! throws without it.
        val isArticle = arguments!!.getBoolean("ArticlesFragment.KEY_IS_ARTICLE")
        val isTrinityOn = arguments!!.getBoolean("ArticlesFragment.KEY_IS_TRINITY_ON", false)

        // Because the provider is scoped to the activity, this view model is shared with the
        // activity's other fragments and outlives this view.
        val vm: ViewModelProvider = ViewModelProvider(requireActivity())
        liveBlogViewModel = vm[LiveBlogViewModel::class.java]
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        liveBlogViewModel.liveBlogArticle.observe(viewLifecycleOwner, LiveBlogObserver(this))

        this.recyclerView = view.findViewById(R.id.native_article_rv)
        // Applies the card container margin to both sides of the list.
        val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
        val margin = resources.getDimensionPixelSize(R.dimen.article_card_container_margin)
        params.leftMargin = margin
        params.rightMargin = margin

        // The image loader is null when the activity is not an ImageLoaderProvider.
        recyclerView.initialize(
            (activity as? ImageLoaderProvider)?.getImageLoader(),
            liveBlogViewModel,
            isTrinityOn
        )
        recyclerView.setLayoutParams(params)
        (recyclerView.parent as ViewGroup).clipChildren = false
        recyclerView.setArticleItemsProvider(articleItemsClickProvider)
        recyclerView.setFooterAd((activity as? FooterAdProvider)?.footerAd)
        // Resolving the tracker here means the list and this fragment share one instance.
        recyclerView.setTrackingProvider(getArticleTracker())
        recyclerView.setAdInjector((activity as? AdInjectorProvider)?.adInjector)
        recyclerView.setArticleManager(ArticleManagerHolder.getArticleManager())
        recyclerView.setActionShareCallback(this)
        recyclerView.setArticleLoadedListener(this)
        recyclerView.setArticleLoadErrorListener(this)
        val currentPosition: Int
        // On restore, only the page is read back. The list is not handed the articles again, and
        // articleMetaList keeps whatever value the retained instance holds.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("ArticlesFragment.KEY_CURRENT_PAGE_ITEM", 0)
        } else {
            val metaList = arguments!!.getStringArrayList("ArticlesFragment.KEY_ARTICLES_META")
            articleMetaList = metaList
            if (metaList != null) {
                // Gives the view model the same metadata list that the recycler view receives.
                liveBlogViewModel.setArticlesList(metaList)
            }
            recyclerView.setArticles(articleMetaList)
            // Cache bypass is switched on only on a fresh start, not after a restore.
            recyclerView.setShouldBypassCache(true)
            currentPosition = arguments!!.getInt("ArticlesFragment.KEY_CURRENT_PAGE_ITEM", 0)
        }
        recyclerView.setIsArticle(isArticle)
        recyclerView.setCurrentPosition(currentPosition)
        recyclerView.addOnScrollListener(ArticlesScrollListener(this@ArticlesFragment))
        // -1 means no page has been tracked yet; onArticleLoaded relies on this.
        this.currentPosition = -1

        if (activity != null) {
            // Rebuilds the activity's options menu for the newly set up content.
            activity!!.invalidateOptionsMenu()
        }
    }

    // endregion

    // region article share click

    override fun onArticleShare(articleModel: ArticleModel, articleTitle: CharSequence?) {
        // Sharing is handled only by an activity that implements ArticleShareCallback; otherwise
        // it is ignored.
        val activity = activity
        if (activity is ArticleShareCallback) {
            (activity as ArticleShareCallback).onArticleShare(articleModel, articleTitle)
        }
    }

    // endregion

    // region tracking

    fun getArticleTracker(): ArticleTracker {
        // Resolved once: the activity's tracker if the activity is an ArticleTrackerProvider that
        // returns one, otherwise a new SimpleArticleTracker. Later calls return the cached
        // instance.
        if (tracker == null) {
            val fragmentActivity = activity
            if (fragmentActivity is ArticleTrackerProvider) {
                val trackerProvider = fragmentActivity
                tracker = trackerProvider.articleTracker
            }
            if (tracker == null) {
                tracker = SimpleArticleTracker()
            }
        }
        return tracker!!
    }

    // endregion

    // region handle page change

    fun onPageChanged(position: Int) {
        // reset the items that are not on the newly selected page
        val articlesRecyclerView = recyclerView
        val layoutManager = articlesRecyclerView.articlesLayoutManager
        // The other children are reset only when the layout manager's position actually changes.
        if (layoutManager.currentPosition != position) {
            layoutManager.currentPosition = position
            var i = 0
            val n = layoutManager.childCount
            while (i < n) {
                val child = layoutManager.getChildAt(i)
                // Skips missing children and the newly selected page itself.
                if (child == null || layoutManager.getPosition(child) == position) {
                    i++
                    continue
                }

                val holder =
                    layoutManager.recyclerView.getChildViewHolder(child)
                if (holder is ArticleBodyViewHolder) {
                    val articleContentView = holder.contentView
                    // Pages that are already scaling are left alone.
                    if (!articleContentView.isScaling) {
                        // scale down to normal scale
                        articleContentView.animateScale(1.0f)
                    }
                } else if (holder is CurtainViewHolder) {
                    // Only curtain pages marked as animating are touched.
                    if (holder.isAnimating) {
                        // cancel animation if it is started
                        holder.shineView.clearAnimation()
                        holder.isAnimating = false
                    }
                }
                i++
            }
        }

        val adapter = articlesRecyclerView.articlesAdapter
        val visibleCount = articlesRecyclerView.childCount
        for (j in 0 until visibleCount) {
            val child = articlesRecyclerView.getChildAt(j)
            val holder = articlesRecyclerView.getChildViewHolder(child)
            if (holder is ArticleBodyViewHolder) {
                val articleIndex = holder.adapterPosition
            }
        }
        // The header and selection events reach only activities that implement ArticlePageEvent.
        val navigateTo = activity
        if (navigateTo is ArticlePageEvent) {
            val item = adapter.getArticleData(position)
            if (item != null) {
                val articleTitle = item.title
                val articleModel = item.model
                if (articleModel != null) {
                    // Updated on every call, even though tracking happens only when the page
                    // changes.
                    currentArticleModel = articleModel

                    val articleItem = articleModel.nativeContent
                    if (articleItem != null) {
                        // The header uses the native content's title and lastModified when native
                        // content is present.
                        val canJs = articleItem.title
                        val canAdobe = articleItem.lastModified
                        navigateTo.setHeader(canJs, canAdobe)
                    }

                    navigateTo.onPageSelected(position, articleModel, articleTitle)

                    // track the article only once per page change
                    if (currentPosition != position) {
                        // Calling onPageChanged(3) twice tracks the article once, because
                        // currentPosition becomes 3 after the first call.
                        val tracker = getArticleTracker()
                        tracker.trackArticle(articleModel)
                        currentPosition = position
                    }
                } else if (item.model != null) {
                    val modelHeader = item.model
                    val headerDate = modelHeader.date
                    if (headerDate != null) {
                        navigateTo.setHeader(articleTitle, headerDate)
                    }
                }
            }
        }
    }

    // endregion
}
