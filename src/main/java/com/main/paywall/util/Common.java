/*
 * Shared paywall constants: the two reasons the blocking screen shows, an e-mail check pattern,
 * and a read-only map of sign-in labels; the class cannot be instantiated.
 */
package com.main.paywall.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Values shared by the paywall screens. */
public final class Common {
    /** What the blocking screen tells the reader: the meter's limit is reached, or the article is for subscribers. */
    public enum BlockingViewType {
        LimitReached,
        SubscriberOnly
    }

    /** A plausible e-mail address: name@domain.tld. */
    public static final Pattern emailPattern = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** How the settings screen names the sign-in, by provider. */
    public static final Map<String, String> AUTHORIZATION_MESSAGES;

    static {
        Map<String, String> messages = new HashMap<>();
        messages.put("GOOGLE", "Signed in with Google");
        messages.put("FACEBOOK", "Signed in with Facebook");
        messages.put("TWITTER", "Signed in with X");
        messages.put("APPLE", "Signed in with Apple");
        messages.put("EMAIL", "Signed in with e-mail");
        // Wrapped read-only, so put throws UnsupportedOperationException; looking up a provider
        // key that is not listed gives null.
        AUTHORIZATION_MESSAGES = Collections.unmodifiableMap(messages);
    }

    private Common() {
    }
}
