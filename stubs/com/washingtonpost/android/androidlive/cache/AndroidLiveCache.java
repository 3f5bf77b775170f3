// Stand-in for the maker's live-update library (com.washingtonpost.android.androidlive.cache.AndroidLiveCache).
package com.washingtonpost.android.androidlive.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Process-wide cache of live content by URL, and the night-mode flag live views draw with. */
public final class AndroidLiveCache {

    public static final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static boolean nightMode;

    private AndroidLiveCache() {
    }
}
