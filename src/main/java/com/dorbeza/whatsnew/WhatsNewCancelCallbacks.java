/*
 * Records in the helper's shared preferences that the main dialog was dismissed, then pauses the
 * helper. Three entries are written: a general flag, a flag for the current what's new version,
 * and a timestamp.
 */
package com.dorbeza.whatsnew;

import android.content.SharedPreferences;

import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.Date;

/**
 * Cancel handler for the main dialog: marks it shown for this version, records the time, then
 * closes any open dialog.
 */
class WhatsNewCancelCallbacks implements WhatsNewFragment.WhatsNewDialogCallbacks
{
    public final WhatsNewHelper helper;

    public WhatsNewCancelCallbacks(WhatsNewHelper whatsNewHelper) {
        this.helper = whatsNewHelper;
    }

    @Override // com.dorbeza.whatsnew.WhatsNewFragment.WhatsNewDialogCallbacks
    public final void onCancel() {
        WhatsNewHelper whatsNewHelper = this.helper;
        // The helper's field named context holds the SharedPreferences written below.
        SharedPreferences sharedPreferences = whatsNewHelper.context;
        // Each value goes through its own editor and apply. The stored date is what show()
        // compares with the forced show date.
        sharedPreferences.edit().putBoolean("key_whats_new_shown", true).apply();
        // The version comes from an integer resource, so raising it gives a new key that is not
        // yet set.
        sharedPreferences.edit().putBoolean("key_whats_new_shown_version" + whatsNewHelper.activity.getResources().getInteger(R.integer.whats_new_version), true).apply();
        // Save current date
        sharedPreferences.edit().putLong("key_whats_new_shown_date", new Date().getTime()).apply();
        whatsNewHelper.pause();
    }
}
