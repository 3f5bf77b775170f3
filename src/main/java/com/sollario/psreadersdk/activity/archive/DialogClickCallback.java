package com.sollario.psreadersdk.activity.archive;

import android.content.DialogInterface;

/**
 * Buttons of the reader's plain notice dialogs, chosen by kind: 8 is the OK of a notice (such as
 * "video not available offline") and closes the dialog.
 */
public class DialogClickCallback implements DialogInterface.OnClickListener {

    private final int kind;

    public DialogClickCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 8) {
            dialog.dismiss();
        } else {
            throw new IllegalStateException("Unknown dialog button " + kind);
        }
    }
}
