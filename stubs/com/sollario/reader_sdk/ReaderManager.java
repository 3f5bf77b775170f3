// Stand-in for com.sollario.reader_sdk.ReaderManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity;
import com.sollario.reader_sdk.component.action.IActionManager;
import com.sollario.reader_sdk.component.action.PSActionManager;
import com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays;
import com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager;
import com.sollario.reader_sdk.component.config.PSClassManager;
import com.sollario.reader_sdk.component.config.PSConfigManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.courier.PSCourierManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.downloads2.PSDownloadsManager;
import com.sollario.reader_sdk.component.downloads2.PSEndpointManager;
import com.sollario.reader_sdk.component.downloads2.PSPathManager;
import com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.embedding.PSEmbeddingManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.PSImageManager;
import com.sollario.reader_sdk.component.listener.Listeners;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.listener.ReaderReadyListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderDataObject;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.PSParserManager;
import com.sollario.reader_sdk.component.preferences.PSPreferenceManager;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.security.PSSecurityManager;
import com.sollario.reader_sdk.component.sharing.PSSharingManager;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.component.styling.PSStylingManager;
import com.sollario.reader_sdk.component.tracking.PSTrackingManager;
import com.sollario.reader_sdk.fragment.reader.PSReader;
import com.sollario.reader_sdk.util.Consts;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader engine: it owns the managers, keeps the reader's settings, tracks the activity in
 * front, the open reader and the current edition, and opens editions in the reader. Subclasses
 * may replace managers in their constructor.
 */
public class ReaderManager implements IReaderManager {
    private static final String TAG = "PS_ReaderManager";
    /** User preference: download editions only over Wi-Fi. */
    public static final String KEY_DOWNLOAD_ON_WIFI_ONLY = "downloadOnWifiOnly";
    /** Internal preference: the folder or URL the content comes from (see getContentRoot). */
    public static final String KEY_CONTENT_ROOT = "contentRoot";

    /** Told once the reader manager is ready (or could not start). */
    public interface StartupListener {
        void onStartupComplete(boolean ready);
    }

    public final Application application;
    public IActionManager actionManager;
    public IContentManager contentManager;
    public PSEditionManager editionManager;
    public IImageManager imageManager;
    public IEndpointManager endpointManager;
    public IStylingManager stylingManager;
    public PSSecurityManager securityManager;
    public PSPathManager pathManager;
    public PSBookmarkManager bookmarkManager;
    public PSSharingManager sharingManager;
    public PSAutoCleanerAfterDays autoCleaner;
    public PSClassManager classManager;
    public PSConfigManager configManager;
    public PSCacheManager cacheManager;
    public PSParserManager parserManager;
    public PSPreferenceManager preferenceManager;
    public PSEmbeddingManager embeddingManager;
    public PSDownloadsManager downloadsManager;
    public PSCourierManager courierManager;
    public PSTrackingManager trackingManager;

    public boolean useSingleReaderInstance = true;
    /** Told when the reader the host opens has loaded; the host clears it when its reader goes. */
    public ReaderLoadListener sReaderLoadListener;
    private volatile boolean initialized;
    private Activity activity;
    private PSReader reader;
    private ReaderEdition currentEdition;
    private final Map<String, String> publicationNames = new HashMap<>();

    public ReaderManager(Application application) {
        this.application = application;
        ReaderPreferences.init(application);
        configManager = new PSConfigManager();
        actionManager = new PSActionManager(this);
        pathManager = new PSPathManager(application);
        cacheManager = new PSCacheManager(pathManager);
        parserManager = new PSParserManager();
        contentManager = new PSContentManager(this);
        editionManager = new PSEditionManager(this);
        imageManager = new PSImageManager(this);
        endpointManager = new PSEndpointManager(this);
        stylingManager = new PSStylingManager(this);
        securityManager = new PSSecurityManager(this);
        bookmarkManager = new PSBookmarkManager(this);
        sharingManager = new PSSharingManager(application);
        autoCleaner = new PSAutoCleanerAfterDays(this);
        classManager = new PSClassManager();
        preferenceManager = new PSPreferenceManager();
        embeddingManager = new PSEmbeddingManager();
        downloadsManager = new PSDownloadsManager(this);
        courierManager = new PSCourierManager();
        if (application != null) application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /** Logs an engine error. */
    public static void reportError(ContentException exception) {
        if (exception == null) return;
        Throwable cause = exception.getInternalException();
        Log.e(TAG, exception.getReason() + " in " + exception.getSource(), cause != null ? cause : exception);
    }

    /** Restarts the app at its launcher activity in a new task. */
    public static void restartApp(Activity activity) {
        if (activity == null) return;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /** Applies the theme mode to the app's night mode, saves it and reports success. */
    public static void applyThemeMode(Consts.ThemeMode mode, Listeners.SimpleResult result) {
        boolean applied = mode != null;
        if (applied) {
            AppCompatDelegate.setDefaultNightMode(mode.nightMode);
            ReaderPreferences.getUserPrefs().edit().putString(Consts.ThemeMode.KEY, mode.name()).apply();
        }
        if (result != null) result.onResult(applied);
    }

    /** Tells the listener whether the reader manager is ready. */
    public static void deliverResult(ReaderManager readerManager, Listeners.SimpleResult result) {
        if (result != null) result.onResult(readerManager != null && readerManager.isInitialized());
    }

    /** Takes the engine config JSON (may be empty), marks the manager ready and tells the listener. */
    public static void performStartup(ReaderManager readerManager, String json, StartupListener listener) {
        boolean ready = false;
        try {
            if (!TextUtils.isEmpty(json)) readerManager.getConfigManager().loadConfig(json);
            readerManager.initialized = true;
            ready = true;
        } catch (Throwable t) {
            reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        if (listener != null) listener.onStartupComplete(ready);
    }

    /** Starts the manager: its config comes from config.json in the content folder, when there is one. */
    void start(String apiKey, StartupListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        ((PSContentManager) contentManager).readText("config.json", (json, error) ->
                main.post(() -> performStartup(this, json, listener)));
    }

    /**
     * The folder or URL the e-newspaper content comes from: the internal preference "contentRoot",
     * else the string resource ps_reader_contentRoot. A relative folder is taken under the app's
     * files folder.
     */
    public String getContentRoot() {
        String root = ReaderPreferences.getInternalPrefs().getString(KEY_CONTENT_ROOT, null);
        if (TextUtils.isEmpty(root)) root = application.getString(R.string.ps_reader_contentRoot);
        return root;
    }

    @Override
    public Application getApplicationContext() { return application; }
    public Activity getActivity() { return activity; }
    public boolean isInitialized() { return initialized; }
    public boolean getUseSingleReaderInstance() { return useSingleReaderInstance; }

    @Override
    public IActionManager getActionManager() { return actionManager; }
    @Override
    public IContentManager getContentManager() { return contentManager; }
    @Override
    public PSEditionManager getEditionManager() { return editionManager; }
    @Override
    public IImageManager getImageManager() { return imageManager; }
    @Override
    public IEndpointManager getEndpointManager() { return endpointManager; }
    @Override
    public IStylingManager getStylingManager() { return stylingManager; }
    @Override
    public PSSecurityManager getSecurityManager() { return securityManager; }
    @Override
    public PSPathManager getPathManager() { return pathManager; }
    @Override
    public PSBookmarkManager getBookmarkManager() { return bookmarkManager; }
    @Override
    public PSSharingManager getSharingManager() { return sharingManager; }
    @Override
    public PSAutoCleanerAfterDays getAutoCleaner() { return autoCleaner; }
    @Override
    public PSClassManager getClassManager() { return classManager; }
    @Override
    public PSConfigManager getConfigManager() { return configManager; }
    @Override
    public PSCacheManager getCacheManager() { return cacheManager; }
    @Override
    public PSParserManager getParserManager() { return parserManager; }
    @Override
    public PSPreferenceManager getPreferenceManager() { return preferenceManager; }
    @Override
    public PSEmbeddingManager getEmbeddingManager() { return embeddingManager; }
    public PSDownloadsManager getDownloadsManager() { return downloadsManager; }
    public PSDownloadsManager getDownloadManager() { return downloadsManager; }
    @Override
    public PSCourierManager getCourierManager() { return courierManager; }
    @Override
    public PSTrackingManager getTrackingManager() { return trackingManager; }
    public void setTrackingManager(PSTrackingManager trackingManager) { this.trackingManager = trackingManager; }

    public boolean isDownloadOnWifiOnly() {
        return ReaderPreferences.getUserPrefs().getBoolean(KEY_DOWNLOAD_ON_WIFI_ONLY, false);
    }

    public void setDownloadOnWifiOnly(boolean wifiOnly) {
        ReaderPreferences.getUserPrefs().edit().putBoolean(KEY_DOWNLOAD_ON_WIFI_ONLY, wifiOnly).apply();
    }

    /** True when the app runs in night mode. */
    @Override
    public boolean isDarkMode() {
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) return true;
        if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) return false;
        int uiMode = application.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The reader now showing an edition, or null. */
    public PSReader getReader() { return reader; }
    public void setReader(PSReader reader) { this.reader = reader; }
    public ReaderEdition getCurrentEdition() { return currentEdition; }
    public void setCurrentEdition(ReaderEdition edition) {
        currentEdition = edition;
        if (edition != null) mapPubGuidToPubName(edition.getPublicationId(), edition.getPublicationName());
    }

    public void mapPubGuidToPubName(String pubGuid, String pubName) {
        if (pubGuid != null && pubName != null) publicationNames.put(pubGuid.toLowerCase(), pubName);
    }

    /** The publication's name as last mapped, or null. */
    public String getPublicationNameFromGuid(String pubGuid) {
        return pubGuid == null ? null : publicationNames.get(pubGuid.toLowerCase());
    }

    /** Looks the edition up by guid, then opens it as loadReader(Context, ReaderEdition, ...) does. */
    public void loadReader(Context context, String editionGuid, ContentOptions options, ReaderLoadListener listener) {
        if (TextUtils.isEmpty(editionGuid)) {
            failed(listener, new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        contentManager.getEdition(editionGuid, options, new IContentManager.IContentListener<ReaderEdition>() {
            @Override
            public void deliverContent(ReaderEdition edition) {
                loadReader(context, edition, options, listener);
            }

            @Override
            public void failed(ContentException e) {
                ReaderManager.this.failed(listener, e);
            }
        });
    }

    /**
     * Opens the edition: it becomes the current edition and the reader activity (the options' activity
     * class, else ReaderContainerActivity) starts with the edition guid, page and fragment class as
     * extras. The listener then gets the intent.
     */
    public void loadReader(Context context, ReaderEdition edition, ContentOptions options, ReaderLoadListener listener) {
        if (context == null || edition == null) {
            failed(listener, new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        ContentOptions opts = options != null ? options : new ContentOptions();
        setCurrentEdition(edition);
        Class<?> activityClass = opts.activityClass != null ? opts.activityClass : ReaderContainerActivity.class;
        Intent intent = new Intent(context, activityClass);
        Bundle extras = new Bundle();
        extras.putString(ContentOptions.ARG_EDITION_ID, edition.getEditionGuid());
        extras.putString(ContentOptions.ARG_PUBLICATION_ID, edition.getPublicationId());
        opts.writeTo(extras);
        intent.putExtras(extras);
        courierManager.passObjectViaIntent(intent, edition, edition.getEditionGuid());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (listener != null) {
            listener.onLoaded(intent);
            if (listener instanceof ReaderReadyListener) {
                ReaderDataObject data = new ReaderDataObject();
                data.edition = edition;
                data.pages.addAll(edition.getPages());
                ((ReaderReadyListener) listener).onReady(data);
            }
        }
    }

    private void failed(ReaderLoadListener listener, ContentException e) {
        reportError(e);
        if (listener == null) return;
        listener.onFailed(e);
    }

    /** Keeps the activity in front. */
    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity a, Bundle b) { activity = a; }
        @Override public void onActivityStarted(Activity a) { activity = a; }
        @Override public void onActivityResumed(Activity a) { activity = a; }
        @Override public void onActivityPaused(Activity a) {}
        @Override public void onActivityStopped(Activity a) {}
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        @Override public void onActivityDestroyed(Activity a) { if (activity == a) activity = null; }
    }
}
