/*
 * One listener class serves several dialogs and picks its step from the action code given at
 * construction.
 */
package com.sollario.psreadersdk.activity.archive;

import android.content.DialogInterface;

/**
 * Button of a dialog that only closes it; the action says how: 0 cancels (the archive's date
 * picker), 7 dismisses (the settings' device id notice).
 */
public class ActionRunnable implements DialogInterface.OnClickListener {

    private final int action;

    public ActionRunnable(int action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // Cancel, unlike dismiss, also fires the dialog's cancel listener.
                dialog.cancel();
                break;
            case 7:
                dialog.dismiss();
                break;
            default:
                // An unknown code fails only when the button is pressed, not when the listener is
                // built.
                throw new IllegalStateException("Unknown dialog action " + action);
        }
    }
}
