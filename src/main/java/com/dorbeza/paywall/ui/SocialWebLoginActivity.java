/*
 * Runs a social sign-in inside a WebView. The provider extra chooses the login type, and the
 * activity sets up cookies, the toolbar, the progress UI and a Single whose subscriber is kept in
 * a field. It then waits for a page whose path contains assets/modalClose.html, reached either by
 * WebView navigation or by an intent sent to onNewIntent. From that URL it takes the masterId
 * query parameter and passes it, with the provider, to the API manager's authenticate call, which
 * reports to the stored subscriber. Success returns RESULT_OK with an extras bundle and failure
 * shows an alert; both finish the activity. onCreate must run before any authenticate call so that
 * subscriber is already set.
 */
package com.dorbeza.paywall.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.lifecycle.MutableLiveData;

import com.dorbeza.fragments.ActivityResultObserver;
import com.dorbeza.paywall.network.LATAPIManager;
import com.main.paywall.PaywallHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Iterator;

import rx.Single;
import rx.SingleSubscriber;

public class SocialWebLoginActivity extends AppCompatActivity {

    /**
     * Static pointer to the most recent instance, set in onCreate; showProgressDialog reads it to
     * build and guard the dialog.
     */
    public static SocialWebLoginActivity instance;
    public ProgressDialog progressDialog;
    public String loginType;
    /**
     * Set by onNewIntent and read by NavigationCallback, so an event that follows a redirect back
     * into the app does not post a result.
     */
    public boolean newIntentReceived = false;
    public CustomTabsClient customTabsClient;
    /**
     * Observed in onCreate by an ActivityResultObserver and written only by NavigationCallback.
     */
    public final MutableLiveData loginResult = new MutableLiveData();

    public static WebView webView;
    public String provider;
    public ProgressBar progressBar = null;
    public Toolbar toolbar;
    /**
     * Holds the subscriber captured when singlePayable is subscribed in onCreate; both URL
     * handlers subscribe authenticate results to it, which routes them to the onSuccess and
     * onError handlers defined there.
     */
    public SingleSubscriber subscriber;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result finishes the activity, and request code 101 finishes it whatever the
        // result code.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
        Toast.makeText(this,
                requestCode + "", Toast.LENGTH_LONG).show();
        if (requestCode == 101) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_social_sign_in);
        provider = getIntent().getStringExtra("extras_provider");
        // Defaults to "5" when the extra is missing or names neither WebView provider; only
        // TWITTER_WEBVIEW changes it, to "7".
        loginType = "5";
        if(provider !=null){
            if(provider.equalsIgnoreCase("TWITTER_WEBVIEW")){
                loginType = "7";
            }else if(provider.equalsIgnoreCase("FACEBOOK_WEBVIEW")){
                loginType = "5";
            }
        }

        // Canceled is the default result, so leaving by the toolbar or back leaves it in place;
        // only onSuccess replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        // Cookies are accepted and syncing is restarted before any page loads, so the provider's
        // session cookies persist during sign-in.
        CookieSyncManager.createInstance(instance);
        CookieSyncManager.getInstance().resetSync();
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        toolbar = findViewById(R.id.social_sign_in_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_loading);
        webView = (WebView) findViewById(R.id.wvSocial);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);

        webView.requestFocus(View.FOCUS_DOWN);

        // The bar tracks load progress; at 100 it fades out over 750 ms and is hidden with its
        // container, and any lower value shows the bar again, but the container stays gone once
        // hidden.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(750);
                    progressBar.startAnimation(fadeOut);
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.hybrid_progress_container).setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The OnSubscribe emits nothing itself; it only stores the subscriber so a later
        // authenticate Single can be subscribed to it.
        Single singlePayable = Single.create(new Single.OnSubscribe<Boolean>() {
            @Override
            public void call(SingleSubscriber<? super Boolean> singleSubscriber) {

                subscriber = singleSubscriber;
            }
        });

        // Subscribing here runs the OnSubscribe at once, which fills the subscriber field before
        // any URL handler can use it.
        singlePayable.subscribe(new SingleSubscriber() {
            @Override
            public void onSuccess(Object value) {
                // The success path expects showProgressDialog to have created the dialog, which
                // both handlers do before subscribing authenticate.
                progressDialog.dismiss();
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(ProviderConstants.ExtraTypes.IntentExtras.RESULT_CODE, Activity.RESULT_OK);
                resultIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void onError(Throwable error) {
                String errorMessage = getString(R.string.subscription_failed_msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SocialWebLoginActivity.this);
                alertDialog

                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.subscription_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                alertDialog.show();


            }
        });

        ActivityResultObserver observer = new ActivityResultObserver(this, 1);
        loginResult.observe(this, observer);

    }

    /**
     * Catches the sign-in callback page while the WebView navigates. For a path such as
     * /assets/modalClose.html?masterId=abc it shows the dialog, calls authenticate("abc",
     * provider) and returns true so the page is not loaded. The same page without a non-null
     * masterId goes straight to onError, which shows the failure alert. Any other URL, or one that
     * URL cannot parse, returns false and loads normally.
     */
    public final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                URL uri = new URL(url);
                if (uri.getPath().contains("assets/modalClose.html")) {
                    Uri data = Uri.parse(url);
                    HashMap<String, String> params = new HashMap();
                    Iterator iterator = data.getQueryParameterNames().iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (key != null && key.equals("masterId")) {
                            String value = data.getQueryParameter(key);
                            if (value != null) {
                                params.put(key, value);
                                String msg = getString(R.string.subscription_signing_in);
                                showProgressDialog(msg);
                                ((LATAPIManager) PaywallHelper.getInstance().getAPIManager())
                                        .authenticate(value, provider).subscribe(subscriber);

                                return true;
                            }
                        }
                    }
                    subscriber.onError(new Exception("Authentication Failed"));
                    return true;
                }
            } catch (MalformedURLException e) {
                return false;
            }
            return false;
        }


    };

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so getIntent below returns it, and the flag is
        // set before parsing so NavigationCallback will not post a result afterwards.
        setIntent(intent);
        newIntentReceived = true;
        Intent newIntent = getIntent();
        String action = newIntent.getAction();
        final Uri data = newIntent.getData();
        try {
            // Same masterId handling as the WebView client, except that a callback without
            // masterId reports no error; a null path or any other exception is caught and only
            // printed.
            if (data != null && data.getPath().contains("assets/modalClose.html")) {
                Log.d("navigationIssue", "apiRequestToDss Called");
                HashMap<String, String> params = new HashMap();
                Iterator iterator = data.getQueryParameterNames().iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Log.d("navigationIssue", "Loop called" + i);
                    i++;
                    if (key != null && key.equals("masterId")) {
                        String value = data.getQueryParameter(key);
                        if (value != null) {
                            params.put(key, value);

                            String msg = getString(R.string.subscription_signing_in);
                            showProgressDialog(msg);
                            ((LATAPIManager) PaywallHelper.getInstance().getAPIManager()).authenticate(value, provider).subscribe(subscriber);

                        }
                    }

                }
            }
        } catch (Exception e) {
            DriverManager.println(e.getMessage());
        }

    }

    /**
     * Keeps a single dialog: it is created once and shown only if not already showing, so repeated
     * sign-in attempts update nothing and stack nothing. Nothing is shown while the activity is
     * finishing, and the user may cancel the dialog.
     */
    public final void showProgressDialog(String message) {
        if (!instance.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(instance);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setTitle(getString(R.string.subscription_progress));
                progressDialog.setMessage(message);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }
    }

    /**
     * Watches Custom Tabs navigation events; on event 6 with no new intent received it posts 111
     * to loginResult for the observer.
     */
    public class NavigationCallback extends CustomTabsCallback {
        @Override
        public final void onNavigationEvent(int navigationEvent, Bundle extras) {
            if (navigationEvent == 6) {
                // check if coming back from custom tabs
                if (!newIntentReceived) {
                    loginResult.postValue(111);
                }
            }
        }
    }

}
