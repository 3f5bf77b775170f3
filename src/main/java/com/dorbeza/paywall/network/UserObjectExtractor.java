/*
 * Maps an answer to its nested "user" object when that key holds an object, and to the whole
 * answer otherwise, so later mapping reads user fields the same way for both shapes.
 */
package com.dorbeza.paywall.network;

import org.json.JSONObject;

import rx.Single;
import rx.functions.Func1;

/**
 * Takes the user object out of the answer (or the answer itself when it is the user).
 */
class UserObjectExtractor implements Func1<JSONObject, Single<JSONObject>> {
    @Override
    public Single<JSONObject> call(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        return Single.just(user != null ? user : json);
    }
}
