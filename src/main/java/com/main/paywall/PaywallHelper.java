/*
 * Serves as the one shared paywall. init stores the config, the API manager and the store public
 * key, records the on switch in the "paywall" preferences, starts DataHelper, and builds a
 * BillingHelper and AccessHelper from the config's access SKUs. Sign-in and access questions go to
 * DataHelper's cached user and subscription. A purchase is kept there only after its signature
 * verifies, and background API calls verify or link the kept subscription. The meter lives in the
 * same preferences as a JSON object of content id to open time, trimmed to the meter period on
 * each check.
 */
package com.main.paywall;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.main.paywall.database.DataHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.model.ArticleMeta;
import com.main.paywall.model.Subscription;
import com.main.paywall.network.IAPIManager;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;
import com.selrator.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * The paywall: who is signed in and how, whether the reader has full access (an account with a
 * subscription, or a verified store subscription on this device), and the meter that counts the
 * metered articles a reader without access opens in a period. {@link #init} sets it up from the
 * app config; until then the paywall is off.
 */
public class PaywallHelper {

    private static final String TAG = "PaywallHelper";
    private static final String PREFS = "paywall";
    private static final String KEY_PAYWALL_ON = "paywall_on";
    private static final String KEY_METER_VIEWS = "meter_views";

    /**
     * Created on the first getInstance call and never replaced; init can run on it more than once,
     * and each call rebuilds the helpers.
     */
    private static PaywallHelper instance;

    private Context context;
    private PaywallConfig paywallConfig;
    private AppConfig appConfig;
    private String base64PublicKey;
    private IAPIManager apiManager;
    private SharedPreferences sharedPreferences;
    private BillingHelper billingHelper;
    private AccessHelper accessHelper;

    /**
     * synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized PaywallHelper getInstance() {
        if (instance == null) {
            instance = new PaywallHelper();
        }
        return instance;
    }

    /**
     * Sets the paywall up.
     *
     * @param base64PublicKey the store's public key that purchases are verified with
     */
    public void init(Context context, PaywallConfig paywallConfig, AppConfig appConfig, String base64PublicKey,
                     IAPIManager apiManager) {
        // Only the application context is kept, so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
        this.paywallConfig = paywallConfig;
        this.appConfig = appConfig;
        this.base64PublicKey = base64PublicKey;
        this.apiManager = apiManager;
        this.sharedPreferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The stored switch is true only for a config whose turnedOn is true; a null config stores
        // false.
        sharedPreferences.edit().putBoolean(KEY_PAYWALL_ON, paywallConfig != null && paywallConfig.isTurnedOn()).apply();
        DataHelper.init(this.context);
        // A null config gives BillingHelper a null list, so no device subscription counts as
        // access.
        billingHelper = new BillingHelper(paywallConfig != null ? paywallConfig.getValidSkusForAccess() : null);
        accessHelper = new AccessHelper(billingHelper);
    }

    public IAPIManager getAPIManager() {
        return apiManager;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /** The paywall's preferences ("paywall_on" tells whether the paywall is on). */
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    public AccessHelper getAccessHelper() {
        return accessHelper;
    }

    public GoogleSignInHelper getGoogleSignInHelper() {
        // Built from the stored application context, which is null before init.
        return GoogleSignInHelper.getInstance(context);
    }

    public User getLoggedInUser() {
        return DataHelper.getLoggedInUser();
    }

    public boolean isUserLoggedIn() {
        return DataHelper.getLoggedInUser() != null;
    }

    public boolean isAuth0Login() {
        return signedInThrough("AUTH0");
    }

    public boolean isFacebookLogin() {
        return signedInThrough("FACEBOOK");
    }

    public boolean isTwitterLogin() {
        return signedInThrough("TWITTER");
    }

    private boolean signedInThrough(String provider) {
        User user = DataHelper.getLoggedInUser();
        // Matches on the prefix of the user's sign-in source, so any source starting with "AUTH0"
        // counts as an Auth0 sign-in.
        return user != null && user.getSingedInThrough() != null && user.getSingedInThrough().startsWith(provider);
    }

    /** Signs the user out. */
    public void cleanUsers() {
        DataHelper.deleteUsers();
    }

    public boolean isPremiumUser() {
        // Before init the access helper is null, and nobody counts as premium.
        return accessHelper != null && accessHelper.isPreminumUser();
    }

    /** Whether access comes from a store subscription on this device. */
    public boolean isAppSubscription() {
        // Gives the same answer as hasActiveDeviceSubscription; an account-level subscription
        // alone gives false.
        return hasActiveDeviceSubscription();
    }

    public boolean hasActiveDeviceSubscription() {
        return billingHelper != null && billingHelper.isSubscriptionActive();
    }

    /** Whether this device's store subscription is not yet linked to the signed-in account. */
    public boolean hasActiveUnlinkedDeviceSubscription() {
        if (!hasActiveDeviceSubscription()) {
            return false;
        }
        User user = DataHelper.getLoggedInUser();
        // With a device subscription, having no signed-in user also counts as unlinked.
        return user == null || !user.isLinked();
    }

    public boolean isSkuEqualsTo(String sku) {
        Subscription subscription = DataHelper.getCachedSubscription();
        // Compares against the cached subscription's SKU directly, without checking it against the
        // access SKUs.
        return subscription != null && subscription.getSku() != null && subscription.getSku().equals(sku);
    }

    /**
     * Keeps a purchase from the store as this device's subscription, once its signature checks out
     * against the store's public key; a purchase that does not check out is not kept.
     *
     * @return whether the purchase was kept
     */
    public boolean updateLocalStrorage(Purchase purchase, boolean linked, boolean notify) {
        // A null purchase is rejected the same way, and nothing is stored unless the signature
        // checks out.
        if (purchase == null || !verifyPurchase(base64PublicKey, purchase.getOriginalJson(), purchase.getSignature())) {
            Log.w(TAG, "Purchase not kept: its signature does not verify");
            return false;
        }
        // Only the purchase's first SKU is kept; a purchase with no SKUs is stored with a null
        // SKU.
        String sku = purchase.getSkus().isEmpty() ? null : purchase.getSkus().get(0);
        DataHelper.saveSubscription(new Subscription(sku, purchase.getPurchaseToken(), purchase.getOriginalJson(),
                purchase.getSignature(), purchase.isAutoRenewing(), purchase.getPurchaseTime(), linked));
        return true;
    }

    /** Checks a purchase's signature (SHA1withRSA over its JSON) against the store's public key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // An empty key, data or signature fails before any crypto is tried.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is a base64 X.509 public key; decoding or key errors land in the catch and
            // count as not verified.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase JSON exactly as the store sent
            // it, so the original JSON must be passed unchanged.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Can not verify purchase", e);
            return false;
        }
    }

    /**
     * Asks the API to verify this device's store subscription, when there is one.
     */
    public void verifyDeviceSubscriptionIfNeeded() {
        Subscription subscription = DataHelper.getCachedSubscription();
        // Returns silently before init, when no subscription is cached, or when the cached SKU
        // does not give access.
        if (apiManager == null || subscription == null || !hasActiveDeviceSubscription()) {
            return;
        }
        String offerGroupId = paywallConfig != null ? paywallConfig.getReceiptOfferGroupId() : null;
        // The result is only logged.
        apiManager.verifyDeviceSubscription(offerGroupId, subscription.getSku(), new LogListener("verifyDeviceSubscription"));
    }

    /**
     * Links this device's store subscription to the signed-in account, when it is not linked yet;
     * the account is marked linked once the API accepts the subscription.
     */
    public void linkDeviceSubscriptionIfNeeded() {
        Subscription subscription = DataHelper.getCachedSubscription();
        // Sends a request only for a signed-in user with a device subscription that gives access
        // and is not yet linked.
        if (apiManager == null || subscription == null || !isUserLoggedIn() || !hasActiveUnlinkedDeviceSubscription()) {
            return;
        }
        String offer = paywallConfig != null ? paywallConfig.getReceiptOfferId() : null;
        apiManager.verifyUserSubscription(subscription.getPurchaseToken(), "android", offer, subscription.getSku(),
                new IResponseListener() {
                    @Override
                    public void onSuccess(IDefaultAPIResponse response) {
                        DataHelper.setUserLinked(true);
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failure is only logged and nothing is marked, so a later call sends
                        // the request again.
                        Log.w(TAG, "Can not link subscription: " + error);
                    }
                });
    }

    /**
     * Whether the reader may not open this article: with the paywall on and no full access,
     * "paidOnly" articles are always blocked and "free" ones never; a metered article opened again
     * within the meter period does not count again, and a new one is blocked once the period's
     * count has reached the meter limit (otherwise it is counted).
     */
    public synchronized boolean isAtLimit(ArticleMeta meta) {
        // Before init paywallConfig is null, so this returns before the preferences, which are
        // still null, are touched.
        if (paywallConfig == null || !paywallConfig.isTurnedOn() || isPremiumUser()) {
            return false;
        }
        // The code goes through ArticleMeta.getMeteringCode before the comparisons; any value
        // other than FREE or PAID_ONLY is metered.
        String code = ArticleMeta.getMeteringCode(meta.getMeteringCode());
        if (ArticleMeta.FREE.equals(code)) {
            return false;
        }
        if (ArticleMeta.PAID_ONLY.equals(code)) {
            return true;
        }
        long now = System.currentTimeMillis();
        // A period below 1 day is raised to 1; with 30 days, opens from before now minus 30 days
        // fall out of the count.
        long periodStart = now - TimeUnit.DAYS.toMillis(Math.max(1, paywallConfig.getMeterPeriodDays()));
        JSONObject views = readMeterViews(periodStart);
        String contentId = meta.getContentId();
        // An article already counted in the period opens freely and is not counted again.
        if (contentId != null && views.has(contentId)) {
            return false;
        }
        // With a limit of 3 and three other articles counted, a fourth is blocked and not
        // recorded; with a limit of 0, every new one is blocked.
        if (views.length() >= paywallConfig.getMeterLimit()) {
            return true;
        }
        // An article with no content id is allowed but not counted.
        if (contentId != null) {
            try {
                views.put(contentId, now);
            } catch (JSONException e) {
                Log.w(TAG, "Can not count article", e);
            }
        }
        // The save also persists the entries that readMeterViews removed as expired.
        sharedPreferences.edit().putString(KEY_METER_VIEWS, views.toString()).apply();
        return false;
    }

    /** The metered articles counted since periodStart: content id to time it was opened. */
    private JSONObject readMeterViews(long periodStart) {
        JSONObject views;
        try {
            // A missing value reads as "{}", and text that does not parse starts the meter empty.
            views = new JSONObject(sharedPreferences.getString(KEY_METER_VIEWS, "{}"));
        } catch (JSONException e) {
            views = new JSONObject();
        }
        // Expired keys are gathered first and removed afterwards, so the key iterator is not used
        // while the object changes.
        java.util.List<String> expired = new java.util.ArrayList<>();
        Iterator<String> keys = views.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A value that cannot be read as a number gives 0 through optLong and is always
            // treated as expired.
            if (views.optLong(key) < periodStart) {
                expired.add(key);
            }
        }
        for (String key : expired) {
            views.remove(key);
        }
        return views;
    }

    /** Logs the outcome of a background API call no screen waits for. */
    private static class LogListener implements IResponseListener {
        /**
         * The name of the call, used as the prefix of both log lines.
         */
        private final String call;

        LogListener(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(IDefaultAPIResponse response) {
            Log.d(TAG, call + " done");
        }

        @Override
        public void onFailure(String error) {
            Log.w(TAG, call + " failed: " + error);
        }
    }
}
