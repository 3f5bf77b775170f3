/*
 * getAlertsManager returns the manager right away, while getAlertsManagerObservable delivers it as
 * a stream.
 */
package com.evrerel.flagship.features.notification

import com.selrator.notifications.AlertsManager
import rx.Observable

/** Hands out the reader's alerts manager to the screens the host shows. */
interface AlertManagerProvider {
    fun getAlertsManager(): AlertsManager

    fun getAlertsManagerObservable(): Observable<AlertsManager>
}
