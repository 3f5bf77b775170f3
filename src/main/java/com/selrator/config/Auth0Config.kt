/*
 * Holds the sign-in settings from the app config: the three sign-in strings start empty and
 * monthlyOffer starts null.
 */
package com.selrator.config

/**
 * Auth0 sign-in part of the app config: the tenant, the app's client id and callback scheme, and the
 * monthly offer shown to subscribers.
 */
class Auth0Config {
    var clientId: String = ""
    var domain: String = ""
    var scheme: String = ""
    var monthlyOffer: String? = null
}
