// Stand-in for the preference manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.preferences;

import com.google.gson.Gson;
import com.sollario.reader_sdk.component.object.misc.DatePickerSetting;

/** Stored picker choices: the date picked per publication. */
public class PSPreferenceManager {
    private static final String KEY_DATE_PICKER = "datePicker_";
    private final Gson gson = new Gson();

    /** The date picked for the publication, or null when none is stored. */
    public DatePickerSetting getDatePickerValue(String publicationId) {
        String json = ReaderPreferences.getInternalPrefs().getString(KEY_DATE_PICKER + publicationId, null);
        return json != null ? gson.fromJson(json, DatePickerSetting.class) : null;
    }

    /** Stores the picked date; null clears it. */
    public void setDatePickerValue(String publicationId, DatePickerSetting value) {
        if (value == null) ReaderPreferences.getInternalPrefs().edit().remove(KEY_DATE_PICKER + publicationId).apply();
        else ReaderPreferences.getInternalPrefs().edit().putString(KEY_DATE_PICKER + publicationId, gson.toJson(value)).apply();
    }
}
