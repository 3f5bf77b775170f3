package com.evrerel.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts bundled in the app's assets under fonts/, loaded once each by file name ("OpenSans-Bold.ttf").
 * A font that is missing gives the default typeface.
 */
public final class TypefaceCache {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private TypefaceCache() {
    }

    public static synchronized Typeface getTypeface(Context context, String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = CACHE.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontName);
            } catch (RuntimeException e) {
                Log.w("TypefaceCache", "No font " + fontName, e);
                typeface = Typeface.DEFAULT;
            }
            CACHE.put(fontName, typeface);
        }
        return typeface;
    }

    public static Typeface get(Context context, String fontName) {
        return getTypeface(context, fontName);
    }
}
