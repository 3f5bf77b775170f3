/*
 * Receives the AuthResponse of LATAPIManager's authentication and turns it into toasts on the
 * given Activity and calls on the IResponseListener. The user handed on is not taken from the
 * response. It is read from the LATAPIManager that PaywallHelper returns, so it is whatever that
 * manager holds as currentUser when the result arrives.
 */
package com.dorbeza.paywall.network;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.main.paywall.PaywallHelper;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.CommonUser;
import com.spreedinc.providers.talrotia.ladailynews.R;

import rx.SingleSubscriber;

/**
 * Shows the outcome of a link-token authentication; only Success and AccountCreated hand the
 * current user on to the listener.
 */
class SwgAuthResultSubscriber extends SingleSubscriber<LATAPIManager.AuthResponse> {
    public final Activity activity;
    public final IResponseListener listener;

    public SwgAuthResultSubscriber(Activity activity, IResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(LATAPIManager.AuthResponse authResponse) {
        // Every response is logged, including the ones that then end silently.
        Log.i("zl9", "onSuccess " + authResponse);
        switch (authResponse) {
            case AccountExists:
                // An existing account only gets a toast, and the listener is never called for this
                // case.
                Toast.makeText(this.activity, "Account Exists", Toast.LENGTH_LONG).show();
                return;
            case Success:
            case AccountCreated:
                Toast.makeText(this.activity, "Login Successful", Toast.LENGTH_LONG).show();
                // The cast requires PaywallHelper's API manager to be a LATAPIManager; any other
                // manager throws ClassCastException here.
                CommonUser currentUser = ((LATAPIManager) PaywallHelper.getInstance().getAPIManager()).currentUser;
                this.listener.onSuccess(currentUser);
                return;
            // ProviderExists, ItemAlreadyOwned and Done end silently with no listener callback.
            default:
                return;
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        // The toast is shown on every error, before the listener hears of it.
        Toast.makeText(this.activity, this.activity.getString(R.string.app_name) + " account configuration failed", Toast.LENGTH_LONG).show();
        // The listener receives the throwable's message, which may be null.
        this.listener.onFailure(throwable.getMessage());
    }
}
