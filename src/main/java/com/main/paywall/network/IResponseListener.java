package com.main.paywall.network;

/**
 * Receives the outcome of one subscription API call: its result, or a message saying why it
 * failed.
 */
public interface IResponseListener {
    void onSuccess(IDefaultAPIResponse response);

    void onFailure(String error);
}
