package com.selrator.notifications;

import android.view.View;

/**
 * "Disable alerts" on the alert settings screen: turns alerts off and closes the dialog when
 * shown as one.
 */
class AlertSettingsFragment$2 implements View.OnClickListener {
    private final AlertSettingsFragment fragment;

    AlertSettingsFragment$2(AlertSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AlertsManager.getInstance().setAlertsEnabled(false);
        if (fragment.getShowsDialog()) {
            fragment.dismiss();
        }
    }
}
