/*
 * Stateless helpers for the main shell: bottom tab lists come from config or the defaults here,
 * and are filtered and ordered before display. Newspaper detection walks the sections menu of the
 * running app's config. The other helpers cover host comparison of URLs, the app label, host
 * interface checks and the keyboard.
 */
package com.selrator.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.net.Uri
import com.selrator.BaseApplication
import com.selrator.IMainApp
import com.selrator.NavigationPanelView
import com.selrator.config.AppConfig.BottomNavTabsModel
import com.selrator.config.Section

/**
 * Helpers of the app shell: the bottom navigation tabs, the app's name, the keyboard and the
 * contracts that fragments expect of their hosts.
 */
object Utils {

    /** Tabs shown when the app config names none; titles are the tab names the main screen knows. */
    @JvmStatic
    val defaultBottomNavTabs: List<BottomNavTabsModel> = listOf(
        BottomNavTabsModel("TopNews", true, 0),
        BottomNavTabsModel("Sections", true, 1),
        BottomNavTabsModel("YourNews", true, 2),
        BottomNavTabsModel("NewsPaper", true, 3),
        BottomNavTabsModel("Games", true, 4),
        BottomNavTabsModel("Saved", false, 5),
        BottomNavTabsModel("Alerts", false, 6)
    )

    /** The enabled tabs, by position. */
    @JvmStatic
    fun getOrderedActiveBottomNavTabs(tabs: List<BottomNavTabsModel>): List<BottomNavTabsModel> =
        tabs.filter { it.isEnabled }.sortedBy { it.position }

    /**
     * The title match is exact and case-sensitive; a null list or a disabled Games tab gives
     * false.
     */
    @JvmStatic
    fun hasGamesTab(tabs: List<BottomNavTabsModel>?): Boolean =
        tabs != null && tabs.any { it.isEnabled && it.title == "Games" }

    /** Whether the bottom navigation shows the Your News tab (tab id 5). */
    @JvmStatic
    fun hasYourNewsTab(tabs: List<NavigationPanelView.Tab>): Boolean = tabs.any { it.id == 5 }

    /**
     * Whether the app offers several e-newspapers (then each e-newspaper section of the menu names
     * its own publication); the app is told by its sections menu.
     */
    @JvmStatic
    fun doesAppHaveMultipleNewspapers(appName: String): Boolean {
        // False when the running app is not an IMainApp or its config has no sections menu.
        val app = BaseApplication.getInstance() as? IMainApp ?: return false
        val menu = app.configManager?.sectionsMenuConfig?.sections ?: return false
        return countNewspapers(menu) > 1
    }

    /**
     * Counts sections whose subType is enewspaper in any letter case, at every depth, with null
     * children counting as none. Example: two e-newspaper subsections under one menu section give
     * 2, so the app has several.
     */
    private fun countNewspapers(sections: List<Section>): Int =
        sections.sumOf { (if (it.subType.equals("enewspaper", ignoreCase = true)) 1 else 0) + countNewspapers(it.sections.orEmpty()) }

    /** Whether both urls are on the same host (a leading "www." aside). */
    @JvmStatic
    fun isSameHost(url: String?, otherUrl: String?): Boolean {
        val host = url?.let { Uri.parse(it).host?.removePrefix("www.") } ?: return false
        val otherHost = otherUrl?.let { Uri.parse(it).host?.removePrefix("www.") } ?: return false
        return host.equals(otherHost, ignoreCase = true)
    }

    /** The app's label, as the launcher shows it. */
    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * Fails when the host (activity or context) does not implement the interface a fragment talks
     * to it through.
     */
    @JvmStatic
    fun checkImplements(host: Any?, type: Class<*>) {
        // The message names the host's class, or null when there is no host.
        if (host == null || !type.isInstance(host)) {
            throw IllegalStateException("${host?.javaClass?.name} must implement ${type.name}")
        }
    }

    /**
     * Uses the focused view's window token; with a null activity or nothing focused it does
     * nothing.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val focus = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
