/*
 * Holds how web views carry the reader's sign-in: name and domain start null and the base token
 * starts at zero until the config sets them.
 */
package com.selrator.config

/**
 * How web views pass the reader's sign-in to the site: the cookie or header name and the domain it
 * is sent to.
 */
class WebviewToken {
    var name: String? = null
    var domain: String? = null
    /** Seed of the session token ("mvtoken") that web pages opened in the app carry. */
    var webviewSessionBaseToken: Int = 0
}
