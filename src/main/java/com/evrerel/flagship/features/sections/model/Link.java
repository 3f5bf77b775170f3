/*
 * A link target as Gson reads it, where the URL, last change and access level stay the feed's raw
 * strings, are null when absent and are not parsed here.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Where an item leads: URL, kind of content, last change and access level. */
public class Link implements Serializable {
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private LinkType type;
    @SerializedName("last_modified")
    private String lastModified;
    @SerializedName("access_level")
    private String accessLevel;

    public String getUrl() {
        return url;
    }

    /** The kind of content; NONE when the feed gives none. */
    public LinkType getType() {
        // Gson also reads an unknown type string as null, so an unknown type comes back as NONE in
        // the same way as an absent one.
        return type != null ? type : LinkType.NONE;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getAccessLevel() {
        return accessLevel;
    }
}
