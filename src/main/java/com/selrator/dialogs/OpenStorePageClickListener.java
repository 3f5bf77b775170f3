/*
 * On click, opens the app's store page by its package name: first through the market: scheme and,
 * when nothing handles that, through the web address. The dialog is closed either way.
 */
package com.selrator.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The dialog's yes button (rate it, or download the update): opens the app's page in the Play
 * Store, or on the web when there is no store app, and closes the dialog.
 */
class OpenStorePageClickListener implements View.OnClickListener {

    private final AppDialog dialog;

    OpenStorePageClickListener(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Context context = dialog.requireContext();
        String packageName = context.getPackageName();
        try {
            // startActivity throws ActivityNotFoundException when no app handles the market: URI,
            // and that moves on to the web address.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // nothing on the device can show the app's page
            }
        }
        // Reached whether a page opened or not, so the dialog closes after every click that gets
        // this far.
        dialog.dismissAllowingStateLoss();
    }
}
