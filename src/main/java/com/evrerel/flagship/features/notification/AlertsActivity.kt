package com.evrerel.flagship.features.notification

import androidx.fragment.app.Fragment

/**
 * A screen that hosts the alerts: it shows the alert settings and the alerts inbox in one of its
 * containers and opens the story an alert leads to.
 */
interface AlertsActivity {
    /** Shows the alert settings (topics, or the prompt to turn alerts on); null when already shown. */
    fun showAlertSettings(containerId: Int): Fragment?

    /** Shows the alerts inbox; null when already shown. */
    fun showNotifications(containerId: Int, isFromCustomize: Boolean): NotificationsFragment?

    /** Opens an alert's story: [notificationType] "WEB" in the web view, else as an article. */
    fun openNotification(url: String?, notificationType: String?)
}
