/*
 * Wraps one Play Billing client for subscriptions and shares it through a lazily created
 * singleton. startSetup must run first: it builds the client and connects, and the query and
 * purchase calls all use that client. launchPurchaseFlow needs subscription details cached earlier
 * by addSkuDetails. The result of a purchase reaches the purchases listener given to startSetup.
 * The SKU cache and the client replacement in startSetup run under the instance lock.
 */
package com.main.paywall.util;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection to the store's billing service (Google Play Billing) for subscriptions: the
 * purchases it holds, the details of the subscriptions on sale and the purchase flow. Without a
 * store on the device the connection does not come up and no purchase is found.
 */
public class BillingDataSource {

    private static final String TAG = "BillingDataSource";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BillingDataSource instance;

    private BillingClient billingClient;
    /**
     * Cached details keyed by SKU string; a later entry for the same SKU replaces the earlier one.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public static synchronized BillingDataSource getInstance() {
        if (instance == null) {
            instance = new BillingDataSource();
        }
        return instance;
    }

    /**
     * Connects to the billing service, in place of an earlier connection; stateListener hears when
     * it is up, purchasesListener of every purchase made.
     */
    public synchronized void startSetup(Context context, BillingClientStateListener stateListener,
                                        PurchasesUpdatedListener purchasesListener) {
        // Keeps one connection at a time: the old client's connection is ended before its
        // replacement is built.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // The application context keeps the client from holding a short-lived activity; the
        // library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(stateListener);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /** The subscriptions the store holds for this user. */
    public void queryPurchases(PurchasesResponseListener listener) {
        // Needs the client that startSetup built; the results arrive asynchronously on the
        // listener.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener);
    }

    /** The details (price, period, trial) of the given subscriptions. */
    public void queryInventory(List<String> skus, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /** Keeps subscription details for the purchase flow. */
    public synchronized void addSkuDetails(List<SkuDetails> details) {
        // A null list leaves the cache unchanged.
        if (details == null) {
            return;
        }
        for (SkuDetails d : details) {
            skuDetails.put(d.getSku(), d);
        }
    }

    /**
     * Starts the store's purchase flow for a subscription whose details were kept; the purchase
     * then reaches the PurchasesUpdatedListener of {@link #startSetup}.
     */
    public void launchPurchaseFlow(Activity activity, String sku) {
        SkuDetails details;
        // Only the map read is locked; the store's purchase screen is launched outside the lock.
        synchronized (this) {
            details = skuDetails.get(sku);
        }
        // With no cached details, or before startSetup, the request is logged and dropped, and the
        // caller gets no callback.
        if (details == null || billingClient == null) {
            LogUtil.e(TAG, "Paywall: no details of subscription " + sku + " to buy");
            return;
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    /** The details as the store sent them (title, description, price, period, trial). */
    public static JSONObject json(SkuDetails details) {
        // Unparseable JSON gives an empty object rather than an exception, so callers read missing
        // fields as absent.
        try {
            return new JSONObject(details.getOriginalJson());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
