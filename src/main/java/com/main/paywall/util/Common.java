package com.main.paywall.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Constants of the paywall screens: the e-mail address pattern the login and registration forms
 * check, the texts that name where a subscription comes from, and why the paywall blocks.
 */
public class Common {

    /** A plain e-mail address: local part, "@", a domain with a dot. */
    public static final Pattern emailPattern =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** Subscription providers (upper case) to the text that tells where the access comes from. */
    public static final Map<String, String> AUTHORIZATION_MESSAGES = Collections.unmodifiableMap(
            new HashMap<String, String>() {
                {
                    put("GOOGLE", "Subscribed through Google Play");
                    put("NAVIGASUB", "Subscribed through your account");
                    put("APPSTORE-ALL", "Unlimited Digital Access");
                    put("APPSTORE-APPONLY", "App-Only Access");
                    put("DIGITAL", "Unlimited Digital Access");
                }
            });

    /** Why the paywall blocks a reader. */
    public enum BlockingViewType {
        /** The free articles of the meter period are used up. */
        LimitReached,
        /** The content is for subscribers only. */
        SubscriberOnly
    }
}
