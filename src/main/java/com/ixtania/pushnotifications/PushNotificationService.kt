/*
 * Gives one lazily built object that holds the alert stamp formatter and the alert storage for the
 * running app.
 */
package com.ixtania.pushnotifications

import com.selrator.BaseApplication

/**
 * The app's push alert handling: how alerts are stamped and where they are kept.
 */
class PushNotificationService private constructor(app: BaseApplication) {
    val notificationFactory = PushNotificationFactory()
    val alertsStorage = PushAlertsStorage(app)

    companion object {
        /** The running app's push alert handling. */
        @JvmStatic
        val instance: PushNotificationService by lazy {
            // Throws when no app instance exists; a lazy initializer that throws leaves the value
            // unset, so a later access tries again.
            PushNotificationService(BaseApplication.getInstance() ?: throw IllegalStateException("No app running"))
        }
    }
}
