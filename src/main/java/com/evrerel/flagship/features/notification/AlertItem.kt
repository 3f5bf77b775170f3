package com.evrerel.flagship.features.notification

import com.evrerel.flagship.content.notifications.NotificationModel

/** An alert the inbox lists. */
class AlertItem(val model: NotificationModel)
