package com.evrerel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * The main screen's app bar: the toolbar, the section tabs ([tabLayout], shown while a front with
 * several sections is on screen) and the trending bar (a label and a strip of trending headlines,
 * each opening its url).
 */
class AppBarLayoutWithTabs @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppBarLayout(context, attrs) {

    private var trendingListener: TabLayout.OnTabSelectedListener? = null

    /** The section tabs. */
    val tabLayout: MainTabLayout?
        get() = findViewById(R.id.tab_layout)

    private val trendingBar: MainTabLayout?
        get() = findViewById(R.id.trending_bar)

    val tabCount: Int
        get() = tabLayout?.tabCount ?: 0

    val selectedTabPosition: Int
        get() = tabLayout?.selectedTabPosition ?: -1

    /** The section tabs show these titles. */
    fun setTabs(titles: Collection<*>) {
        tabLayout?.setTitles(titles)
    }

    /**
     * Slides the section tabs from [fromY] to [toY] (in tab heights, -1 is hidden above) and then
     * gives them [visibility].
     */
    fun animateTabs(fromY: Float, toY: Float, visibility: Int) {
        val tabs = tabLayout ?: return
        tabs.visibility = View.VISIBLE
        tabs.translationY = fromY * tabs.height
        tabs.animate().translationY(toY * tabs.height).setDuration(200)
            .withEndAction { tabs.visibility = visibility }.start()
    }

    fun getTrendingBarContainerLayout(): View = findViewById(R.id.trending_bar_container)

    /** Clears the trending headlines and the listener of their taps, and shows the bar again. */
    fun resetTrendingBar() {
        val bar = trendingBar ?: return
        trendingListener?.let { bar.removeOnTabSelectedListener(it) }
        trendingListener = null
        bar.removeAllTabs()
        val container = getTrendingBarContainerLayout()
        container.visibility = View.VISIBLE
        container.isEnabled = true
    }

    /** The trending bar's label tabs (one: the bar's name), in the given colour. */
    fun setTrendingBarTitles(color: Int, titles: List<*>) {
        val label = findViewById<MainTabLayout>(R.id.trending_bar_title) ?: return
        label.setTitles(titles)
        label.setTabTextColors(color, color)
    }

    /** The trending bar shows these headlines. */
    fun setTrendingTabs(titles: List<String>) {
        trendingBar?.setTitles(titles)
    }

    /** A tap on the trending headline at position i hands urls[i] to [listener]. */
    fun addOnTrendingTabSelectedListener(listener: (String) -> Unit, urls: List<String>) {
        val bar = trendingBar ?: return
        trendingListener?.let { bar.removeOnTabSelectedListener(it) }
        val tabListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = open(tab)
            override fun onTabReselected(tab: TabLayout.Tab) = open(tab)
            override fun onTabUnselected(tab: TabLayout.Tab) {}

            private fun open(tab: TabLayout.Tab) {
                if (tab.position in urls.indices) listener(urls[tab.position])
            }
        }
        trendingListener = tabListener
        bar.addOnTabSelectedListener(tabListener)
    }
}
