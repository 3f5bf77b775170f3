package com.main.paywall.network;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The app's subscription/account API: sign-in (email, social, Subscribe with Google), sign-up,
 * the user's profile, verification of store subscriptions, and the user's saved topics. Results
 * come back through an {@link IResponseListener}.
 */
public interface IAPIManager {
    void verifyUserSubscription(String token, String model, String offer, String sku, IResponseListener listener);

    void verifyDeviceSubscription(String offerGroupId, String sku, IResponseListener listener);

    void login(String email, String password, IResponseListener listener);

    String getSessionCookie();

    void sWGTokenSignin(Activity activity, String swgLinkTokenUrl, IResponseListener listener);

    void logOutSession(IResponseListener listener);

    void socialRegistration(String provider, String accessToken, String email, IResponseListener listener);

    void socialLogin(String provider, String accessToken, String email, IResponseListener listener);

    void signup(String email, String password, String firstName, String lastName, String additionalInfo,
                IResponseListener listener);

    void getUserProfile(String appCode, IResponseListener listener);

    void postTopic(ArrayList subscriptions, String userId, boolean overwriteExisting, IResponseListener listener);

    void getTopic(String email, IResponseListener listener);
}
