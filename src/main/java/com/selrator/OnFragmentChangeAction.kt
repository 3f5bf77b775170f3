/*
 * Reacts to each fragment change in BaseMainActivity: it ends the live sections subscription,
 * records the new fragment, hides the soft keyboard, sets the toolbar title and icons by fragment
 * type, and sets the footer ad's visibility. A fragment of a type not matched in the when leaves
 * the toolbar as it was, but the keyboard and footer ad steps still run. As an RxJava Action1 it
 * runs once per emitted fragment, which may be null.
 */
package com.selrator

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.sollario.psreadersdkcontainer.ui.fragment.tab.SollaRioEditionFragment
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.games.GamesLandingPageFragment
import com.selrator.mainmenu.SectionsMenuFragment
import com.selrator.notifications.AlertSettingsFragment
import com.selrator.notifications.AlertTopicsFragment
import com.selrator.yournews.NoTopicsFragment
import com.evrerel.flagship.features.articles.mypost.SavedArticlesFragment
import com.evrerel.flagship.features.notification.NotificationsFragment
import com.evrerel.flagship.features.search.SearchFragment
import com.evrerel.flagship.features.sections.SectionFrontsFragment
import com.evrerel.flagship.features.sections.SingleSectionFrontFragment
import rx.functions.Action1

class OnFragmentChangeAction(private val activity: BaseMainActivity) : Action1<Fragment?> {
    override fun call(fragment: Fragment?) {
        // A live subscription to the earlier fragment's tabs is ended before the new fragment's.
        if (activity.sectionsSubscriptions != null && !activity.sectionsSubscriptions!!.isUnsubscribed)
            activity.sectionsSubscriptions!!.unsubscribe()
        activity.updateCurrentFragment(fragment)
        // The fragment in the content container is checked, not the argument; while it is a
        // SearchFragment the keyboard stays open.
        val currentFragment = activity.supportFragmentManager.findFragmentById(activity.contentView!!.id)
        val isSearch = currentFragment is SearchFragment
        if (!isSearch) {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocus: View? = activity.currentFocus
            // With no focused view there is no window token, so the keyboard is left alone.
            if (currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
        }
        when (fragment) {
            is SectionsMenuFragment -> {
                activity.showTitle(activity.getString(R.string.mc_title_sections_menu));
                activity.updateToolbarIcons(true, false);
            }
            is SectionFrontsFragment -> {
                activity.showTitle(null);
                activity.updateToolbarIcons(true, false);
                activity.loadTrendingItems()
            }
            is SavedArticlesFragment -> {
                activity.showTitle(activity.getString(R.string.mc_title_saved));
                activity.updateToolbarIcons(true, false);
            }

            is NotificationsFragment -> {
                activity.showTitle(activity.getString(R.string.mc_title_alerts));
                activity.showAlertIcons()
            }
            is NoTopicsFragment -> {
                activity.showTitle(activity.getString(R.string.mc_title_your_news));
                activity.updateToolbarIcons(false, false);
                val prefs = activity.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE);
                val topicsSelected = prefs.getBoolean("topics_selected", false);
                // Setting activeTabId restyles the navigation panel and notifies its
                // onTabSelectedListener; if the preference is missing or false the tab is left
                // unchanged.
                if (topicsSelected) {
                    topicsSelected.let {
                        activity.navigationPanel!!.activeTabId = 5;
                    }
                }
            }
            is SingleSectionFrontFragment -> {
                // This fragment changes the toolbar only while the tab with id 5 is active;
                // otherwise the toolbar keeps its earlier state.
                if (activity.navigationPanel!!.activeTabId == 5) {
                    activity.updateToolbarIcons(false, false)
                    activity.showTitle(activity.getString(R.string.mc_title_your_news))
                    activity.loadTrendingItems()
                    // Handler() uses the current thread's looper, and post runs ToolbarRefreshTask
                    // after this call returns rather than inside it.
                    Handler().post(ToolbarRefreshTask(activity,fragment))
                }
            }
            is AlertSettingsFragment, is AlertTopicsFragment -> {
                activity.showTitle(activity.getString(R.string.mc_alert_settings));
                activity.showAlertIcons()
            }
            is SollaRioEditionFragment -> {
                // The edition reader hides every toolbar control directly and does not call
                // updateToolbarIcons.
                activity.showTitle(null);
                activity.settingsIcon!!.visibility = View.GONE;
                activity.searchView!!.visibility = View.GONE;
                activity.filterIcon!!.visibility = View.GONE;
                activity.alertSettingsIcon!!.visibility = View.GONE;
            }
            is GamesLandingPageFragment -> {
                activity.showTitle(activity.getString(R.string.games_landing_title))
            }
            is SegmentControlFragment -> {
                activity.showTitle(null);
                activity.loadTrendingItems();
            }
        }

        // Runs for every fragment, null included: the ad is shown only on SectionFrontsFragment or
        // SingleSectionFrontFragment and hidden on all others.
        activity.footerAd?.let { footerAd ->
            val showFooterAd = fragment is SectionFrontsFragment || fragment is SingleSectionFrontFragment
            footerAd.setVisible(showFooterAd)
        }
    }
}
