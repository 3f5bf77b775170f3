/*
 * DATE_FORMAT is one shared SimpleDateFormat instance, and init changes the process-wide
 * CookieHandler that later connections read.
 */
package com.dorbeza.paywall.network;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Set-up the account API calls share: the session cookie is kept between calls, and dates come in
 * one format.
 */
class Utils {

    /** Format of the API's dates (UTC). */
    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    static {
        // The 'Z' in the pattern is a quoted literal, not a zone, so the UTC zone set here is what
        // makes times format and parse as UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** Keeps the API's session cookie for the calls that follow. */
    static synchronized void init() {
        // An existing CookieManager is kept, so repeated init calls don't drop cookies already
        // stored.
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        }
    }
}
