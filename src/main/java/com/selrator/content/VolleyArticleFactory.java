/*
 * Builds an ArticleRequest for a url after first rewriting the url from the app's article config.
 * A slug path, or a url on the configured article host, is routed through the article url as a
 * "slug" or "url" query parameter. When sandbox content is enabled in the preferences, the sandbox
 * url replaces the article url. A configured preview base url replaces both and keeps only the
 * url's path. The rewritten url and the original go into the request, together with response and
 * error listeners that share the caller's tracking flag and subscriber.
 */
package com.selrator.content;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorbeza.LatApp;
import com.dorbeza.content.LatArticleFactory;
import com.selrator.config.AppConfig;
import com.washingtonpost.android.volley.RequestQueue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

public abstract class VolleyArticleFactory implements ArticleFactory {

    public final RequestQueue requestQueue;

    public VolleyArticleFactory(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public ArticleRequest createArticleRequest(Subscriber subscriber, AtomicBoolean trackingVar, String url,
                                               boolean usePost, boolean isRichComposerStyle) {
        String finalUrl = url;

        Boolean isPreviewArticleUrlConfigAvailable = false;

        String previewUrl = "";

        // This cast only succeeds when the concrete subclass is a LatArticleFactory, and the
        // application context must be a LatApp. Otherwise the call throws ClassCastException.
        Context context = ((LatArticleFactory) VolleyArticleFactory.this).context;
        AppConfig appConfig = ((LatApp) context.getApplicationContext()).configManager.getAppConfig();

        // The preview path is chosen only when the preview url is both non-null and non-empty. An
        // empty string leaves isPreviewArticleUrlConfigAvailable false.
        String previewBaseUrl = appConfig.getArticles() == null ? null : appConfig.getArticles().getFusionArticleUrl();
        if (previewBaseUrl != null && !appConfig.getArticles().getFusionArticleUrl().isEmpty()) {
            previewUrl = appConfig.getArticles().getFusionArticleUrl();
            isPreviewArticleUrlConfigAvailable = true;
        }

        String baseArticleUrl = null;
        boolean articleUrlConfigured = true;
        try {
            // Throws NullPointerException when getArticles() is null. That case is caught below
            // and turns off all rewriting.
            baseArticleUrl = appConfig.getArticles().getArticleUrl();
        } catch (NullPointerException e) {
            // Without a configured article source the original url is requested as is
            articleUrlConfigured = false;
        }

        if (articleUrlConfigured) {
            // Compares hosts between the configured article url and the incoming url. A relative
            // url such as "slug/x" has a null host, so only the startsWith test can admit it.
            Uri.Builder customUriBuilder = Uri.parse(baseArticleUrl).buildUpon();
            Uri.Builder sourceUriBuilder = Uri.parse(url).buildUpon();

            // The url is rewritten only when it is a slug path or its host matches the configured
            // article host; any other host is requested unchanged.
            if (url.startsWith("slug/") || customUriBuilder.build().getHost().equals(sourceUriBuilder.build().getHost())) {

                // Sandbox content replaces the article source when enabled in the preferences
                String sandBoxUrl = context.getString(com.spreedinc.providers.talrotia.ladailynews.R.string.sandbox_content);
                if (!TextUtils.isEmpty(sandBoxUrl) &&
                        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(context.getResources().getString(com.spreedinc.providers.talrotia.ladailynews.R.string.pref_key_use_sandbox_content), false)) {
                    baseArticleUrl = sandBoxUrl;
                    customUriBuilder = Uri.parse(baseArticleUrl).buildUpon();
                }

                // The slug check comes first, so a slug path uses the query-parameter form even
                // when a preview url is configured.
                if (url.startsWith("slug/")) {

                    String slug = "";
                    try {
                        // For "slug/my-story" the split gives ["slug", "my-story"] and slug
                        // becomes "my-story". For "slug/" the split gives ["slug"], the index
                        // throws, and slug stays empty.
                        slug = url.split("/")[1];
                    } catch (Throwable t) {
                        // intentionally ignored
                    }

                    // Appends an encoded query parameter, for example base?slug=my-story. Any
                    // query already on the base url is kept.
                    customUriBuilder.appendQueryParameter("slug", slug);
                    finalUrl = customUriBuilder.build().toString();
                } else if (isPreviewArticleUrlConfigAvailable) {
                    // A configured preview base url replaces the article source; only the path of the url is kept
                    String pathname = url;
                    if (url.contains("https://")) {
                        try {
                            URL urlObj = new URL(url);
                            pathname = urlObj.getPath();
                        } catch (MalformedURLException ex) {
                            // Intentionally ignored
                        }
                    }

                    finalUrl = Uri.parse(previewUrl + pathname).buildUpon().build().toString();
                } else {
                    // The full original url travels as one encoded "url" query parameter on the
                    // article base url.
                    customUriBuilder.appendQueryParameter("url", url);
                    finalUrl = customUriBuilder.build().toString();
                }
            }
        }

        ArticleErrorListener errorListener = new ArticleErrorListener(trackingVar, subscriber);
        ArticleResponseListener responseListener = new ArticleResponseListener(trackingVar, subscriber);

        // Both urls are passed: finalUrl is what is fetched, and url is the original as the caller
        // gave it.
        ArticleRequest request = new ArticleRequest(responseListener, errorListener, finalUrl, url);

        return request;
    }
}
