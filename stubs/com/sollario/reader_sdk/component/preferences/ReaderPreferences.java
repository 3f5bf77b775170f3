// Stand-in for com.sollario.reader_sdk.component.preferences.ReaderPreferences of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** The reader's two SharedPreferences files: the user's settings and the engine's own state. */
public final class ReaderPreferences {
    private static Context context;

    private ReaderPreferences() {}

    public static void init(Context appContext) {
        if (appContext != null) context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static SharedPreferences getUserPrefs() {
        return context.getSharedPreferences("ps_user_prefs", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getInternalPrefs() {
        return context.getSharedPreferences("ps_internal_prefs", Context.MODE_PRIVATE);
    }
}
