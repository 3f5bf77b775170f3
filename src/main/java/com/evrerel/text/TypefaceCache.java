/*
 * Caches typefaces loaded from assets under fonts/, keyed by file name, behind one lock that both
 * lookup methods share. A failed load is cached as null too, so each name is tried only once per
 * process.
 */
package com.evrerel.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets/fonts folder by file name and keeps them, so each font
 * file is read once per process. A name that can't be loaded gives null.
 */
public final class TypefaceCache {
    /**
     * Shared across the process and guarded by synchronizing on the map itself; values may be null
     * for names that failed to load.
     */
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceCache() {
    }

    public static Typeface getTypeface(Context context, String fontName) {
        if (context == null || fontName == null || fontName.isEmpty()) {
            return null;
        }
        synchronized (CACHE) {
            // containsKey rather than a null check on get, so a cached null ends the lookup
            // without another load attempt.
            if (CACHE.containsKey(fontName)) {
                return CACHE.get(fontName);
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            } catch (RuntimeException e) {
                Log.w("TypefaceCache", "no font " + fontName, e);
            }
            CACHE.put(fontName, typeface);
            return typeface;
        }
    }

    /**
     * Same result as getTypeface.
     */
    public static Typeface get(Context context, String fontName) {
        return getTypeface(context, fontName);
    }
}
