/*
 * Starts the app as the launcher would and checks the main screen's bottom tabs against the
 * bundled config. The onboarded flag and the notification permission are set first so that the
 * splash goes straight to MainActivity. The splash hands off through the main looper, so the clock
 * is advanced before the next start is read. The tab titles come from R.raw.config, filtered to
 * the enabled ones and sorted by position, and are compared with the labels the navigation panel
 * shows.
 */
package com.dorbeza.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dorbeza.LatApp
import com.selrator.NavigationPanelView
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensMainScreenWithTheConfiguredTabs() {
        val app = RuntimeEnvironment.getApplication() as LatApp
        // Without this flag the splash routes to onboarding instead, as
        // YourNewsOnBoardingActivityTest shows.
        app.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
            .putBoolean("your_news_on_boarded", true).apply()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        assertEquals(SplashActivity::class.java.name, launcher.name)
        Robolectric.buildActivity(SplashActivity::class.java, launch.setClassName(app, launcher.name)).setup()
        // Advancing 1100 ms of looper time lets the splash's delayed hand-off run; a splash that
        // waits longer leaves no started activity for the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()

        // the tabs the bundled config enables, in its order, under the main screen's titles
        val config = app.resources.openRawResource(R.raw.config).bufferedReader().use { JSONObject(it.readText()) }
        val tabs = config.getJSONArray("bottomNavTabs")
        val enabled = (0 until tabs.length()).map { tabs.getJSONObject(it) }.filter { it.getBoolean("isEnabled") }
            .sortedBy { it.getInt("position") }.map { it.getString("title") }
        assertEquals(listOf("TopNews", "Sections", "YourNews", "NewsPaper", "Games"), enabled)
        val panel = main.findViewById<NavigationPanelView>(R.id.navigation_panel)
        assertEquals(listOf("Top News", "Sections", "Your News", "eNewspaper", "Games"), panel.tabs.map { it.label })
        assertEquals(0, panel.activeTabId)
    }
}
