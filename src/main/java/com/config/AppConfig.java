/*
 * Extends the shared app config with this app's own sections. Each section is parsed from the
 * config JSON into a field that has no setter. Two fields take their JSON keys from annotations,
 * adsA9 and consentConfig, and the rest use their field names. An absent section stays null, so
 * every getter here can return null and callers need to check before use. Plain strings such as
 * baseUrl and searchKey are returned exactly as parsed.
 */
package com.config;

import com.google.gson.annotations.SerializedName;

/**
 * This app's config: the flagship config ({@link com.selrator.config.AppConfig}) with what this
 * app adds (site base URL, Amazon A9 and Teads ads, sponsored sections, What's New, account and
 * consent settings). It is read from res/raw/config.json and refreshed from the config URL.
 */
public class AppConfig extends com.selrator.config.AppConfig {
    private String baseUrl;
    private String whatsNewUrl;
    private String searchKey;
    private WhatsNewConfig whatsNewConfig;
    private AccountConfig accountConfig;
    @SerializedName("adsA9")
    private AdsA9Config adsA9Config;
    private TeadsAds teadsAds;
    private SponsoredByConfig sponsoredByConfig;
    @SerializedName("consentConfig")
    private SettingsConfig consentConfigDataObject;

    /** The key of the article search API (with the config's searchId). */
    public String getSearchKey() {
        return searchKey;
    }

    /** The site's home URL. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The article shown by the What's New dialog. */
    public String getWhatsNewUrl() {
        return whatsNewUrl;
    }

    public WhatsNewConfig getWhatsNewConfig() {
        return whatsNewConfig;
    }

    public AccountConfig getAccountConfig() {
        return accountConfig;
    }

    /** Amazon A9 ads; null when the app runs none. */
    public AdsA9Config getAdsA9Config() {
        return adsA9Config;
    }

    /** Same as {@link #getAdsA9Config()}. */
    public AdsA9Config getA9Config() {
        return adsA9Config;
    }

    /** Same as {@link #getAdsA9Config()}. */
    public AdsA9Config getA9Ads() {
        return adsA9Config;
    }

    public TeadsAds getTeadsAds() {
        return teadsAds;
    }

    public SponsoredByConfig getSponsoredByConfig() {
        return sponsoredByConfig;
    }

    /** Consent, account and help links of the settings screen. */
    public SettingsConfig getConsentConfigDataObject() {
        return consentConfigDataObject;
    }
}
