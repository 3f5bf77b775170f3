package com.sollario.readerui.fragment

import androidx.viewpager.widget.ViewPager

/** Keeps the multi-publication screen's selected tab in step with its pager. */
class PagePositionListener(private val fragment: MultiPublicationFragment) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        fragment.setSelectedTabIndex(position)
    }
}
