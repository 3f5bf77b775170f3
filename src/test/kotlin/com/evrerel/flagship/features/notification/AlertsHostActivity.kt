/*
 * A test activity that gives the alerts screens the host interfaces they ask for. Its
 * alert-settings and notifications calls commit the matching fragment into the given container
 * immediately and return it. openNotification appends the URL and type to opened, where tests read
 * them. The alerts manager always comes from the AlertsManager singleton, and the image loader is
 * one built with the activity.
 */
package com.evrerel.flagship.features.notification

import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.selrator.notifications.AlertSettingsFragment
import com.selrator.notifications.AlertTopicsFragment
import com.selrator.notifications.AlertsManager
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import com.washingtonpost.android.volley.toolbox.ImageLoader
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider
import rx.Observable

/**
 * Stands in for the main screen (BaseMainActivity, not yet in the build) as the alerts' host: it
 * shows the alert screens in its content and records the stories it is asked to open.
 */
class AlertsHostActivity : AppCompatActivity(), AlertsActivity, AlertManagerProvider, ImageLoaderProvider {
    /**
     * Holds one pair per openNotification call, in call order; either part of a pair may be null.
     */
    val opened = ArrayList<Pair<String?, String?>>()

    /**
     * No disk cache, and a memory cache that never keeps a bitmap, so no image carries over
     * between uses.
     */
    private val loader = AnimatedImageLoader(com.android.volley.RequestQueue(NoCache(), BasicNetwork(HurlStack())),
        object : ImageLoader.ImageCache {
            override fun getBitmap(url: String?): Bitmap? = null
            override fun putBitmap(url: String?, bitmap: Bitmap?) {}
        })

    private fun show(fragment: Fragment, containerId: Int): Fragment {
        // commitNow runs the transaction before returning, so callers can read the fragment's
        // views straight away.
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commitNow()
        return fragment
    }

    override fun showAlertSettings(containerId: Int): Fragment? =
        show(if (AlertsManager.isTopicsEnabled()) AlertTopicsFragment() else AlertSettingsFragment(), containerId)

    override fun showNotifications(containerId: Int, isFromCustomize: Boolean): NotificationsFragment? =
        show(NotificationsFragment().apply { isStandalone = false }, containerId) as NotificationsFragment

    override fun openNotification(url: String?, notificationType: String?) {
        opened.add(url to notificationType)
    }

    override fun getAlertsManager(): AlertsManager = AlertsManager.getInstance()

    override fun getAlertsManagerObservable(): Observable<AlertsManager> = Observable.just(getAlertsManager())

    override fun getImageLoader(): AnimatedImageLoader = loader
}
