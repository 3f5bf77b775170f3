package com.selrator.notifications

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.evrerel.flagship.features.notification.AlertsHostActivity
import com.evrerel.flagship.features.notification.NotificationsFragment
import com.ixtania.pushnotifications.PushNotificationsAlertsManager
import com.selrator.TestCoreApp
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = TestCoreApp::class)
class AlertTopicsScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun toggles(host: AlertsHostActivity): List<CompoundButton> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = host.findViewById<RecyclerView>(R.id.topics_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.switcher) }
    }

    @Test
    fun topicsFromTheConfigAreListedAndAToggledTopicIsKept() {
        val host = Robolectric.setupActivity(AlertsHostActivity::class.java)
        val screen = host.showAlertSettings(android.R.id.content) as AlertTopicsFragment
        val shown = toggles(host)
        assertEquals(listOf("Breaking News" to true, "Sports" to false), shown.map { it.text.toString() to it.isChecked })
        // the progress dialog shown while the topics load is gone
        assertFalse(screen.dialogFragment!!.isAdded)

        shown[1].performClick()
        assertTrue(app.getSharedPreferences(PushNotificationsAlertsManager.DEFAULT_PREFS_NAME, 0).getBoolean("sports", false))

        // shown again, the choice is kept
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, NotificationsFragment()).commitNow()
        host.showAlertSettings(android.R.id.content)
        assertEquals(listOf(true, true), toggles(host).map { it.isChecked })
    }

    @Test
    fun enablingAlertsOnThePromptShowsTheInbox() {
        AlertsManager.getInstance().setAlertsEnabled(false)
        val host = Robolectric.setupActivity(AlertsHostActivity::class.java)
        host.showAlertSettings(android.R.id.content)
        val fragment = host.supportFragmentManager.findFragmentById(android.R.id.content) as AlertSettingsFragment
        fragment.fragmentContainer = android.R.id.content
        host.findViewById<View>(R.id.enableAlerts).performClick()
        assertTrue(AlertsManager.isAlertsEnabled())
        assertTrue(host.supportFragmentManager.findFragmentById(android.R.id.content) is NotificationsFragment)
    }
}
