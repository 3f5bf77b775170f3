// Stand-in for com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.popup;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.listener.IPopupWebViewContentLoadListener;
import com.sollario.reader_sdk.component.listener.IPopupWebViewInteractionListener;
import com.sollario.reader_sdk.component.listener.IPopupWebViewLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.widget.PSWebView;
import com.sollario.utilities.NetworkUtils;

/**
 * Shows an article page in a web view. Arguments: "url", "arg_contentType", "popupContent" (the
 * article id); the page's HTML comes through the courier (passed with the bundle), else the url is
 * loaded. Offline, ps_offline_view is shown instead.
 */
public class PopupWebViewFragment extends BaseFragment {
    public PSWebView mWebView;
    public View mOfflineView;
    public String mUrl = "";
    public String mContentType;
    public String mArticleId;
    public String mHtml;
    public boolean mForceEnableCookies;
    public boolean mFirstLoad = true;
    public int mCurrentOrientation;
    /** The base URL relative links of the HTML resolve against. */
    public String rootUrl;
    public IPopupWebViewLoadListener mLoadListener;
    public IPopupWebViewContentLoadListener mContentLoadListener;
    public IPopupWebViewInteractionListener mInteractionListener;
    /** Told when zooming out of the page becomes possible (e.g. after a pinch). */
    public OnZoomOutCallback onZoomOutCallback;
    /** Query parameters added to links that leave the page. */
    public HashMap<String, String> externalQueryParam = new HashMap<>();

    /** Told whether the page can be zoomed out. */
    public interface OnZoomOutCallback {
        void zoomOutEnabled(boolean enabled);
    }

    @Override
    public int getLayout() {
        return R.layout.ps_popup_webview;
    }

    public PSWebView getWebView() { return mWebView; }
    public void setWebViewLoadListener(IPopupWebViewLoadListener listener) { mLoadListener = listener; }
    public void setWebViewContentLoadListener(IPopupWebViewContentLoadListener listener) { mContentLoadListener = listener; }
    public void setArticleInteractionListener(IPopupWebViewInteractionListener listener) { mInteractionListener = listener; }
    public IPopupWebViewLoadListener getWebViewLoadListener() { return mLoadListener; }
    public IPopupWebViewContentLoadListener getWebViewContentLoadListener() { return mContentLoadListener; }

    /** The HTML to show (e.g. the page's template once filled). */
    public void setCurrentContent(String html) {
        mHtml = html;
    }

    /** Loads the page again (as a first load). */
    public void reload() {
        resetFirstLoad();
        loadUrl();
    }

    /** Loads the page's content (its HTML or URL). */
    public void loadContent() {
        loadUrl();
    }

    /** The view the page shows in. */
    public View getContentView() {
        return getView();
    }

    /** Shows the offline view in place of the page. */
    public void showOfflineView() {
        showHideWebView(false);
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mUrl = args.getString("url", "");
        mContentType = args.getString("arg_contentType");
        mArticleId = args.getString("popupContent");
        Object html = ReaderManagerInstance.getInstance().getCourierManager().obtainObjectFromBundle(args);
        if (html instanceof String) mHtml = (String) html;
    }

    @Override
    public void setupViews(View root) {
        super.setupViews(root);
        mWebView = root.findViewById(R.id.ps_popup_webview);
        mOfflineView = root.findViewById(R.id.ps_offline_view);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        setupWebSettings();
        setupCookies();
        setupOfflineView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebSettings() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrl(view, request.getUrl());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished(view, url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                PopupWebViewFragment.this.onScaleChanged(view, oldScale, newScale);
            }
        });
        mWebView.setOnRecalculatedScrollCallback(this::onWebViewScroll);
    }

    /** Cookies are accepted only when forced. */
    protected void setupCookies() {
        CookieManager.getInstance().setAcceptCookie(mForceEnableCookies);
    }

    /** The offline view starts hidden. */
    protected void setupOfflineView() {
        if (mOfflineView != null) mOfflineView.setVisibility(View.GONE);
    }

    /** Shows the page's HTML (relative to rootUrl), or loads the url; offline the offline view shows. */
    public void loadUrl() {
        if (mWebView == null) return;
        if (!TextUtils.isEmpty(mHtml)) {
            mWebView.loadDataWithBaseURL(rootUrl, mHtml, "text/html", "utf-8", null);
            if (mContentLoadListener != null) mContentLoadListener.contentGenerated(rootUrl, mHtml);
        } else if (!TextUtils.isEmpty(mUrl) && (NetworkUtils.isNetworkAvailable(getContext()) || !mUrl.startsWith("http"))) {
            mWebView.loadUrl(mUrl);
        } else {
            showHideWebView(false);
            if (mLoadListener != null) mLoadListener.onRenderError(ContentException.Reason.NOT_CONNECTED, 0, null);
        }
    }

    /** Links leave the article for the system browser; the article itself loads here. */
    public boolean overrideUrl(WebView view, Uri url) {
        if (url == null || url.toString().equals(mUrl)) return false;
        if (mInteractionListener != null) mInteractionListener.clickableIntentTriggered(url.toString());
        return true;
    }

    public void pageStarted(WebView view, String url) {
        if (mLoadListener != null) mLoadListener.onLoadStarted();
    }

    public void pageFinished(WebView view, String url) {
        mFirstLoad = false;
        showHideWebView(true);
        if (mLoadListener != null) mLoadListener.onLoadFinished();
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {}

    public void onWebViewScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {}

    /** The next load counts as the first one again. */
    public void resetFirstLoad() {
        mFirstLoad = true;
    }

    /** Shows the web view (and hides the offline view), or the other way round. */
    public void showHideWebView(boolean show) {
        if (mWebView != null) mWebView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (mOfflineView != null) mOfflineView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) mWebView.onResume();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }
}
