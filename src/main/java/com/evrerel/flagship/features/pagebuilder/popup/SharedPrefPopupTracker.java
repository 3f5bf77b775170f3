/*
 * Keeps one boolean per key of the form "page|id" in a private preferences file. onPopupShown sets
 * that key to true. shouldShowPopup returns true until the key is set.
 */
package com.evrerel.flagship.features.pagebuilder.popup;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

/**
 * Keeps closed popups in shared preferences, per page name and popup id, so a closed popup stays
 * closed across launches.
 */
public class SharedPrefPopupTracker implements PopupTracker {
    public static final String PREFS_NAME = "PopupTracker";

    public final SharedPreferences preferences;

    public SharedPrefPopupTracker(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String key(PageBuilderAPIResponse response, String id) {
        // A null response or name gives an empty page part, so such pages share keys. Page "Home"
        // with id "bn1" gives "Home|bn1", and a null response gives "|bn1".
        String page = response != null && response.getName() != null ? response.getName() : "";
        return page + "|" + id;
    }

    @Override
    public void onPopupShown(PageBuilderAPIResponse response, String id) {
        // apply updates memory at once and writes to disk later, so a following shouldShowPopup
        // already sees true.
        preferences.edit().putBoolean(key(response, id), true).apply();
    }

    @Override
    public boolean shouldShowPopup(PageBuilderAPIResponse response, String id) {
        return !preferences.getBoolean(key(response, id), false);
    }
}
