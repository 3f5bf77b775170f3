/*
 * Every selected tab is forwarded unchanged to the activity's onNavTabSelected; the listener keeps
 * no state.
 */
package com.selrator

/** Shows the screen of the bottom tab that gets selected. */
class SectionsTabSelectedListener(private val activity: BaseMainActivity) : NavigationPanelView.OnTabSelectedListener {

    override fun onTabSelected(tab: NavigationPanelView.Tab) {
        activity.onNavTabSelected(tab)
    }
}
