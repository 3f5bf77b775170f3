// Stand-in for com.sollario.reader_sdk.component.tutorial.TutorialView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sollario.reader_sdk.component.preferences.ReaderPreferences;

/** The first-run tutorial over the reader; skipping it hides it for good (user preference "shownTutorial"). */
public class TutorialView extends FrameLayout {
    public static final String KEY_SHOWN = "shownTutorial";

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Skip: the tutorial closes and is marked as shown. */
    public static void onSkipClicked(TutorialView tutorial, View view) {
        tutorial.setVisibility(GONE);
        ReaderPreferences.getUserPrefs().edit().putBoolean(KEY_SHOWN, true).apply();
    }
}
