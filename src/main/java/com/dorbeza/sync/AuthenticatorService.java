/*
 * Binds the account manager to an authenticator for the sync account. The service creates the
 * authenticator once in onCreate and hands out its binder on every bind, so onBind relies on the
 * lifecycle running onCreate first. The authenticator answers each request without asking the
 * user. Refusals come back as error bundles built by unsupported, feature checks answer false, and
 * editing properties throws.
 */
package com.dorbeza.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the sync account. The account only carries the app's background sync: the
 * app adds it itself (SyncAdapterManager), it has no password and gives no auth tokens.
 */
public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * Answers for an account without credentials: adding one from the system settings and asking
     * for tokens are refused, there is nothing to confirm or update and it has no features.
     */
    public static class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException("The sync account has no properties");
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // The error bundle carries ERROR_CODE_UNSUPPORTED_OPERATION, so the failure reaches
            // the caller as a result rather than as an add flow.
            return unsupported("The sync account is added by the app");
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            // Refused the same way as adding, with a message that names the request.
            return unsupported("The sync account gives no auth tokens");
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // Every feature query is answered false, whatever features are asked for.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }

        /**
         * The shared shape of every refusal: the account manager's error code and error message
         * keys in one bundle.
         */
        private static Bundle unsupported(String message) {
            Bundle result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, message);
            return result;
        }
    }
}
