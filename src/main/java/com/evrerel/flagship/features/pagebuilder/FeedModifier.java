/*
 * Holds only the LayoutType enum, which Gson reads from the feed's "primary" and "secondary"
 * strings through the SerializedName values. The private constructor keeps the holder from being
 * made.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.google.gson.annotations.SerializedName;

/** Layout changes the feed applies to a story. */
public final class FeedModifier {
    private FeedModifier() {
    }

    /** A primary story stacks media, headline and byline; a secondary one floats its media. */
    public enum LayoutType {
        @SerializedName("primary") PRIMARY,
        @SerializedName("secondary") SECONDARY
    }
}
