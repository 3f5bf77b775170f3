/*
 * Base activity that holds Play Billing subscription state for the paywall screens and drives
 * buying through BillingDataSource. On create it sets up billing and queries existing purchases.
 * It records the first purchase holding a valid access SKU in accessToApp, mSubscribed and
 * mAutoRenewEnabled. A purchase chosen in the dialog or the options fragment goes through
 * initiatePurchaseFlow, and the billing update callback passes the result to handlePurchase. That
 * method acknowledges the purchase, and the acknowledgement callback runs onPurchaseFinished to
 * update storage, the server subscription and the UI. Subclasses supply the alert, wait-screen and
 * thank-you UI through the abstract methods.
 */
package com.main.paywall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.main.paywall.IapResponseListener;
import com.main.paywall.PaywallHelper;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.util.BillingDataSource;
import com.main.paywall.util.LogUtil;
import com.main.paywall.util.NavigaHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.BaseFragmentActivity;
import com.selrator.IMainApp;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingBaseActivity extends BaseFragmentActivity
        implements DialogInterface.OnClickListener, BuySubscriptionFragment.FragmentInteraction {

    static final String TAG = "PaywallBaseActivity";

    /**
     * Subscription state shared by the dialog, the option filtering and the upgrade check; it is
     * filled by the purchase query in onCreate and by onPurchaseFinished.
     */
    private boolean mSubscribed;
    private boolean mAutoRenewEnabled;
    /**
     * Holds the current SKU. It is "" while the purchase query runs and "Not Subscribed" once the
     * query found no valid purchase.
     */
    private String accessToApp;

    private BillingDataSource billingDataSource;

    public abstract void alert(String message);

    public abstract void complain(String message);

    public abstract void setWaitScreen(boolean set);

    /**
     * Called after a purchase completes: updateUIWithThankYou when a user is logged in,
     * updateUIPromptingLoginPostPurchase when none is.
     */
    public abstract void updateUIWithThankYou();

    public abstract void updateUIPromptingLoginPostPurchase();

    private NavigaHelper navigaHelper;

    /**
     * SKU picked in the dialog or fragment; an empty value makes initiatePurchaseFlow fall back to
     * the first purchasable SKU.
     */
    private String mSelectedSubscriptionPeriod;

    protected View.OnClickListener buySubscriptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startBuySubscriptionFlow();
        }
    };

    /**
     * Both lists come from the app's paywall manager. Purchase SKUs feed the dialog, the options
     * and purchase completion, while access SKUs are matched against owned purchases. A null from
     * the manager becomes an empty list, so callers can call size and contains.
     */
    private List<String> getValidPurchaseSkusList() {
        if (((IMainApp) getApplication()).getAppComponent().getPaywallManager().getValidPurchaseSkus() != null) {
            return ((IMainApp) getApplication()).getAppComponent().getPaywallManager().getValidPurchaseSkus();
        }
        return new ArrayList<>();
    }

    private List<String> getValidAccessSkusList() {
        if (((IMainApp) getApplication()).getAppComponent().getPaywallManager().getValidAccessSkus() != null) {
            return ((IMainApp) getApplication()).getAppComponent().getPaywallManager().getValidAccessSkus();
        }
        return new ArrayList<>();
    }

    public BuySubscriptionFragment buySubscriptionFragment() {
        return BuySubscriptionFragment.newInstance();
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged get acknowledged.
     * onPurchaseFinished runs from the acknowledgement callback whatever its result code, so
     * pending or already acknowledged purchases never reach it from here.
     */
    public void handlePurchase(Purchase purchase) {
        @NonNull AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                onPurchaseFinished(purchase);
            }
        };
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            boolean alreadyAcknowledged = purchase.isAcknowledged();
            if (!alreadyAcknowledged) {
                // Acknowledge the purchase if it hasn't already been acknowledged.
                String token = purchase.getPurchaseToken();
                // A missing token is thrown as an exception, not reported to the user.
                if (token == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
                billingDataSource
                        .getBillingClient()
                        .acknowledgePurchase(params,
                                listener
                                );
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Indexes 0..n-1 come from the single-choice list and are looked up in the full purchase
        // SKU list. Button ids are negative constants, so they fall through to the checks below.
        if (id >= 0 && id < getValidPurchaseSkusList().size()) {
            // User selected one of the subscription periods
            // Remember it as the one to buy when the user clicks 'Buy'
            mSelectedSubscriptionPeriod = getValidPurchaseSkusList().get(id);
            return;
        }
        if (id == DialogInterface.BUTTON_POSITIVE) {
            // User clicked Continue button - start purchase
            initiatePurchaseFlow();
            return;
        }
        // Negative dismisses silently; any other id is only logged.
        if (id != DialogInterface.BUTTON_NEGATIVE) {
            LogUtil.e(TAG, "Paywall: Unknown button clicked in subscription dialog: " + id);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigaHelper = NavigaHelper.getInstance();
        // Billing is set up only when the app supplies a paywall manager; otherwise
        // billingDataSource stays null.
        if (((IMainApp) getApplication()).getAppComponent().getPaywallManager() != null) {
            billingDataSource = BillingDataSource.getInstance();
            billingDataSource.startSetup(this, new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // The billing client is ready. You can query purchases here.
                    getBillingDataSource(BillingBaseActivity.this).queryPurchases(new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            User tempLocalUser = PaywallHelper.getInstance().getLoggedInUser();
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Cleared first, so an empty value after the loop means no valid
                                // purchase was found.
                                setAccessToApp(BillingBaseActivity.this, "");
                                List<String> validSubs = readValidAccessSkus(BillingBaseActivity.this);
                                for (Purchase purchase : list) {
                                    // The flag passed as autoRenewing is the purchase-state check,
                                    // not the renewal setting; purchase.isAutoRenewing is stored
                                    // separately below.
                                    boolean autoRenewing = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                    String validSubscription = isValidSubscription(purchase.getSkus(), validSubs, autoRenewing );
                                    if (validSubscription != null) {
                                        // User is subscribed
                                        setAccessToApp(BillingBaseActivity.this, validSubscription);
                                        setAutoRenewEnabled(BillingBaseActivity.this, purchase.isAutoRenewing());
                                        setSubscribed(BillingBaseActivity.this, true);
                                        // Stops at the first match, so with several valid
                                        // purchases the earliest in the list wins.
                                        break;
                                    }
                                }

                                // A logged-in user whose subscription provider is "NavigaSub"
                                // keeps whatever the loop set, even an empty value. Everyone else
                                // with no match is marked "Not Subscribed" and unsubscribed.
                                if (tempLocalUser != null && tempLocalUser.getSubscriptionProvider() != null && tempLocalUser.getSubscriptionProvider().equals("NavigaSub")) {
                                    Log.d(TAG, "Paywall: user has a subscription - NavigaSub");
                                } else {
                                    if (TextUtils.isEmpty(getAccessToApp(BillingBaseActivity.this))) {
                                        setAccessToApp(BillingBaseActivity.this, "Not Subscribed");
                                        setAutoRenewEnabled(BillingBaseActivity.this, false);
                                        setSubscribed(BillingBaseActivity.this, false);
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            }, new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                               @Nullable List<Purchase> purchases) {
                    Log.d("thankyouScreenCheck","BillingBaseActivity- onPurchasesUpdated");

                    // Only the first purchase of an update is handled, and a null or empty list is
                    // ignored whatever the result code.
                    if (purchases == null || purchases.isEmpty()) return;
                    if (!purchases.isEmpty()) {
                        Purchase purchase = purchases.get(0);
                        handlePurchase(purchase);
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void startBuySubscriptionFlow() {

        // Builds the dialog options from the purchase SKUs, leaving out the one equal to
        // accessToApp. When the user is subscribed with auto-renew, the array is one shorter: with
        // SKUs [m, y] and accessToApp = y, the options are [m].
        List<String> optionLabels = getValidPurchaseSkusList();
        CharSequence options[]= new CharSequence[0];
        if(optionLabels != null && optionLabels.size() > 0){
              if(mSubscribed && mAutoRenewEnabled){
                options = new CharSequence[optionLabels.size()-1];
            }else {
                options = new CharSequence[optionLabels.size()] ;
            }
            int int_ = 0;
            for (int k = 0; k < optionLabels.size(); k++) {
                if(!optionLabels.get(k).equals(accessToApp)){
                    options[int_] = optionLabels.get(k);
                    int_ = int_+1;
                }
            }
        }

        // The title is the period prompt when not subscribed, the resignup prompt when subscribed
        // without auto-renew, and the update prompt when auto-renewing.
        int promptMessageId = R.string.subscription_period_prompt;
        if (mSubscribed) {
            if(!mAutoRenewEnabled) {
                promptMessageId = R.string.subscription_resignup_prompt;
            }else{
                promptMessageId = R.string.subscription_update_prompt;
            }
        }

        // Preselecting item 0 does not fire onClick. Pressing Continue without touching the list
        // therefore leaves mSelectedSubscriptionPeriod empty, and initiatePurchaseFlow uses the
        // first SKU.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(promptMessageId).
                setSingleChoiceItems(options, 0, this).
                setPositiveButton(R.string.subscription_prompt_continue, this).
                setNegativeButton(R.string.subscription_prompt_cancel, this);
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    private void initiatePurchaseFlow() {

        if (TextUtils.isEmpty(mSelectedSubscriptionPeriod)) {
            // Nothing selected yet: default to the first purchasable SKU
            mSelectedSubscriptionPeriod = getValidPurchaseSkusList().size() > 0 ? getValidPurchaseSkusList().get(0) : "";
        }

        List<String> oldSkus = null;
        if (!TextUtils.isEmpty(accessToApp)
                && !TextUtils.equals(accessToApp, "Not Subscribed")
                && !accessToApp.equals(mSelectedSubscriptionPeriod)) {
            // The user is subscribed but has selected a different subscription period. This is
            // an upgrade
            oldSkus = new ArrayList<String>();
            oldSkus.add(accessToApp);
        }

        LogUtil.d( TAG, "Paywall: Launching purchase flow");
        // The result comes back through the PurchasesUpdatedListener registered in onCreate. The
        // selection is cleared afterward so the next dialog starts with no choice.
        billingDataSource.launchPurchaseFlow(this, mSelectedSubscriptionPeriod);
        // Reset the selected subscription period
        mSelectedSubscriptionPeriod = "";
    }

    @Override
    public void subsOptionsLearnMore(){
        openConfirmationDialogFragment(
                getString(R.string.subscription_options_action_learn_more),
                getString(R.string.subscription_options_learn_more), null, null);
    }


    /**
     * Returns the first SKU of the purchase that is in validSubs, or null; a false autoRenewing
     * flag returns null for every SKU. For subs [a, b] and validSubs [b, c] with the flag true,
     * the result is b.
     */
    private String isValidSubscription(List<String> subs, List<String> validSubs, boolean autoRenewing) {
        for (String sub : subs) {
            if (validSubs.contains(sub) && autoRenewing) {
                return sub;
            }
        }
        return null;
    }

    private void onPurchaseFinished(Purchase purchase) {

        Log.d("BillingTest", "onPurchaseFinished called from BillingBaseActivity");
        Log.d("thankyouScreenCheck","onPurchaseFinished called from BillingBaseActivity");

        // Only the purchase's first SKU is checked; if it is not a valid purchase SKU, no state
        // changes and no UI is shown.
        if (getValidPurchaseSkusList().contains(purchase.getSkus().get(0))) {
            // Local storage and the in-memory state are updated before any UI runs, so later
            // dialogs and option lists treat this purchase as the current subscription.
            PaywallHelper.getInstance().updateLocalStrorage(purchase, false, false);
            mSubscribed = true;
            mAutoRenewEnabled = purchase.isAutoRenewing();
            accessToApp = purchase.getSkus().get(0);
            setWaitScreen(false);
            PaywallHelper.getInstance().verifyDeviceSubscriptionIfNeeded();
            // Without a logged-in user the subclass prompts for login. With one, the purchase JSON
            // is sent to create a subscription for that user's uuid before the thank-you UI.
            if (!PaywallHelper.getInstance().isUserLoggedIn()) {
                updateUIPromptingLoginPostPurchase();
            } else {
                User tempLocalUser = DataHelper.getLoggedInUser();
                // Short pause before creating the subscription
                try {
                    // Blocks the calling thread for 100 ms before the request.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                navigaHelper.navigaCreateSubscription(tempLocalUser.getUuid(), purchase.getOriginalJson());
                updateUIWithThankYou();
            }
        }
    }

    @Override
    public void subsOptionsPurchase(String skuPeriod) {
        // The fragment path skips the dialog: the SKU comes from the fragment and the purchase
        // starts at once.
        mSelectedSubscriptionPeriod = skuPeriod;
        initiatePurchaseFlow();
    }

    @Override
    public void subsOptionsGetDetails(final IapResponseListener listener) {
        try {
           Log.d("BillingTest", "watiscreen true");
            // Queries details for all purchase SKUs. The listener is called only on an OK result,
            // so it never hears back on a failure or on an exception thrown by the query call.
            billingDataSource.queryInventory(getValidPurchaseSkusList(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                    Log.d("BillingTest", "watiscreen false");
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<SkuDetails> list = new ArrayList<>();
                        List<String> validPurchaseSkus = readValidPurchaseSkus(BillingBaseActivity.this);
                        for (SkuDetails s : skuDetailsList) {
                            // Drops the SKU the user already auto-renews and keeps only valid
                            // purchase SKUs; with accessToApp = y auto-renewing and details for
                            // [m, y], the listener gets [m].
                            if(mAutoRenewEnabled && s.getSku().equals(accessToApp)) {
                                // Skip the SKU the user is already auto-renewing
                            }else if(validPurchaseSkus.contains(s.getSku())) {
                                list.add(s);
                            }
                        }
                        // The data source receives the full, unfiltered details list, not the
                        // filtered one passed to the listener.
                        getBillingDataSource(BillingBaseActivity.this).addSkuDetails(skuDetailsList);
                        if (listener != null) {
                            Log.d("BillingTest", "response ok" + list.toString());
                            listener.onSuccess(list);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("BillingTest", "watiscreen false with exception"+e.getMessage());
        }
    }

    /**
     * These static accessors let anonymous callbacks and other classes read and change this
     * activity's billing state through an instance.
     */
    public static List readValidPurchaseSkus(BillingBaseActivity activity) {
        return activity.getValidPurchaseSkusList();
    }

    public static List readValidAccessSkus(BillingBaseActivity activity) {
        return activity.getValidAccessSkusList();
    }

    public static boolean isAutoRenewEnabled(BillingBaseActivity activity) {
        return activity.mAutoRenewEnabled;
    }

    public static String getAccessToApp(BillingBaseActivity activity) {
        return activity.accessToApp;
    }

    public static BillingDataSource getBillingDataSource(BillingBaseActivity activity) {
        return activity.billingDataSource;
    }

    public static void setAutoRenewEnabled(BillingBaseActivity activity, boolean enabled) {
        activity.mAutoRenewEnabled = enabled;
    }

    public static void setAccessToApp(BillingBaseActivity activity, String access) {
        activity.accessToApp = access;
    }

    public static void setSubscribed(BillingBaseActivity activity, boolean subscribed) {
        activity.mSubscribed = subscribed;
    }

    /**
     * Wrapper around isValidSubscription; the last argument plays the same role as its
     * autoRenewing flag.
     */
    public static String findValidSubscription(BillingBaseActivity activity, List subs, List validSubs, boolean purchased) {
        return activity.isValidSubscription(subs, validSubs, purchased);
    }

    public static void notifyPurchaseFinished(BillingBaseActivity activity, Purchase purchase) {
        activity.onPurchaseFinished(purchase);
    }
}
