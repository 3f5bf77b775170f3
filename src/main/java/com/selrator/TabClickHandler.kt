/*
 * Every tap is tracked before anything else happens.
 */
package com.selrator

import androidx.fragment.app.FragmentManager

/**
 * Told of each tap on a bottom tab before it is selected: the tap is reported, and a tap on the
 * tab already shown goes back to its first screen.
 */
class TabClickHandler(private val activity: BaseMainActivity) : NavigationPanelView.TabClickListener {

    override fun onTabClick(tab: NavigationPanelView.Tab) {
        // For example, a tab with no label and id 3 is tracked as "3".
        activity.analyticsUtils.trackEvent(tab.label ?: tab.id.toString(), "bottom_nav_tap")
        // Only a tap on the tab that is already active pops anything. Popping with null and
        // POP_BACK_STACK_INCLUSIVE clears every back stack entry at once, and it does so
        // synchronously.
        if (tab.id == activity.navigationPanel?.activeTabId) {
            // popped with the back stack's listener on, so the screen it uncovers is announced (its toolbar title)
            activity.supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
