/*
 * Ends the Rx chain of an API call: the mapped IDefaultAPIResponse goes to the IResponseListener's
 * onSuccess, and a failure goes to onFailure as its message.
 */
package com.dorbeza.paywall.network;

import com.main.paywall.network.IDefaultAPIResponse;
import com.main.paywall.network.IResponseListener;

import rx.SingleSubscriber;

/**
 * Hands a call's result, or the reason it failed, to its listener.
 */
class ResponseListenerSubscriber extends SingleSubscriber<IDefaultAPIResponse> {
    private final IResponseListener listener;

    ResponseListenerSubscriber(IResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(IDefaultAPIResponse response) {
        listener.onSuccess(response);
    }

    @Override
    public void onError(Throwable error) {
        // Only the message is passed on, so a throwable without one reaches the listener as null.
        listener.onFailure(error.getMessage());
    }
}
