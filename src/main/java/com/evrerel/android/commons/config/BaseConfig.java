/*
 * One shared Gson instance turns config JSON into any BaseConfig subclass; ConfigManager calls it
 * for cached, bundled and downloaded text.
 */
package com.evrerel.android.commons.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of every JSON config the app reads (app config, site service configs, ...): a config is a
 * plain object that Gson fills from the config's JSON text.
 */
public class BaseConfig {

    /**
     * Gson instances are thread-safe, so one static instance serves both the caller's thread and
     * ConfigManager's download thread.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Parses the JSON text into a config of the given class.
     *
     * @return the config, or null for empty text
     * @throws com.google.gson.JsonParseException when the text is not a valid config
     */
    public static BaseConfig configFromJsonString(Context context, String json, Class<? extends BaseConfig> configClass) {
        // Blank or whitespace-only text gives null without calling Gson, and ConfigManager treats
        // null as having no config.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return GSON.fromJson(json, configClass);
    }
}
