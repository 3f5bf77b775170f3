/*
 * Holds the settings screen's consent flag and link strings, all parsed from the config JSON and
 * read through plain getters. A missing key leaves its link null and the flag false.
 */
package com.config;

/**
 * Consent and help part of the app config, for the settings screen: whether the privacy consent
 * is shown, and the "Do not sell" page, account, FAQ and contact links.
 */
public class SettingsConfig {
    /**
     * False when the key is absent, so consent stays off by default.
     */
    private boolean consentEnabled;
    private String doNotSellTitle;
    private String doNotSellUrl;
    private String contactUsUrl;
    private String resetPasswordUrl;
    private String linkAccountUrl;
    private String faqUrl;
    private String loginFaqUrl;
    /**
     * Returned exactly as configured. Any query it carries must already be in place, since the app
     * appends "&body=" rather than starting a new query.
     */
    private String loginHelpEmailUri;

    public boolean isConsentEnabled() {
        return consentEnabled;
    }

    public String getDoNotSellTitle() {
        return doNotSellTitle;
    }

    public String getDoNotSellUrl() {
        return doNotSellUrl;
    }

    public String getContactUsUrl() {
        return contactUsUrl;
    }

    public String getResetPasswordUrl() {
        return resetPasswordUrl;
    }

    public String getLinkAccountUrl() {
        return linkAccountUrl;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public String getLoginFaqUrl() {
        return loginFaqUrl;
    }

    /** A mailto: URI with subject, to which the app adds "&body=". */
    public String getLoginHelpEmailUri() {
        return loginHelpEmailUri;
    }
}
