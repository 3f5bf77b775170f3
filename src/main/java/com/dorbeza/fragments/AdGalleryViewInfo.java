/*
 * A value object holding a gallery's ad unit suffix and guid, reported as type 2 to code that
 * switches on AdViewInfo.getType().
 */
package com.dorbeza.fragments;

import com.evrerel.flagship.features.articles.AdViewInfo;

/** The ad page of a gallery: the gallery's ad unit suffix and guid, which its ad request carries. */
public class AdGalleryViewInfo implements AdViewInfo {
    public static final int TYPE_GALLERY = 2;

    public final String adUnitSuffix;
    public final String guid;

    public AdGalleryViewInfo(String adUnitSuffix, String guid) {
        // A null suffix becomes an empty string, so callers can append it without a check. guid
        // may stay null.
        this.adUnitSuffix = adUnitSuffix == null ? "" : adUnitSuffix;
        this.guid = guid;
    }

    @Override
    public int getType() {
        return TYPE_GALLERY;
    }
}
