/*
 * Handles taps on the trending bar's tabs, reading each tab's tag as a URL. The games URL is
 * tracked and opened in a web view, and any other URL goes to the activity's openTrendingLink.
 */
package com.selrator

import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel
import com.google.android.material.tabs.TabLayout

/**
 * A tap on a trending headline (a tab tagged with its story's url) opens its story or section; the
 * games entry opens the games, as the app's other games entries do.
 */
class TrendingTabSelectedListener(private val activity: BaseMainActivity) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) = open(tab)

    /**
     * Reselection opens too, so tapping the headline that is already selected opens it again.
     */
    override fun onTabReselected(tab: TabLayout.Tab) = open(tab)

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    private fun open(tab: TabLayout.Tab) {
        // A tab without a String tag does nothing.
        val url = tab.tag as? String ?: return
        // The games tab is recognised only by its tag being equal to gamesUrl; its text is passed
        // along with the URL to openWebView.
        if (url == TrendingNewsViewModel.gamesUrl) {
            activity.trackTrendingGameTap()
            activity.openWebView(activity, tab.text.toString(), url, null, null, true)
            return
        }
        activity.openTrendingLink(url)
    }
}
