/*
 * Holds the three byline strings Gson reads from a story's by_line, section and timestamp keys.
 * The timestamp stays an unparsed string, and any getter may return null.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The byline of a story: author line, section name and timestamp. */
public class Signature implements Serializable {
    @SerializedName("by_line")
    private String byLine;
    @SerializedName("section")
    private String section;
    @SerializedName("timestamp")
    private String timestamp;

    public String getByLine() {
        return byLine;
    }

    public String getSection() {
        return section;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
