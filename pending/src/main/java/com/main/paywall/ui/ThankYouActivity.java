package com.main.paywall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.spreedinc.providers.talrotia.ladailynews.R;

/**
 * Hosts the thank-you screen (ThankYouFragment) after a login, registration or purchase, and
 * follows its choices: subscribe here, log in or register, or close. The screen type says which
 * message it shows (see ThankYouFragment).
 */
public class ThankYouActivity extends BillingBaseActivity implements ThankYouFragment.Interaction {

    private static final String EXTRA_SCREEN_TYPE = "thankyou_screen_type";

    /**
     * The screen for a screen type. Callers also tell whether the reader has access now and which
     * e-newspaper was being opened; the screen type already says all the screen shows.
     */
    public static Intent getLauncherIntent(Context context, int screenType, boolean subscribed,
                                           String eNewspaperSelectedSource) {
        Intent intent = new Intent(context, ThankYouActivity.class);
        intent.putExtra(EXTRA_SCREEN_TYPE, screenType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        initToolbar(null);
        if (savedInstanceState == null) {
            openFragment(ThankYouFragment.newInstance(getIntent().getIntExtra(EXTRA_SCREEN_TYPE, 3)), false);
        }
    }

    @Override
    public int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    @Override
    public void onPurchaseFlowInitiated() {
        openFragment(buySubscriptionFragment(), true);
    }

    @Override
    public void onRegistrationFlowInitiated() {
        openLogin(1);
    }

    @Override
    public void onLoginFlowInitiated() {
        openLogin(0);
    }

    private void openLogin(int viewType) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.VIEW_TYPE, viewType);
        startActivity(intent);
        finish();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void alert(String message) {
        openConfirmationDialogFragment("Alert", message, "OK", null);
    }

    @Override
    public void complain(String message) {
        openConfirmationDialogFragment("Error", message, "OK", null);
    }

    @Override
    public void setWaitScreen(boolean show) {
        openProgressDialogFragment(show);
    }

    /** After a purchase here: the reader is logged in and subscribed now. */
    @Override
    public void updateUIWithThankYou() {
        openFragment(ThankYouFragment.newInstance(1), false);
    }

    /** After a purchase here without a login: asks the reader to log in to keep the subscription. */
    @Override
    public void updateUIPromptingLoginPostPurchase() {
        openFragment(ThankYouFragment.newInstance(2), false);
    }
}
