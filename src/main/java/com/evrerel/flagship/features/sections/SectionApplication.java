package com.evrerel.flagship.features.sections;

import com.selrator.IMainApp;

/** An app whose section fronts and articles may carry ads. */
public interface SectionApplication {

    /** Whether ads are off for the whole app: its config turns them off. */
    default boolean isAdsDisabled() {
        if (this instanceof IMainApp) {
            com.evrerel.adsinf.AdsConfig ads = ((IMainApp) this).getConfigManager().getAppConfig().getAds();
            return ads == null || !ads.getEnabled();
        }
        return true;
    }

    /** Whether ads may be placed between an article's paragraphs. */
    default boolean isAdInjectionEnabled() {
        return !isAdsDisabled();
    }
}
