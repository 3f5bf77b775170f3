/*
 * Statuses that report a problem or a no-op return at once and leave the user untouched. Any other
 * answer is copied into user with LATAPIConnector.userFrom, set as the manager's currentUser, and
 * stored through DataHelper with the sign-in method "SWG".
 */
package com.dorbeza.paywall.network;

import com.main.paywall.database.DataHelper;
import com.main.paywall.network.model.CommonUser;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Signs in the account the API authenticated: keeps it as the manager's current user and the
 * signed-in user, and tells how it went ("status": "created", "exists", "provider_exists",
 * "owned", "done", else success).
 */
class AuthSignInMapper implements Func1<JSONObject, LATAPIManager.AuthResponse> {
    private final LATAPIManager manager;
    private final CommonUser user;
    private final String token;

    AuthSignInMapper(LATAPIManager manager, CommonUser user, String token) {
        this.manager = manager;
        this.user = user;
        this.token = token;
    }

    @Override
    public LATAPIManager.AuthResponse call(JSONObject json) {
        // A missing status reads as empty and falls through to the sign-in.
        switch (json.optString("status", "")) {
            case "exists":
                return LATAPIManager.AuthResponse.AccountExists;
            case "provider_exists":
                return LATAPIManager.AuthResponse.ProviderExists;
            case "owned":
                return LATAPIManager.AuthResponse.ItemAlreadyOwned;
            case "done":
                return LATAPIManager.AuthResponse.Done;
            default:
                break;
        }
        // Fields the answer lacks keep the values user already had.
        LATAPIConnector.userFrom(json, user);
        manager.currentUser = user;
        DataHelper.setPaywallUser(user, "SWG");
        // Only "created" differs from plain success. For example, {"status":"created"} gives
        // AccountCreated and {} gives Success.
        return "created".equals(json.optString("status", "")) ? LATAPIManager.AuthResponse.AccountCreated
                : LATAPIManager.AuthResponse.Success;
    }
}
