/*
 * Title-cases text in one pass over its characters: a character is upper-cased at the start or
 * after whitespace and lower-cased otherwise.
 */
package com.dorbeza.specialsection;

/**
 * Display form of the special section's titles.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /** Each word capitalized, the rest lower case, e.g. "J GOLD LIST" gives "J Gold List". */
    public static String format(String text) {
        // A null text throws NullPointerException here, and empty text gives empty output.
        StringBuilder out = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            out.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return out.toString();
    }
}
