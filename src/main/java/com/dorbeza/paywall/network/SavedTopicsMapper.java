/*
 * Maps the saved-topics answer to GetTopics. An error from LATAPIConnector.errorOf is rethrown as
 * a RuntimeException, so the chain fails instead of returning a list; otherwise each "topics"
 * entry is copied in order.
 */
package com.dorbeza.paywall.network;

import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.model.GetTopics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import rx.functions.Func1;

/**
 * Reads the topics saved on the account.
 */
class SavedTopicsMapper implements Func1<JSONObject, IDefaultAPIResponse> {
    @Override
    public IDefaultAPIResponse call(JSONObject json) {
        Exception error = LATAPIConnector.errorOf(json);
        if (error != null) {
            throw new RuntimeException(error.getMessage(), error);
        }
        ArrayList<String> topics = new ArrayList<>();
        JSONArray array = json.optJSONArray("topics");
        // With no "topics" array, the loop never runs and GetTopics gets an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            topics.add(array.optString(i));
        }
        return new GetTopics(topics);
    }
}
