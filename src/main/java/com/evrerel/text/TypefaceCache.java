package com.evrerel.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts (assets/fonts/&lt;name&gt;), each loaded once and then shared.
 */
public class TypefaceCache {
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String name) {
        Typeface typeface = TYPEFACES.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + name);
            TYPEFACES.put(name, typeface);
        }
        return typeface;
    }

    /** Same as {@link #getTypeface(Context, String)}. */
    public static Typeface get(Context context, String name) {
        return getTypeface(context, name);
    }
}
