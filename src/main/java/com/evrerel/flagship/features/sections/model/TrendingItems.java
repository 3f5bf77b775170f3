/*
 * Wraps the list of trending stories, either parsed from the items key or passed in by code.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The trending stories a page (or the trending feed) offers for the trending bar. */
public class TrendingItems implements Serializable {
    @SerializedName("items")
    private List<TrendingStories> trendingItems;

    public TrendingItems() {
    }

    public TrendingItems(List<TrendingStories> trendingItems) {
        this.trendingItems = trendingItems;
    }

    public List<TrendingStories> getTrendingItems() {
        // A missing list yields a new empty ArrayList on each call rather than a stored one, so
        // callers can iterate without a null check.
        return trendingItems != null ? trendingItems : new ArrayList<>();
    }
}
