/*
 * Click handler that switches alerts off through the shared AlertsManager, which also notifies
 * that manager's watchers.
 */
package com.selrator.notifications;

import android.view.View;

/**
 * "Disable alerts" on the alert settings screen: turns alerts off and closes the dialog when
 * shown as one.
 */
class DisableAlertsClickListener implements View.OnClickListener {
    private final AlertSettingsFragment fragment;

    DisableAlertsClickListener(AlertSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AlertsManager.getInstance().setAlertsEnabled(false);
        // Shown as an embedded screen it stays open; only the dialog form is closed.
        if (fragment.getShowsDialog()) {
            fragment.dismiss();
        }
    }
}
