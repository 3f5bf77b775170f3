/*
 * Checks the signed-in account's access level first, then falls back to the store subscription
 * cached on the device.
 */
package com.main.paywall;

import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;

/**
 * Decides whether the reader has full access: a signed-in account with a subscription, or a store
 * subscription on this device that gives access.
 */
public class AccessHelper {
    private final BillingHelper billingHelper;

    public AccessHelper(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }

    public boolean isPreminumUser() {
        User user = DataHelper.getLoggedInUser();
        // Only ACCESS_ALL gives access here; any other level, or no signed-in user, goes on to the
        // store check.
        if (user != null && User.ACCESS_ALL.equals(user.getAccessLevel())) {
            return true;
        }
        return billingHelper.isSubscriptionActive();
    }
}
