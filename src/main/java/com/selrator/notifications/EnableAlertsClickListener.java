/*
 * Click handler that switches alerts on through AlertsManager and then leaves the settings view,
 * either by closing the dialog or by putting the inbox in its place.
 */
package com.selrator.notifications;

import android.view.View;

import com.evrerel.flagship.features.notification.AlertsActivity;

/**
 * "Enable alerts" on the alert settings screen: turns alerts on, then closes the dialog, or, on a
 * tab, shows the alerts inbox in the screen's container.
 */
class EnableAlertsClickListener implements View.OnClickListener {
    private final AlertSettingsFragment fragment;

    EnableAlertsClickListener(AlertSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AlertsManager.getInstance().setAlertsEnabled(true);
        // Outside a dialog the host activity must be an AlertsActivity or the cast throws; the
        // inbox is placed in the fragment's own container.
        if (fragment.getShowsDialog()) {
            fragment.dismiss();
        } else {
            ((AlertsActivity) fragment.requireActivity()).showNotifications(fragment.fragmentContainer, false);
        }
    }
}
