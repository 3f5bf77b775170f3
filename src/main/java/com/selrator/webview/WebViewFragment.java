package com.selrator.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.paywall.PaywallHelper;
import com.main.paywall.database.model.User;
import com.main.paywall.util.ExtensionsKt;
import com.main.paywall.util.NavigaHelper;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.articles.ArticleUtils;
import com.selrator.config.AppConfig;
import com.evrerel.text.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Provides a simple way to show a web URL in a {@link WebView}.
 */
public class WebViewFragment extends Fragment {

    /**
     * Arguments key for the page URL read in onCreate; the creator must store the URL under it.
     */
    private static final String WEB_URL = "web_url_param";
    public TextView errorView;
    public WebView webView;
    /**
     * A weak reference, so the fragment does not keep the host activity alive.
     */
    public WeakReference listenerRef;
    public String webUrl;

    public interface WebViewEventsListener {
        void onWebViewReady(WebView webView);
        void onLoadStarted();
        void onLoadFinished();
    }

    @Override
    public final void onAttach(Context context) {
        // Both attach overloads set the same reference, so it does no harm when both run during
        // one attach.
        if(context instanceof WebViewEventsListener){
            listenerRef = new WeakReference((WebViewEventsListener)context);
        }
        super.onAttach(context);
    }

    @Override
    public final void onAttach(Activity activity) {
        if(activity instanceof WebViewEventsListener){
            listenerRef = new WeakReference((WebViewEventsListener)activity);
        }
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webUrl may be null when the argument is missing; the URL-building step in onViewCreated
        // is then skipped.
        webUrl = getArguments().getString(WEB_URL);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The article URL from the app config is the base for both the cookie domain and resolving
        // relative page URLs.
        IMainApp app = (IMainApp) requireActivity().getApplicationContext();
        AppConfig appConfig = (AppConfig) app.getConfigManager().getAppConfig();
        String articleUrl = appConfig.getArticles().getArticleUrl();
        String domain = ExtensionsKt.extractDomain(articleUrl);

        appConfig.isWordPress();

        User loggedInUser = PaywallHelper.getInstance().getLoggedInUser();
        // The entitlements value defaults to the config's, and is replaced by the logged-in user's
        // extra1 only when that is non-null.
        String extra1 = ArticleUtils.getDefaultEntitlements(appConfig);
        if (loggedInUser != null && loggedInUser.getExtra1() != null) {
            extra1 = loggedInUser.getExtra1();
        }

        PaywallHelper.getInstance().getAccessHelper().isPreminumUser();
        PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();

        super.onViewCreated(view, savedInstanceState);
        errorView = view.findViewById(R.id.error_view);
        Typeface typeface = TypefaceCache.getTypeface(requireContext(), getResources().getString(R.string.game_item_description_font));
        errorView.setTypeface(typeface);

        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Compatibility mode lets an HTTPS page load some HTTP content instead of blocking all of
        // it.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The host is notified before the cookie is set and the page is loaded, so it can adjust
        // the WebView first.
        if(listenerRef != null){
            ((WebViewEventsListener) listenerRef.get()).onWebViewReady(webView);
        }

        // The entitlements cookie is only set when the page is on the article host
        String localUrl = this.webUrl;
        Uri parseUri = Uri.parse(articleUrl).buildUpon().build();
        Uri baseUri = Uri.parse(localUrl).buildUpon().build();
        // A relative page URL has a null host, so this comparison is false and no cookie is set
        // for it. The leading dot on the domain makes the cookie apply to its subdomains as well.
        if (parseUri.getHost().equals(baseUri.getHost())) {
            String str = "mng-entitlements=" + extra1 + "; path=/";
            CookieManager.getInstance().setCookie("." + domain, str);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        String userAgent = webView.getSettings().getUserAgentString();

        // Without package info, the suffix keeps only the prefix and has no version.
        String versionName = "trb-wv-android-v";
        if(getContext() != null) {
            try {
                PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                versionName = "trb-wv-android-v" + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("WebView", "Unable to append versionName in UserAgent");
            }
        }

        if(webUrl != null) {
            Uri uri = Uri.parse(webUrl);
            if (uri.getHost() == null) {
                String mainUrl = NavigaHelper.getInstance().getAppConfig().getArticles().getArticleUrl();
                webUrl = Uri.parse(mainUrl).getScheme() + "://" + Uri.parse(mainUrl).getHost() + localUrl;
            }


            uri = Uri.parse(webUrl).buildUpon().build();
            Uri.Builder builder = uri.buildUpon();

            // The same version string goes into the query and, below, the user agent.
            builder.appendQueryParameter("webview", versionName);
            long times = 0L;
            AppConfig config2 = (AppConfig) ((IMainApp) getActivity().getApplicationContext()).getConfigManager().getAppConfig();
            int baseToken = config2.getWebviewToken().getWebviewSessionBaseToken();
            Calendar c = Calendar.getInstance();
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // Seconds since the epoch are rounded down to the hour, then multiplied by the
            // config's base token and the day of week (1 for Sunday to 7 for Saturday). Example:
            // 7265 s becomes 7200; with token 3 on a Tuesday (3) the result is 64800. The value
            // stays the same within one clock hour of a given day.
            times = System.currentTimeMillis() / 1000L;
            times -= times % 3600L;
            times = times * baseToken * dayOfWeek;
            builder.appendQueryParameter("mvtoken", Long.toString(times));
            webUrl = builder.build().toString();
        }

        // The version string is appended to the WebView's default user agent rather than replacing
        // it.
        userAgent += " " + versionName;
        webView.getSettings().setUserAgentString(userAgent);

        webView.loadUrl(webUrl);
    }

    public class CustomWebViewClient extends WebViewClient {

        /**
         * The listener is told before the default handling runs, for both finish and start.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            if(listenerRef != null){
                ((WebViewEventsListener) listenerRef.get()).onLoadFinished();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if(listenerRef != null){
                ((WebViewEventsListener) listenerRef.get()).onLoadStarted();
            }
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // Returning false lets the WebView load the URL itself; only the cases below return
            // true.
            boolean wasHandled = false;
            try {
                String url = request.getUrl().toString();
                Uri uri = Uri.parse(url);
                String urlString = uri.getHost();

                if (!TextUtils.isEmpty(urlString)) {
                    if (urlString.contains("native_post") || urlString.contains("profile")) {
                        if (url.startsWith("fb://")) {
                            wasHandled = true;
                        } else if (url.startsWith("intent://")) {
                            view.stopLoading();
                            url = Intent.parseUri(url, 1).getStringExtra("browser_fallback_url");
                            view.loadUrl(url);
                            wasHandled = true;
                        }
                    }
                }

            } catch (Exception e) {
                // Any parse failure is only logged, and the link then loads normally because
                // wasHandled is still false.
                Log.d("ShouldOverrideUrlLoadingError", e.toString());
            }

            return wasHandled;
        }
    }
}
