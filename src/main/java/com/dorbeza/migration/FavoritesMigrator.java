/*
 * migrate merges the legacy set of favorite URLs into the saved-articles set in ContentManager's
 * preferences, clears the legacy file and records favorites_migrated in GlobalAppSettings. Once
 * that flag is set, every later call returns at once.
 */
package com.dorbeza.migration;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrator.content.ContentManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Moves the favorite articles an older version of the app kept ("Favorites" preferences,
 * "favorite_article_urls") into the saved articles, once.
 */
public class FavoritesMigrator {

    static final String LEGACY_PREFS = "Favorites";
    static final String LEGACY_KEY = "favorite_article_urls";
    private static final String KEY_DONE = "favorites_migrated";

    public static void migrate(Context context) {
        SharedPreferences global = context.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE);
        if (global.getBoolean(KEY_DONE, false)) {
            return;
        }
        SharedPreferences legacy = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE);
        Set<String> favorites = legacy.getStringSet(LEGACY_KEY, Collections.<String>emptySet());
        // An empty or missing legacy set skips the merge, but the file is still cleared and the
        // run still marked done.
        if (!favorites.isEmpty()) {
            SharedPreferences saved = context.getSharedPreferences(ContentManager.PREFS, Context.MODE_PRIVATE);
            // Copied into a new HashSet because a set returned by getStringSet must not be
            // changed. Already saved URLs stay, and a URL in both sets is kept once.
            Set<String> merged = new HashSet<>(saved.getStringSet(ContentManager.KEY_SAVED, Collections.<String>emptySet()));
            merged.addAll(favorites);
            saved.edit().putStringSet(ContentManager.KEY_SAVED, merged).apply();
        }
        legacy.edit().clear().apply();
        // Marked done only after the merge and clear, so an early return never skips favorites
        // that were still waiting.
        global.edit().putBoolean(KEY_DONE, true).apply();
    }
}
