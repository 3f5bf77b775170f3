// Stand-in for com.sollario.utilities.ColourUtils of the e-newspaper reader engine (vendor library, not served).
package com.sollario.utilities;

import android.graphics.Color;
import android.text.TextUtils;

/** Parses the colour strings of the e-newspaper config ("#RRGGBB", "#AARRGGBB", "rgb(r, g, b)", "rgba(r, g, b, a)"). */
public final class ColourUtils {
    private ColourUtils() {}

    /** Returns the colour, or 0 (transparent) for an empty or unreadable string. */
    public static int parseColour(String colour) {
        if (TextUtils.isEmpty(colour)) return 0;
        String c = colour.trim();
        try {
            if (c.startsWith("rgb")) {
                String[] parts = c.substring(c.indexOf('(') + 1, c.lastIndexOf(')')).split(",");
                int r = Integer.parseInt(parts[0].trim());
                int g = Integer.parseInt(parts[1].trim());
                int b = Integer.parseInt(parts[2].trim());
                int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(a, r, g, b);
            }
            if (!c.startsWith("#")) c = "#" + c;
            return Color.parseColor(c);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int parse(String colour) {
        return parseColour(colour);
    }

    public static int getColour(String colour) {
        return parseColour(colour);
    }

    public static int convertResourceToColour(String colour) {
        return parseColour(colour);
    }

    public static int getPixelFromStringColour(String colour) {
        return parseColour(colour);
    }

    public static int hexToRgb(String hex) {
        return parseColour(hex);
    }
}
