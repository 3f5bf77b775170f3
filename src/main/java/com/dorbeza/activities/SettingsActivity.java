/*
 * Settings screen that also hosts the subscription purchase flow. onCreate applies the preference
 * theme before inflating, opens SettingsFragment and creates the analytics helpers. Callbacks from
 * the fragment swap in the buy-subscription or offline-settings fragments, and billing callbacks
 * show dialogs or launch ThankYouActivity. The toolbar shows a logo while the buy fragment is
 * opened and the settings title otherwise, and back and resume both return it to the title.
 * onResume sends a screen-view event, adding user id and uuid entries when a login check passes.
 */
package com.dorbeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.Fragment;

import com.dorbeza.fragments.SettingsFragment;
import com.dorbeza.util.EdgeToEdgeUtil;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.ui.BillingBaseActivity;
import com.main.paywall.ui.BuySubscriptionFragment;
import com.main.paywall.ui.ThankYouActivity;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.settings.SettingsOfflineFragmentV1;
import com.ixtania.android_google_analytics.AnalyticsUtils;
import com.ixtania.android_google_analytics.BlueConicUtils;
import com.evrerel.android.commons.util.Utils;

import java.util.HashMap;

/**
 * Activity for Settings screen
 */
public class SettingsActivity extends BillingBaseActivity implements SettingsFragment.FragmentInteraction {

    /**
     * Used as the screen name passed to trackScreenView.
     */
    public final String tag = "SettingsActivity";
    /**
     * Stays null until openBuySubscription runs, so a non-null value means the purchase flow was
     * started from this screen.
     */
    public BuySubscriptionFragment subscriptionFragment = null;
    public AnalyticsUtils analyticsUtils = null;
    public BlueConicUtils blueConicUtils = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must come before setContentView so the inflated views take PreferenceStyle.
        setTheme(R.style.PreferenceStyle);
        setContentView(R.layout.activity_settings);
        initToolbar(getString(R.string.settings_toolbar_title));
        // updateTitleView looks up title_image and title_text in the content view, so it must
        // follow setContentView.
        updateTitleView(false);
        openFragment(new SettingsFragment(), false);
        Utils.setupActivity(this);
        // onResume uses both helpers, which lifecycle order guarantees are created first.
        analyticsUtils = new AnalyticsUtils(this);
        blueConicUtils = new BlueConicUtils();
        new EdgeToEdgeUtil().applyEdgeToEdge(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After Back, the toolbar returns to the text title, including when Back leaves the buy
        // fragment.
        updateTitleView(false);
    }

    @Override
    public int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitleView(false);
        User loggedInUser = DataHelper.getLoggedInUser();
        HashMap params = new HashMap<>();
        PaywallHelper helper = PaywallHelper.getInstance();
        // Either login check adds the user entries; with neither, params stays empty and the event
        // is sent without them.
        if (helper.isUserLoggedIn() || helper.isAuth0Login()) {
            params.put(blueConicUtils.getUserIdKey(), loggedInUser.getUserId());
            params.put(blueConicUtils.getUuidKey(), loggedInUser.getUuid());
        }
        analyticsUtils.trackScreenView(tag, this, params);
    }

    @Override
    public void setWaitScreen(boolean show) {
        openProgressDialogFragment(show);
    }

    @Override
    public void complain(String message) {
        // Shows an "Error" dialog with one "OK" button and no listener.
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

    @Override
    public void alert(String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }

    @Override
    public void updateUIPromptingLoginPostPurchase() {
        Log.d("thankyouScreenCheck", "SettingsActivity- updateUIPromptingLoginPostPurchase");
        // This passes mode 2, while updateUIWithThankYou passes 1. The activity finishes only when
        // the buy fragment was opened here.
        Intent thankYouIntent = ThankYouActivity.getLauncherIntent(this, 2, true,null);
        startActivity(thankYouIntent);
        if (subscriptionFragment != null) {
            finish();
        }
    }

    @Override
    public void updateUIWithThankYou() {
        Log.d("thankyouScreenCheck", "SettingsActivity- updateUIWithThankYou");
        Intent thankYouIntent = ThankYouActivity.getLauncherIntent(this, 1, true,null);
        startActivity(thankYouIntent);
        // This path finishes the activity every time, whether or not the buy fragment was opened.
        finish();
    }

    @Override
    public void openBuySubscription() {
        // Keeping the fragment in the field lets updateUIPromptingLoginPostPurchase see that the
        // buy flow was opened.
        subscriptionFragment = buySubscriptionFragment();
        openFragment(subscriptionFragment, false);
        updateTitleView(true);
    }

    /**
     * Support function to determine image display and title text based on state
     */
    public void updateTitleView(boolean showImage) {
        ImageView logo = (ImageView) findViewById(R.id.title_image);
        TextView title = (TextView) findViewById(R.id.title_text);

        // The default action bar title is hidden so that only the custom logo or text view shows.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (showImage) {
            logo.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        } else {
            logo.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            title.setTextColor(getColor(R.color.Toolbar_Text_Primary));
            title.setText(getResources().getString(R.string.settings_toolbar_title));
        }

    }

    @Override
    public void openOfflineSettings() {
        Fragment offlineFrag = new SettingsOfflineFragmentV1();
        // The offline settings fragment replaces the current one through the base class, with true
        // as the second argument, unlike the other openFragment calls here.
        openFragment(offlineFrag, true);
    }
}
