/*
 * Ends a login chain. LATAPIConnector.userFrom fills the CommonUser given to the constructor from
 * the answer, and DataHelper then stores that user as the paywall user with "EMAIL". The same
 * filled object is returned as the response.
 */
package com.dorbeza.paywall.network;

import com.main.paywall.database.DataHelper;
import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.model.CommonUser;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Signs in the user the login call answered with (kept as the signed-in user).
 */
class LoginUserMapper implements Func1<JSONObject, IDefaultAPIResponse> {
    private final CommonUser user;

    LoginUserMapper(CommonUser user) {
        this.user = user;
    }

    @Override
    public IDefaultAPIResponse call(JSONObject json) {
        LATAPIConnector.userFrom(json, user);
        DataHelper.setPaywallUser(user, "EMAIL");
        return user;
    }
}
