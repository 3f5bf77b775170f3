package com.selrator.dialogs;

import android.view.View;

/**
 * The dialog's "not now" button: closes the dialog.
 */
class AppDialog$3 implements View.OnClickListener {

    private final AppDialog dialog;

    AppDialog$3(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
