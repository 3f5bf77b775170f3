/*
 * Returns a failed Single holding whatever error LATAPIConnector.errorOf finds in the answer, or
 * else a Single of the same JSON object, so later steps only see answers without an error.
 */
package com.dorbeza.paywall.network;

import org.json.JSONObject;

import rx.Single;
import rx.functions.Func1;

/**
 * Turns an answer that says the call failed into the failure.
 */
class LoginErrorCheckFunction implements Func1<JSONObject, Single<JSONObject>> {
    @Override
    public Single<JSONObject> call(JSONObject json) {
        Exception error = LATAPIConnector.errorOf(json);
        return error != null ? Single.<JSONObject>error(error) : Single.just(json);
    }
}
