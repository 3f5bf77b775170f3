package com.selrator;

import android.app.Activity;
import android.content.Intent;

import com.main.paywall.ui.LoginActivity;

import java.util.List;

/**
 * What the paywall screens ask of the app: the texts they show, the store SKUs that give access or
 * can be bought, and the screen that signs in through a social provider.
 */
public abstract class AbstractBasePaywallManager {

    /** The thank-you text after a purchase of the given product type. */
    public abstract String getThankYouText(Activity activity, int productType);

    public abstract List getAccessSkus();

    public abstract List getPurchaseSkus();

    /** The "already have an account?" text of the purchase screen. */
    public abstract CharSequence getHaveAccountText(Activity activity);

    public abstract Intent createSocialLoginIntent(LoginActivity activity, String provider);
}
