/*
 * Holds the auto-subscribe topic list, which stays null when the config gives none.
 */
package com.selrator.config

/**
 * Push notifications part of the app config: the topics a new install is subscribed to.
 */
class Notifications {
    var autoSubscribeTopics: List<String>? = null
}
