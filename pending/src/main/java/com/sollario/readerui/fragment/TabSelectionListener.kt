package com.sollario.readerui.fragment

import com.google.android.material.tabs.TabLayout

/** A chosen tab of the multi-publication screen becomes its selected tab, and its selection listener hears of it. */
class TabSelectionListener(private val fragment: MultiPublicationFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        fragment.setSelectedTabIndex(tab.position)
        fragment.selectionListener?.onSelectionChanged(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
