/*
 * Records when content was last downloaded, at the end of the shared offline sync. On a successful
 * sync it writes the current time in milliseconds to the GlobalAppSettings preferences under the
 * public key, so screens can read it with the same file and key.
 */
package com.dorbeza.content;

import android.content.Context;

import com.selrator.cache.DbCacheManager;
import com.selrator.content.ArticleFactory;
import com.selrator.content.ContentManager;
import com.selrator.content.MenuFactory;
import com.selrator.content.SettingsBasedContentManagerEnvironment;
import com.selrator.content.VolleyPageFactory;
import com.selrator.sync.SyncSettings;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

/**
 * This app's content manager: after a successful offline sync it keeps the time of the download
 * ("LAST_DOWNLOADED_TIME" in "GlobalAppSettings"), which the settings screens show.
 */
public class LatContentManager extends ContentManager {

    public static final String KEY_LAST_DOWNLOADED_TIME = "LAST_DOWNLOADED_TIME";

    public LatContentManager(Context context, DbCacheManager cacheManager, VolleyPageFactory pageFactory,
                             ArticleFactory articleFactory, MenuFactory menuFactory,
                             SettingsBasedContentManagerEnvironment environment, AnimatedImageLoader imageLoader,
                             SyncSettings syncSettings) {
        super(context, cacheManager, pageFactory, articleFactory, menuFactory, environment, imageLoader, syncSettings);
    }

    @Override
    protected void onSyncFinished(boolean ok) {
        // A failed sync writes nothing, so the previous successful time stays.
        if (ok) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            context.getSharedPreferences("GlobalAppSettings", Context.MODE_PRIVATE).edit()
                    .putLong(KEY_LAST_DOWNLOADED_TIME, System.currentTimeMillis()).apply();
        }
    }
}
