/*
 * Holds app-wide names plus two flags that are plain mutable static booleans; any class can set
 * and read them, and they start false each time the process starts.
 */
package com.evrerel.android.commons.config;

/**
 * Names shared across the app: config types, preference files and keys, broadcasts, and the
 * section-refresh flags the fronts read.
 */
public class Constants {

    /** Preferences file that keeps which articles were read. */
    public static final String READ_STATUS_PREFERENCES = "ReadStatusPreferences";
    /** Key in {@link #READ_STATUS_PREFERENCES} of the set of read article urls. */
    public static final String PREF_KEY_ARTICLE_READ_STATUS_SET = "ArticleReadStatusSet";
    /** Broadcast sent when the sections config changed. */
    public static final String INTENT_SECTIONS_UPDATED = "com.evrerel.android.commons.SECTIONS_UPDATED";

    /** True while a section front is shown for Your News (read marks are not shown there). */
    public static boolean IS_FOR_YOUR_NEWS_CHECK = false;
    /** Set when a section front must reload when it is shown next. */
    public static boolean IS_NEED_TO_REFRESH = false;

    /** The configs that the {@link ConfigManager} keeps. */
    public enum ConfigType {
        /**
         * These are the keys of ConfigManager's maps, and each name, lowercased, also names that
         * type's cache file, so renaming a constant leaves the old cached copy unread.
         */
        CONFIG,
        SECTIONS_BAR_CONFIG,
        SECTIONS_MENU_CONFIG
    }
}
