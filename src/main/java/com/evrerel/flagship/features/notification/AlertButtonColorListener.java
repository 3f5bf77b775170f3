/*
 * Recolors two buttons of the dialog when it is shown, resolving the color through the fragment's
 * context; if the fragment has no context at that moment, the buttons keep their default colors.
 */
package com.evrerel.flagship.features.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * Applies the alert button color to the dialog's negative and neutral buttons once it is shown.
 */

public final class AlertButtonColorListener implements DialogInterface.OnShowListener {
    public final NotificationsFragment fragment;
    public final AlertDialog dialog;
    public AlertButtonColorListener(NotificationsFragment fragment, AlertDialog alertDialog) {
        this.fragment = fragment;
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Fragment fragment = this.fragment;
        // The check comes first because requireContext throws when the fragment is not attached.
        if (fragment.getContext() == null) {
            return;
        }
        // -2 and -3 are DialogInterface.BUTTON_NEGATIVE and BUTTON_NEUTRAL; the positive button is
        // not touched.
        this.dialog.getButton(-2).setTextColor(fragment.requireContext().getColor(R.color.alert_btn_color));
        this.dialog.getButton(-3).setTextColor(fragment.requireContext().getColor(R.color.alert_btn_color));
    }
}
