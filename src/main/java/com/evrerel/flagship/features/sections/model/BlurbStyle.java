/*
 * Gson maps "normal" and "like-article-body" to these constants, and any other string reads as
 * null.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

/** Font of blurbs: the blurb style, or the look of article body text. */
public enum BlurbStyle {
    @SerializedName("normal") NORMAL,
    @SerializedName("like-article-body") LIKE_ARTICLE_BODY
}
