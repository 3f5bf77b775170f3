package com.selrator.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.selrator.config.AppConfig.BottomNavTabsModel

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

    @JvmStatic
    fun hasGamesTab(tabs: List<BottomNavTabsModel>?): Boolean =
        tabs != null && tabs.any { it.isEnabled && it.title == "Games" }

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
        if (host == null || !type.isInstance(host)) {
            throw IllegalStateException("${host?.javaClass?.name} must implement ${type.name}")
        }
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val focus = activity?.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
