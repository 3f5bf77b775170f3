/*
 * Declaration order runs narrowest to widest, so ordinal comparisons follow screen width.
 */
package com.evrerel.flagship.features.sections.model;

/**
 * Size class of the device's screen, from narrowest to widest; section fronts pick their layout by
 * it (see AppConfig.getScreenSize).
 */
public enum ScreenSize {
    XSMALL,
    SMALL,
    MEDIUM,
    LARGE,
    XLARGE
}
