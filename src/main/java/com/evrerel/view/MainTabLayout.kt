package com.evrerel.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * The tab strip of the main screen: the section tabs under the toolbar and the trending bar's
 * headlines, which scroll when they don't fit.
 */
class MainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs) {

    init {
        tabMode = MODE_SCROLLABLE
    }

    /** Replaces the tabs with one tab per title. */
    fun setTitles(titles: Collection<*>) {
        removeAllTabs()
        for (title in titles) {
            addTab(newTab().setText(title?.toString()))
        }
    }
}
