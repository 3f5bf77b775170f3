package com.selrator

import com.google.android.material.tabs.TabLayout

/** A tap on a trending headline (a tab tagged with its story's url) opens its story or section. */
class TrendingTabSelectedListener(private val activity: BaseMainActivity) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) = open(tab)

    override fun onTabReselected(tab: TabLayout.Tab) = open(tab)

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    private fun open(tab: TabLayout.Tab) {
        val url = tab.tag as? String ?: return
        activity.openTrendingLink(url)
    }
}
