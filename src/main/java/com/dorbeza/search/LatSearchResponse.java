/*
 * Gson fills this from the search JSON by the @SerializedName keys: "data" goes into the page's
 * SearchResultItem list and "metadata"."total" into Metadata.total.
 */
package com.dorbeza.search;

import com.evrerel.flagship.content.search.SearchResultItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The search API's answer: the results of the page and, in metadata, the total number of results. */
public class LatSearchResponse {
    @SerializedName("metadata")
    public Metadata metadata;
    @SerializedName("data")
    public List<SearchResultItem> data;

    /** Facts about the whole result set. */
    public static class Metadata {
        /**
         * Stays 0 when "total" is absent; without "metadata", the whole Metadata field is null
         * instead.
         */
        @SerializedName("total")
        public int total;
    }
}
