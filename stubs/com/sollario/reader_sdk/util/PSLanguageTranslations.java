// Stand-in for com.sollario.reader_sdk.util.PSLanguageTranslations of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.util;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;

import java.util.Collections;
import java.util.Map;

/** The reader's texts from the config's "translations"; a missing text is null (callers fall back to resources). */
public final class PSLanguageTranslations {
    public final String noInternet;
    public final String dpsDescriptionBookmark;
    public final String dpsDescriptionRemoveBookmark;
    public final String tapToOpenEmbed;
    public final String todaysSupplements;

    private PSLanguageTranslations(Map<String, String> texts) {
        noInternet = texts.get("noInternet");
        dpsDescriptionBookmark = texts.get("dpsDescriptionBookmark");
        dpsDescriptionRemoveBookmark = texts.get("dpsDescriptionRemoveBookmark");
        tapToOpenEmbed = texts.get("tapToOpenEmbed");
        todaysSupplements = texts.get("todaysSupplements");
    }

    private static Map<String, String> texts() {
        ReaderManager manager = ReaderManagerInstance.getInstance();
        Map<String, String> texts = manager != null ? manager.getConfigManager().getConfig().translations : null;
        return texts != null ? texts : Collections.emptyMap();
    }

    /** The texts of the current config, or null before the reader manager exists. */
    public static PSLanguageTranslations getInstance() {
        return ReaderManagerInstance.getInstance() != null ? new PSLanguageTranslations(texts()) : null;
    }

    /** The text for the key, or the key itself. */
    public static String getTranslation(String key) {
        return getTranslation(key, key);
    }

    public static String getTranslation(String key, String fallback) {
        String text = key != null ? texts().get(key) : null;
        return text != null ? text : fallback;
    }
}
