package com.sollario.psreadersdk.activity.bookmarks;

import android.app.Activity;
import android.content.DialogInterface;

import com.main.paywall.PaywallHelper;
import com.selrator.settings.BaseSettingsFragment;

/**
 * "Yes" of a logout question; the action says whose: 4 is the settings screen's, which logs the
 * user out and rebuilds the screen so its account rows show the logged-out state.
 */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {

    private final Object target;
    private final int action;

    public LogoutConfirmListener(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 4:
                PaywallHelper.getInstance().cleanUsers();
                Activity activity = ((BaseSettingsFragment) target).getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.recreate();
                }
                break;
            default:
                throw new IllegalStateException("Unknown logout action " + action);
        }
    }
}
