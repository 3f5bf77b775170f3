/*
 * Fills the CommonUser given at construction from the profile answer with LATAPIConnector.userFrom
 * and returns what that call returns. Unlike LoginUserMapper, it stores nothing as the paywall
 * user.
 */
package com.dorbeza.paywall.network;

import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.model.CommonUser;

import org.json.JSONObject;

import rx.functions.Func1;

/**
 * Reads the user's profile from the answer.
 */
class UserProfileMapper implements Func1<JSONObject, IDefaultAPIResponse> {
    private final CommonUser user;

    UserProfileMapper(CommonUser user) {
        this.user = user;
    }

    @Override
    public IDefaultAPIResponse call(JSONObject json) {
        return LATAPIConnector.userFrom(json, user);
    }
}
