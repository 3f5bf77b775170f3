/*
 * Every inbox row carries an id. Alert rows take their notification data's id, so an alert keeps
 * its id when the list is rebuilt. The footer and no-alerts rows use fixed negative ids of their
 * own.
 */
package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationModel

/** A row of the alerts inbox; [id] is stable for the row across updates of the list. */
abstract class NotificationAdapterItem(val id: Int)

/** An alert without an image. */
class NotificationItem(val model: NotificationModel) : NotificationAdapterItem(model.notificationData.id)

/** An alert with an image. */
class NotificationItemImage(val model: NotificationModel) : NotificationAdapterItem(model.notificationData.id)

/** The space under the last row, kept clear of the bottom navigation bar. */
class NotificationFooter : NotificationAdapterItem(FOOTER_ID)

/** The row that says there are no alerts yet. */
class NotificationNoAlerts : NotificationAdapterItem(NO_ALERTS_ID)

private const val FOOTER_ID = -2
private const val NO_ALERTS_ID = -1
