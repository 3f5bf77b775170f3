/*
 * Carries the display settings of a story's related links as Gson parses them. The nested enum
 * maps the feed's arrangement strings, and Size gives the text step.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Arrangement and text size of a story's related links. */
public class RelatedLinksInfo implements Serializable {
    /**
     * An arrangement string that matches none of the three SerializedName values leaves this null,
     * as does a missing one.
     */
    @SerializedName("arrangement")
    private Arrangement arrangement;
    @SerializedName("size")
    private Size size;

    public Arrangement getArrangement() {
        return arrangement;
    }

    public Size getSize() {
        return size;
    }

    /** One link per line, all on one line separated by bullets, or separated by pipes. */
    public enum Arrangement {
        @SerializedName("normal") NORMAL,
        @SerializedName("side-by-side") SIDE_BY_SIDE,
        @SerializedName("side-by-side-pipes") SIDE_BY_SIDE_PIPES
    }
}
