/*
 * An Rx callback that receives the name of the section shown and selects the section tab whose
 * text equals it.
 */
package com.selrator

import com.google.android.material.tabs.TabLayout
import rx.functions.Action1

/** Keeps the section tabs on the section shown as the front's pages are swiped. */
class ArticleContentSubscriber(private val activity: BaseMainActivity) : Action1<String?> {

    override fun call(section: String?) {
        val tabs = activity.appBar?.tabLayout ?: return
        for (i in 0 until tabs.tabCount) {
            val tab: TabLayout.Tab? = tabs.getTabAt(i)
            if (tab != null && tab.text?.toString() == section) {
                // Only the first matching tab counts, and a tab that is already selected is not
                // selected again. No match, or no tab layout, changes nothing.
                if (!tab.isSelected) tab.select()
                return
            }
        }
    }
}
