package com.evrerel.flagship.content.notifications

/**
 * One received push alert as the alerts inbox keeps it: ids, kicker and headline, when it came,
 * where it leads ([storyUrl], opened as [type] "WEB" or "TYPE_DEEP_LINK") and its image.
 */
class NotificationData(var notifId: String) {
    var id: Int = 0
    var kicker: String? = null
    var headline: String? = null
    var timestamp: String? = null
    var storyUrl: String? = null
    var type: String? = null
    var imageUrl: String? = null
    var isRead: Boolean = false
}
