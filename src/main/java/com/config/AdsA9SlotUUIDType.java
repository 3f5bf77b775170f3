/*
 * Slot places, matched by name against configured slot types, ignoring case.
 */
package com.config;

/**
 * Where an Amazon A9 ad slot is shown; slot ids are configured per place and size.
 */
public enum AdsA9SlotUUIDType {
    SECTION,
    ARTICLE,
    GALLERY
}
