/*
 * On every change, writes the box's checked state as a boolean under KEY_DONT_ASK_AGAIN, in the
 * preferences file the caller named. Unchecking the box again therefore stores false.
 */
package com.selrator.dialogs;

import android.content.Context;
import android.widget.CompoundButton;

/**
 * The rate prompt's "don't ask again" box: keeps its state in the preference file the caller
 * named, where the caller reads it before asking again.
 */
class DontAskAgainCheckedListener implements CompoundButton.OnCheckedChangeListener {

    /** Preference key of the "don't ask again" choice. */
    static final String KEY_DONT_ASK_AGAIN = "dont_ask_again";

    private final AppDialog dialog;
    private final String prefFileName;

    DontAskAgainCheckedListener(AppDialog dialog, String prefFileName) {
        this.dialog = dialog;
        this.prefFileName = prefFileName;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // requireContext throws when the dialog is not attached, so this must only fire while the
        // dialog has a context.
        Context context = dialog.requireContext();
        // apply saves in the background, but the new value can be read at once from the same
        // preferences.
        context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_DONT_ASK_AGAIN, isChecked)
                .apply();
    }
}
