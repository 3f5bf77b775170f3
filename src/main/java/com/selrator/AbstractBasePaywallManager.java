/*
 * Base class an app extends to give the paywall screens their texts, SKU lists and social sign-in
 * screen. In return it supplies the metering check, the choice of blocking message and the paywall
 * view event. The getValid* methods and getWebViewLoginIntent delegate to the abstract methods, so
 * overriding an abstract method changes both results.
 */
package com.selrator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.main.paywall.PaywallHelper;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.ui.BlockingActivity;
import com.main.paywall.ui.LoginActivity;
import com.main.paywall.util.Common;

import java.util.List;

/**
 * What the paywall screens ask of the app: the texts they show, the store SKUs that give access or
 * can be bought, the screen that signs in through a social provider, and the checks that send the
 * reader to the paywall screen.
 */
public abstract class AbstractBasePaywallManager {

    /** The thank-you text after a purchase of the given product type. */
    public abstract String getThankYouText(Activity activity, int productType);

    public abstract List getAccessSkus();

    public abstract List getPurchaseSkus();

    /** The "already have an account?" text of the purchase screen. */
    public abstract CharSequence getHaveAccountText(Activity activity);

    public abstract Intent createSocialLoginIntent(LoginActivity activity, String provider);

    /** Whether the reader may not open the content: the paywall's meter and access rules. */
    public boolean isPaywalled(ArticleMeta meta) {
        // The decision is PaywallHelper's isAtLimit for this article's metadata; nothing here adds
        // to it.
        return PaywallHelper.getInstance().isAtLimit(meta);
    }

    /** The paywall screen for content of this metering code ("paidOnly": subscribers only). */
    public Intent createPaywallIntent(Activity activity, String meteringCode) {
        // The code passes through ArticleMeta.getMeteringCode before the comparison. Only a result
        // equal to PAID_ONLY gives the subscriber-only message; any other result, null included,
        // gives the limit-reached one.
        Common.BlockingViewType viewType = ArticleMeta.PAID_ONLY.equals(ArticleMeta.getMeteringCode(meteringCode))
                ? Common.BlockingViewType.SubscriberOnly : Common.BlockingViewType.LimitReached;
        return BlockingActivity.getLauncherIntent(activity, viewType);
    }

    /** Same as {@link #getPurchaseSkus()}. */
    public List getValidPurchaseSkus() {
        return getPurchaseSkus();
    }

    /** Same as {@link #getAccessSkus()}. */
    public List getValidAccessSkus() {
        return getAccessSkus();
    }

    /** Reports that the paywall screen was shown. */
    public void trackPaywallView(Context context) {
        // Each call builds a new AnalyticsUtils from the given context.
        new AnalyticsUtils(context).trackEvent("Paywall", "paywall_view");
    }

    /** The screen that signs in through the provider's web page. */
    public Intent getWebViewLoginIntent(LoginActivity activity, String provider) {
        return createSocialLoginIntent(activity, provider);
    }
}
