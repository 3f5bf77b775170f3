package com.selrator;

/**
 * The app shell's name for {@link com.evrerel.android.commons.util.ReachabilityUtil}: whether the
 * device has a network connection.
 */
public class ReachabilityUtil extends com.evrerel.android.commons.util.ReachabilityUtil {
}
