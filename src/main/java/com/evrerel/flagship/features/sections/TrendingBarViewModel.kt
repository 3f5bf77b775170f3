package com.evrerel.flagship.features.sections

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evrerel.flagship.features.sections.model.TrendingItems
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel

/**
 * State of the trending bar above the fronts. trendingBarLiveData says whether the bar must get
 * out of the way: while a front is scrolled away from its top, or while a breaking-news popup
 * shows. trendingBarItems holds the items shown; schedule runs the bar's ticker.
 */
class TrendingBarViewModel : ViewModel() {
    val trendingBarLiveData = MutableLiveData<Boolean>(false)
    val trendingBarItems = MutableLiveData<TrendingItems>()
    /** Set while the user has closed the bar. */
    val hiddenState = MutableLiveData<Boolean>(false)

    private var scrolled = false
    private var hasBreakingNews = false
    private var breakingNewsVisible = true
    private val handler = Handler(Looper.getMainLooper())
    private var scheduled: Runnable? = null

    fun setScrolled(scrolled: Boolean) {
        this.scrolled = scrolled
        update()
    }

    fun setHasBreakingNews(hasBreakingNews: Boolean) {
        this.hasBreakingNews = hasBreakingNews
        update()
    }

    fun setBreakingNewsVisible(visible: Boolean) {
        this.breakingNewsVisible = visible
        update()
    }

    private fun update() {
        val hide = scrolled || (hasBreakingNews && breakingNewsVisible)
        if (trendingBarLiveData.value != hide) {
            trendingBarLiveData.value = hide
        }
    }

    /**
     * Hands the trending items to callback: the ones shown, unless force or there are none yet,
     * else those of the first section that has any (top news), which then become the ones shown.
     */
    fun loadTrendingItems(callback: (TrendingItems?) -> Unit, force: Boolean) {
        val shown = trendingBarItems.value
        if (!force && shown != null) {
            callback(shown)
            return
        }
        val items = TrendingNewsViewModel.trendingSectionsList
            .sortedBy { if (it.sectionPosition < 0) Int.MAX_VALUE else it.sectionPosition }
            .firstOrNull { it.trendingItems != null && it.trendingItems.trendingItems.isNotEmpty() }
            ?.trendingItems
        if (items != null) {
            trendingBarItems.value = items
        }
        callback(items)
    }

    /** Runs task after the ticker interval, and every interval after that when repeat is set; replaces the task scheduled before. */
    fun schedule(task: Runnable, repeat: Boolean) {
        scheduled?.let { handler.removeCallbacks(it) }
        val runnable = object : Runnable {
            override fun run() {
                task.run()
                if (repeat) handler.postDelayed(this, TICKER_INTERVAL_MS)
            }
        }
        scheduled = runnable
        handler.postDelayed(runnable, TICKER_INTERVAL_MS)
    }

    override fun onCleared() {
        scheduled?.let { handler.removeCallbacks(it) }
        scheduled = null
    }

    companion object {
        const val TICKER_INTERVAL_MS = 5000L
    }
}
