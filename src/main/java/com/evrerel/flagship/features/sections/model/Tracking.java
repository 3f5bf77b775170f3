/*
 * Holds the four analytics strings Gson reads for a page. SectionsTracker.track logs them as page,
 * section, subsection and type, and keeps the whole object as lastTracked.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Analytics values of a page: what the section trackers report for it. */
public class Tracking implements Serializable {
    @SerializedName("page_name")
    private String pageName;
    @SerializedName("section")
    private String section;
    /**
     * Any of the four may be null when the feed omits it.
     */
    @SerializedName("subsection")
    private String subsection;
    @SerializedName("content_type")
    private String contentType;

    public String getPageName() {
        return pageName;
    }

    public String getSection() {
        return section;
    }

    public String getSubsection() {
        return subsection;
    }

    public String getContentType() {
        return contentType;
    }
}
