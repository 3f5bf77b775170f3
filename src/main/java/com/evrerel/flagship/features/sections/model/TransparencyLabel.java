/*
 * Carries a content label's two text lines, an optional link and its alignment, as Gson parses
 * them.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A label that tells what kind of content an item is (e.g. "Opinion"), shown instead of the cell label. */
public class TransparencyLabel implements Serializable {
    @SerializedName("primary_text")
    private String primaryText;
    @SerializedName("secondary_text")
    private String secondaryText;
    @SerializedName("link")
    private Link link;
    @SerializedName("alignment")
    private Alignment alignment;

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public Link getLink() {
        return link;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    /**
     * Alignment is the only field with a setter. Calling it overrides the parsed value, which
     * changes what later getAlignment calls on this object return.
     */
    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }
}
