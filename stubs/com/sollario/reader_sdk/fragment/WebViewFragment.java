// Stand-in for com.sollario.reader_sdk.fragment.WebViewFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.reader_sdk.R;
import com.sollario.utilities.NetworkUtils;

/** Shows the "url" argument in a web view; offline the offline view with a retry shows instead. */
public class WebViewFragment extends BaseFragment {
    public WebView mWebView;
    public View mOfflineView;
    public String mUrl;

    @Override
    public int getLayout() {
        return R.layout.ps_popup_webview;
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        mUrl = args.getString("url");
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        mWebView = rootView.findViewById(R.id.ps_popup_webview);
        mOfflineView = rootView.findViewById(R.id.ps_offline_view);
        mWebView.setWebViewClient(new WebViewClient());
        if (mOfflineView != null) mOfflineView.setOnClickListener(this::onRetryClicked);
        load();
    }

    private void load() {
        boolean online = mUrl != null && (!mUrl.startsWith("http") || NetworkUtils.isNetworkAvailable(getContext()));
        mWebView.setVisibility(online ? View.VISIBLE : View.INVISIBLE);
        if (mOfflineView != null) mOfflineView.setVisibility(online ? View.GONE : View.VISIBLE);
        if (online) mWebView.loadUrl(mUrl);
    }

    /** Tries the page again. */
    public void onRetryClicked(View view) {
        if (mWebView != null) load();
    }
}
