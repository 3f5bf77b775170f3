/*
 * Fades or slides the article screens' floating views, schedules delayed hides on one shared
 * main-thread handler, and derives the entitlement string for the signed-out reader from
 * PaywallHelper's premium state.
 */
package com.selrator.articles;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.main.paywall.PaywallHelper;
import com.selrator.config.AppConfig;

/** Helpers of the article screens: showing and hiding their floating controls, and entitlements. */
public final class ArticleUtils {
    /**
     * The length of every fade and slide here: 200 ms.
     */
    private static final long FADE_MS = 200;

    /** Runs the delayed hides; clear it to cancel them. */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private ArticleUtils() {
    }

    /** Fades view in (nothing for a null view). */
    public static void showView(final View view, ViewPropertyAnimatorListener listener) {
        if (view == null) {
            return;
        }
        // The view is made visible before the fade so the change in alpha can be seen.
        view.setVisibility(View.VISIBLE);
        // Cancelling first stops any animation still running on the view before the new fade
        // starts.
        ViewCompat.animate(view).cancel();
        ViewCompat.animate(view).alpha(1f).setDuration(FADE_MS).setListener(listener).start();
    }

    /** Fades view out, then takes it out of the layout (nothing for a null view). */
    public static void hideView(final View view, final ViewPropertyAnimatorListener listener) {
        if (view == null) {
            return;
        }
        ViewCompat.animate(view).cancel();
        // GONE is set only when the fade ends, so the view keeps its layout space while it fades.
        ViewCompat.animate(view).alpha(0f).setDuration(FADE_MS).withEndAction(() -> view.setVisibility(View.GONE))
                .setListener(listener).start();
    }

    /** Hides view after timeout ms, unless handler's callbacks are removed before. */
    public static void hideViewDelayed(int timeout, final View view) {
        // Every delayed hide goes through the shared handler, so removing its callbacks cancels
        // the pending hides of all callers at once.
        handler.postDelayed(() -> hideView(view, null), timeout);
    }

    /** Slides view up into its place. */
    public static void animateIn(View view, ViewPropertyAnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        // Both translation and alpha are reset to their resting values, which undoes animateOut.
        ViewCompat.animate(view).translationY(0).alpha(1f).setDuration(FADE_MS).setListener(listener).start();
    }

    /** Slides view down out of sight. */
    public static void animateOut(View view, ViewPropertyAnimatorListener listener) {
        // The view moves by its height plus its bottom margin, so a 56 px view with a 16 px margin
        // slides 72 px and ends fully below its place; its visibility is left unchanged.
        int distance = view.getHeight() + (view.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams
                ? ((android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin : 0);
        ViewCompat.animate(view).translationY(distance).alpha(0f).setDuration(FADE_MS).setListener(listener).start();
    }

    /**
     * The entitlement web pages get for a reader who is not signed in: "premium" with a device
     * subscription, else none ("").
     */
    public static String getDefaultEntitlements(AppConfig appConfig) {
        return PaywallHelper.getInstance().isPremiumUser() ? "premium" : "";
    }

    /** The entitlement token added to links opened for the reader (see getDefaultEntitlements). */
    public static String getEntitlementToken(AppConfig appConfig) {
        return getDefaultEntitlements(appConfig);
    }
}
