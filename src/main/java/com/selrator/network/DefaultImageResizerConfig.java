/*
 * Rewrites an image URL into a request to the image service named in the app config. getResizedUrl
 * checks that the URL's path ends in a known image extension. It then adds the original URL, the
 * size of the closest screen config and the service key as query parameters. ImageResizerProxy
 * calls it for each GET and keeps the original URL whenever it gets null.
 */
package com.selrator.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.selrator.config.ImageConfig;

import java.util.Locale;

/**
 * Decides how images are fetched: when the app config names an image service, image URLs are
 * asked of it at the size that fits this screen best (see AppConfig.getClosestScreenConfig);
 * without one, images are fetched as they are.
 */
public class DefaultImageResizerConfig {

    /**
     * Only the lowercased path is compared, so a query string or upper case doesn't matter.
     * Example: a path ending in .JPG followed by ?x=1 counts.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp"};

    private final Context context;

    public DefaultImageResizerConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The URL to fetch an image from, or null to fetch the URL as it is (not an image, no image
     * service, or already a service URL).
     */
    public String getResizedUrl(String url) {
        // The context must be the app (IMainApp) to reach the config; otherwise the URL is fetched
        // as it is.
        if (url == null || !isImageUrl(url) || !(context instanceof IMainApp)) {
            return null;
        }
        AppConfig appConfig = ((IMainApp) context).getConfigManager() != null
                ? ((IMainApp) context).getConfigManager().getAppConfig() : null;
        if (appConfig == null) {
            return null;
        }
        String serviceUrl = appConfig.getImageServiceUrl();
        // A URL that already starts with the service URL is not wrapped again, so a rewritten URL
        // passed back in stays as it is.
        if (TextUtils.isEmpty(serviceUrl) || url.startsWith(serviceUrl)) {
            return null;
        }
        ImageConfig size = appConfig.getClosestScreenConfig(context);
        // Example: service S and image U give S?url=U&w=W&h=H&key=K, with U percent-encoded by
        // appendQueryParameter.
        Uri.Builder builder = Uri.parse(serviceUrl).buildUpon().appendQueryParameter("url", url);
        // Without a screen config only the url parameter (and the key) is sent.
        if (size != null) {
            builder.appendQueryParameter("w", String.valueOf(size.getImgWidth()))
                    .appendQueryParameter("h", String.valueOf(size.getImgHeight()));
        }
        if (!TextUtils.isEmpty(appConfig.getImageServiceKey())) {
            builder.appendQueryParameter("key", appConfig.getImageServiceKey());
        }
        return builder.build().toString();
    }

    /**
     * Static, so it needs no context. A URL with no parsable path is never an image.
     */
    static boolean isImageUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.ROOT);
        for (String extension : IMAGE_EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
