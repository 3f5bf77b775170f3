/*
 * Runs one polling subscription at a time, tied to pollingId. loadLiveBlog starts it, stopPolling
 * ends it, and onCleared ends it together with the view model. Each tick while bound and active
 * fetches the article again past the cache and hands it to publishIfChanged, which posts it only
 * when the live blog's posts differ.
 */
package com.evrerel.flagship.features.articles.liveblog.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evrerel.flagship.features.articles.ArticleManagerHolder
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.features.articles.models.ArticleModel
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

/**
 * Keeps the live blog of the article screen fresh: while polling is allowed and a live blog is on
 * screen (bound, and the screen active), its article is loaded again every pollingInterval ms and
 * published in liveBlogArticle when its posts changed.
 */
class LiveBlogViewModel : ViewModel() {
    /**
     * isBound starts false, so no tick loads anything until a page binds the live blog.
     */
    var isBound = false
    var isActive = true
    var liveBlogModel: LiveBlogModel? = null
    /** The URL of the article on screen. */
    var currentArticleInfo: String? = null
    var articles: List<String> = emptyList()
        private set

    private val article = MutableLiveData<ArticleModel>()
    val liveBlogArticle: LiveData<ArticleModel> = article

    private var allowPolling = true
    private var pollingInterval = DEFAULT_POLLING_INTERVAL
    private var pollingId: String? = null
    private var polling: Subscription? = null

    fun setArticlesList(list: List<String>) {
        articles = ArrayList(list)
    }

    fun setAllowLiveBlogPolling(allow: Boolean) {
        allowPolling = allow
        // Turning polling back on starts nothing by itself; a new loadLiveBlog call is needed.
        if (!allow) {
            stopPolling()
        }
    }

    fun setPollingInterval(interval: Long) {
        // Values of 0 or below are ignored. A poll with a known article restarts at the new rate,
        // if polling is allowed.
        if (interval > 0 && interval != pollingInterval) {
            pollingInterval = interval
            pollingId?.let { id ->
                stopPolling()
                loadLiveBlog(id)
            }
        }
    }

    /** Starts polling the article at articleId (its URL), unless it is polled already or polling is off. */
    fun loadLiveBlog(articleId: String?) {
        // For the same article with a live subscription, the poll is kept, so repeated binds do
        // not reset its timer.
        if (articleId == null || !allowPolling || (articleId == pollingId && polling?.isUnsubscribed == false)) {
            return
        }
        stopPolling()
        pollingId = articleId
        // The first load comes one interval after the start, not at once, and ticks while unbound
        // or inactive are dropped, not queued. concatMap runs the loads one after another. Null
        // results from failed loads are filtered out and errors become empty, so one failure does
        // not end the polling.
        polling = Observable.interval(pollingInterval, pollingInterval, TimeUnit.MILLISECONDS)
            .filter { isBound && isActive }
            .concatMap { _ ->
                ArticleManagerHolder.getArticleManager()
                    .flatMap { manager -> manager.getArticle(articleId, true) }
                    .filter { it != null }
                    .onErrorResumeNext(Observable.empty<ArticleModel>())
            }
            .subscribe { model -> publishIfChanged(model) }
    }

    /** Publishes model when its live blog differs from the one shown. */
    fun publishIfChanged(model: ArticleModel) {
        // An article without a live blog is ignored.
        val blog = model.items.filterIsInstance<LiveBlogModel>().firstOrNull() ?: return
        // List equality compares posts in order by id, time and author. While nothing is shown
        // yet, liveBlogModel is null, so the first load always posts.
        if (blog.entries != liveBlogModel?.entries) {
            liveBlogModel = blog
            // postValue, because the load finishes off the main thread.
            article.postValue(model)
        }
    }

    private fun stopPolling() {
        polling?.unsubscribe()
        polling = null
    }

    override fun onCleared() {
        stopPolling()
    }

    companion object {
        /**
         * 60,000 ms, one minute.
         */
        const val DEFAULT_POLLING_INTERVAL = 60_000L
    }
}
