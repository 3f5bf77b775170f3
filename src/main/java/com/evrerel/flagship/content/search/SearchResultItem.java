/*
 * Gson fills the four fields from the JSON keys named in the annotations, and a key absent from
 * the JSON leaves its field null; the getters only read.
 */
package com.evrerel.flagship.content.search;

import com.google.gson.annotations.SerializedName;

/**
 * One search result: an article (its URL, headline and thumbnail), or a section label or section
 * link when contentType is "LIST_ITEM_TYPE_INDEX" or "LIST_ITEM_TYPE_SECTION".
 */
public class SearchResultItem {
    /**
     * The serialized names follow the API's snake_case keys, for example thumb_url for thumbUrl.
     */
    @SerializedName("url")
    private String url;
    @SerializedName("headline")
    private String headline;
    @SerializedName("thumb_url")
    private String thumbUrl;
    @SerializedName("content_type")
    private String contentType;

    public String getUrl() {
        return url;
    }

    public String getHeadline() {
        return headline;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getContentType() {
        return contentType;
    }
}
