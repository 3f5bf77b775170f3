package com.evrerel.flagship.features.sections

/** The application's ad switches for section fronts and articles. */
interface SectionApplication {
    fun isAdsDisabled(): Boolean

    fun isAdInjectionEnabled(): Boolean
}
