/*
 * PageBuilderJson chooses this class for feature items of type "live-image". It adds screenshot
 * data and a link text to the inherited story fields, and both are null when the feed leaves them
 * out.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** A live-image item (e.g. election maps): screenshots that refresh, and a "full results" link text. */
public class LiveImageFeatureItem extends FeatureItem {
    @SerializedName("screenshot_info")
    private ScreenShotInfo screenShotInfo;
    @SerializedName("link_text")
    private String linkText;

    public ScreenShotInfo getScreenShotInfo() {
        return screenShotInfo;
    }

    public String getLinkText() {
        return linkText;
    }
}
