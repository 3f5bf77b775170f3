/*
 * Closes the dialog on click. It allows state loss, so the dismiss does not throw after the host's
 * state is saved.
 */
package com.selrator.dialogs;

import android.view.View;

/**
 * The dialog's "not now" button: closes the dialog.
 */
class NotNowClickListener implements View.OnClickListener {

    private final AppDialog dialog;

    NotNowClickListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
