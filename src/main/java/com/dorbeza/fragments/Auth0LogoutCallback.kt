/*
 * Neither method touches app state, so nothing waits on the web logout finishing.
 */
package com.dorbeza.fragments

import android.util.Log
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback

/**
 * Hears the end of the Auth0 web logout that follows a local logout; the user is already signed
 * out on the device either way, so the outcome is only logged.
 */
class Auth0LogoutCallback : Callback<Void?, AuthenticationException> {
    override fun onSuccess(result: Void?) {
        Log.d("Auth0Logout", "web session ended")
    }

    override fun onFailure(error: AuthenticationException) {
        // getDescription gives the error's readable text for the warning line.
        Log.w("Auth0Logout", "web session not ended: ${error.getDescription()}")
    }
}
