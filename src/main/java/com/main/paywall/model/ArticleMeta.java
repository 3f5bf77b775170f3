package com.main.paywall.model;

import java.util.Locale;

/**
 * What the paywall needs to know of an article: its content id and its metering code ("free",
 * "metered" or "paidOnly").
 */
public class ArticleMeta {
    public static final String FREE = "free";
    public static final String METERED = "metered";
    public static final String PAID_ONLY = "paidOnly";

    private final String contentId;
    private final String meteringCode;

    public ArticleMeta(String contentId, String meteringCode) {
        this.contentId = contentId;
        this.meteringCode = meteringCode;
    }

    public String getContentId() {
        return contentId;
    }

    public String getMeteringCode() {
        return meteringCode;
    }

    /**
     * The metering code the paywall applies for a code as articles carry it: "free" and
     * "paidOnly" (any case, also "premium"/"subscriber") stand; anything else, missing included, is
     * metered.
     */
    public static String getMeteringCode(String code) {
        if (code == null) {
            return METERED;
        }
        switch (code.trim().toLowerCase(Locale.ROOT)) {
            case "free":
                return FREE;
            case "paidonly":
            case "premium":
            case "subscriber":
                return PAID_ONLY;
            default:
                return METERED;
        }
    }
}
