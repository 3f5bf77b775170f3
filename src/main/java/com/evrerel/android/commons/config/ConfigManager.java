/*
 * A process-wide store of the app's configs, keyed by ConfigType. A model must be registered with
 * addConfig first: without one, initConfig throws and refreshConfig does nothing. initConfig loads
 * on the caller's thread and prefers the copy in the files directory over the bundled raw
 * resource. refreshConfig downloads on a single background thread, writes the raw text to that
 * same file, then swaps in the parsed config. getConfig returns null until one of them has stored
 * a config for the type. Every map access holds the instance lock, while file and network work
 * runs outside it.
 */
package com.evrerel.android.commons.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.android.commons.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Keeps the app's configs by type. Each config has a model: its class, the bundled raw resource
 * with its defaults, and the remote URL of its current version. {@link #initConfig} reads the last
 * downloaded copy (or the bundled one), {@link #refreshConfig} downloads the remote one in the
 * background and, when it parses, keeps it for this and later runs.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    /**
     * The timeout applies to connecting and to reading alike, so a stalled server fails a refresh
     * instead of holding the single download thread forever.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static ConfigManager instance;

    /**
     * Registered models; calling addConfig again for a type replaces its model.
     */
    private final Map<Constants.ConfigType, ConfigModel> models = new EnumMap<>(Constants.ConfigType.class);
    /**
     * Parsed configs; a type is absent until a load succeeds, and a failed load leaves the
     * previous value in place.
     */
    private final Map<Constants.ConfigType, BaseConfig> configs = new EnumMap<>(Constants.ConfigType.class);
    /**
     * One worker thread runs refreshes one after another in submit order, so two refreshes never
     * write a cache file at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * synchronized ensures only one instance is made, even when the first calls come at the same
     * time.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /** What a config is made of: its class, its bundled defaults and its remote URL (may be null). */
    public static class ConfigModel {
        public final Class<? extends BaseConfig> configClass;
        /**
         * The raw resource that initConfig reads when no cached copy parses.
         */
        public final int defaultResId;
        /**
         * When null or empty, refreshConfig does nothing and returns null.
         */
        public final String remoteUrl;

        public ConfigModel(Class<? extends BaseConfig> configClass, int defaultResId, String remoteUrl) {
            this.configClass = configClass;
            this.defaultResId = defaultResId;
            this.remoteUrl = remoteUrl;
        }
    }

    /**
     * Replacing a model makes a refresh already running for the old model drop its result, because
     * refreshConfig compares the model by identity before storing.
     */
    public synchronized void addConfig(Constants.ConfigType type, ConfigModel model) {
        models.put(type, model);
    }

    /**
     * Loads nothing itself: this stays null until initConfig or a refresh has stored a config of
     * this type.
     */
    public synchronized BaseConfig getConfig(Constants.ConfigType type) {
        return configs.get(type);
    }

    /**
     * Loads the config of the given type: the copy downloaded last time if it parses, else the
     * bundled defaults.
     */
    public void initConfig(Context context, Constants.ConfigType type) {
        ConfigModel model;
        // The lock is held only to read the model; files are read and parsed without it, so
        // getConfig callers are not blocked by I/O.
        synchronized (this) {
            model = models.get(type);
        }
        if (model == null) {
            // Calling initConfig before addConfig for that type fails here with an unchecked
            // exception.
            throw new IllegalStateException("No config model for " + type);
        }
        BaseConfig config = null;
        File cached = cacheFile(context, type);
        // A cached file that cannot be read or parsed is deleted, so later starts do not retry it;
        // blank cached text parses to null without an exception, so it falls through to the
        // bundled copy but is not deleted.
        if (cached.exists()) {
            try (InputStream in = new FileInputStream(cached)) {
                config = BaseConfig.configFromJsonString(context, Utils.streamToString(in), model.configClass);
            } catch (Exception e) {
                Log.w(TAG, "Dropping unreadable cached " + type, e);
                cached.delete();
            }
        }
        if (config == null) {
            // The bundled defaults are the fallback; if they fail too, the error is logged and
            // nothing is stored, so getConfig keeps its earlier value, or null.
            try (InputStream in = context.getResources().openRawResource(model.defaultResId)) {
                config = BaseConfig.configFromJsonString(context, Utils.streamToString(in), model.configClass);
            } catch (Exception e) {
                Log.e(TAG, "Can not read bundled " + type, e);
            }
        }
        synchronized (this) {
            if (config != null) {
                configs.put(type, config);
            }
        }
    }

    /**
     * Downloads the config from its remote URL in the background. A config that parses replaces the
     * current one and is kept for the next start; a failed download keeps the current one.
     *
     * @return the pending download, or null when the config has no remote URL
     */
    public Future<?> refreshConfig(Context context, Constants.ConfigType type) {
        final ConfigModel model;
        synchronized (this) {
            model = models.get(type);
        }
        // With no model or no remote URL the result is null rather than a Future, so callers must
        // check for null before waiting on it.
        if (model == null || TextUtils.isEmpty(model.remoteUrl)) {
            return null;
        }
        // The task holds the application context, not the caller's, so a long download keeps no
        // screen alive; the fallback covers a null getApplicationContext.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return executor.submit(() -> {
            try {
                // A failed connection, a status other than 200 or a timeout throws here, before
                // anything is written, so the current config and the cache file stay as they were.
                String json = download(model.remoteUrl);
                BaseConfig config = BaseConfig.configFromJsonString(appContext, json, model.configClass);
                // Blank downloaded text parses to null and is ignored, so an empty response never
                // clears a working config.
                if (config == null) {
                    return;
                }
                // The text is cached only after it has parsed, so the next initConfig reads a copy
                // that parsed once; FileOutputStream truncates the old file before writing.
                try (OutputStream out = new FileOutputStream(cacheFile(appContext, type))) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // Takes the same lock as the synchronized methods, so getConfig never sees the map
                // halfway through an update.
                synchronized (ConfigManager.this) {
                    // a model replaced meanwhile (other URL) wins over this download
                    if (models.get(type) == model) {
                        configs.put(type, config);
                    }
                }
            } catch (Exception e) {
                // Exceptions stop here, so the returned Future completes normally even when the
                // refresh failed; callers cannot tell the outcome from it.
                Log.w(TAG, "Can not refresh " + type + " from " + model.remoteUrl + ": " + e);
            }
        });
    }

    private static String download(String url) throws Exception {
        // The cast holds only for http and https URLs; any other scheme throws a
        // ClassCastException, which the catch in refreshConfig logs.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Only 200 is accepted: a 204 or any other code becomes an IOException carrying the
            // status, such as "HTTP 404".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return Utils.streamToString(in);
            }
        } finally {
            // The finally block disconnects whether the body was read or an exception was thrown.
            connection.disconnect();
        }
    }

    private static File cacheFile(Context context, Constants.ConfigType type) {
        // Each type gets one file in the app's private files directory: SECTIONS_BAR_CONFIG maps
        // to config_sections_bar_config.json. Locale.ROOT keeps the lowercase name the same under
        // locales such as Turkish, where "I" lowercases differently.
        return new File(context.getFilesDir(), "config_" + type.name().toLowerCase(java.util.Locale.ROOT) + ".json");
    }
}
