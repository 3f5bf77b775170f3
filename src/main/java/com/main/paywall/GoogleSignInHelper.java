/*
 * Runs a Google sign-in on the device and hands the resulting ID token to the paywall API manager,
 * which signs the user in on the server. A caller gets the single shared instance and calls signIn
 * with a listener. It must then route the activity result for RC_GOOGLE_SIGN_IN to
 * handleActivityResult. That path extracts the account and sends its ID token, and the server's
 * response reaches the listener that signIn stored.
 */
package com.main.paywall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.main.paywall.network.IResponseListener;
import com.spreedinc.providers.talrotia.ladailynews.R;

public class GoogleSignInHelper {
    /**
     * Request code passed to startActivityForResult; the hosting activity compares against it
     * before calling handleActivityResult.
     */
    public static final int RC_GOOGLE_SIGN_IN = 203;
    private static GoogleSignInHelper instance;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set by signIn and read later when the token is sent, so a second signIn before the first
     * result arrives replaces the listener for both.
     */
    private IResponseListener mListener;
    private Context context;

    /**
     * The options request an ID token for the server client id, plus the email, so the account
     * returned later carries the token that sWGTokenSignin sends.
     */
    private GoogleSignInHelper(Context context) {
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        this.context = context.getApplicationContext();
    }

    public static GoogleSignInHelper getInstance(Context context) {
        // Created once from the first caller's context; later calls ignore their context argument.
        if (instance == null) {
            instance = new GoogleSignInHelper(context.getApplicationContext());
        }
        return instance;
    }

    private void handleSignInResult(Activity activity, Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // A null account ends quietly, with no server call and no toast.
            if (account == null) return;
            sWGTokenSignin(activity, account);
            // Shown right after the server request is started, so it reports the device sign-in,
            // not the server's answer.
            Toast.makeText(context, "Signed in successfully", Toast.LENGTH_SHORT).show();
        } catch (ApiException e) {
            Toast.makeText(context, "signInResult:failed code=" + e.getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }

    private void sWGTokenSignin(Activity activity, GoogleSignInAccount account) {
        String token = account.getIdToken();
        PaywallHelper.getInstance().getAPIManager().sWGTokenSignin(activity, token, mListener);
    }

    /**
     * Extracts the sign-in result from the given intent and passes it to handleSignInResult
     * */
    public void handleActivityResult(Activity activity, Intent data) {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(activity, task);
    }

    /**
     * Initiates a sign in flow on the device before making a request to sign in the user at our servers
     * @param activity the starting activity
     * @param listener the listener to react based on the call
     */
    public void signIn(Activity activity, IResponseListener listener) {
        mListener = listener;
        Intent intent = mGoogleSignInClient.getSignInIntent();
        // The result is delivered to the activity's onActivityResult with RC_GOOGLE_SIGN_IN
        activity.startActivityForResult(intent, RC_GOOGLE_SIGN_IN);
    }

    public void signOut() {
        mGoogleSignInClient.signOut();
    }
}
