/*
 * Full-screen paywall activity that shows the purchase fragment for a given blocking view type and
 * reports back to its caller. It inherits the billing state and purchase flow from
 * BillingBaseActivity and supplies the UI hooks. These are dialogs for alert and complain, a
 * progress dialog for the wait screen, and a thank-you screen after a purchase. Every exit
 * finishes the activity, returning RESULT_OK with the eNewspaperSelectedSource value, or
 * RESULT_CANCELED on back.
 */
package com.main.paywall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.main.paywall.PaywallHelper;
import com.main.paywall.util.Common;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.utils.Utils;

import java.io.Serializable;

public class BlockingActivity extends BillingBaseActivity implements PaywallPurchaseFragment.Interaction {

    public static final String VIEW_TYPE = "view_type";

    private String eNewspaperSelectedSource;

    /**
     * A null view type falls back to LimitReached, so the extra is always present for onCreate.
     */
    public static Intent getLauncherIntent(Context context, Common.BlockingViewType viewType) {
        Intent intent = new Intent(context, BlockingActivity.class);
        intent.putExtra(
                VIEW_TYPE,
                viewType == null ? Common.BlockingViewType.LimitReached : viewType);
        return intent;
    }

    private String PAYWALL_FROM;

    @Override
    public void alert(String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }

    @Override
    public void complain(String message) {
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

    @Override
    public int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public void gotoLogIn() {
        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to LoginActivity, so
        // the caller gets the login screen's result once this one finishes.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void gotoPurchaseSubscription() {
        openFragment(buySubscriptionFragment(), false);
    }

    public static final int ACTIVITY_REQUEST_CODE = 1000;

    public void gotoStartReading() {
        Intent returnIntent = new Intent();
        // Passes back the same source value received at launch, which may be null.
        returnIntent.putExtra("eNewspaperSelectedSource", eNewspaperSelectedSource);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean isLoggedIn() {
        return PaywallHelper.getInstance().isUserLoggedIn();
    }

    /**
     * Back returns RESULT_CANCELED with an empty intent instead of the default back behavior.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initToolbar(null);

        Log.d("thankyouScreenCheck","BlockingActivity");

        eNewspaperSelectedSource = getIntent().getStringExtra("eNewspaperSelectedSource");

        Serializable s = getIntent().getSerializableExtra(VIEW_TYPE);
        PAYWALL_FROM = getIntent().getStringExtra("paywall_max");
        // A missing or wrong-typed extra gets a default PaywallPurchaseFragment instead of one
        // built for the view type.
        if (s instanceof Common.BlockingViewType) {
            openFragment(PaywallPurchaseFragment.instance((Common.BlockingViewType) s), false);
        } else {
            openFragment(new PaywallPurchaseFragment(), false);
        }

        //Google GA for Paywall View
        ((IMainApp) getApplication()).getAppComponent().getPaywallManager().trackPaywallView(getApplicationContext());
        new Utils().setupToolbar(findViewById(R.id.toolbar));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setWaitScreen(boolean set) {
        openProgressDialogFragment(set);
    }

    @Override
    public void updateUIPromptingLoginPostPurchase() {
        Log.d("thankyouScreenCheck", "BlockingActivity- updateUIPromptingLoginPostPurchase");
        // Both thank-you paths start ThankYouActivity and then finish with RESULT_OK. They differ
        // only in the second argument: 2 here, and 1 after a logged-in purchase.
        Intent intent  =ThankYouActivity.getLauncherIntent(
                this,
                2, true, eNewspaperSelectedSource);
        startActivity(intent);
        gotoStartReading();
    }

    @Override
    public void updateUIWithThankYou() {
        Log.d("thankyouScreenCheck", "BlockingActivity- updateUIWithThankYou");
        Intent intent =  ThankYouActivity.getLauncherIntent(
                this,
                1, true, eNewspaperSelectedSource);
        startActivity(intent);
        gotoStartReading();
    }

}
