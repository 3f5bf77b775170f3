/*
 * Holds one trending bar entry. It is either parsed by Gson from title, url and type, or built
 * directly, as TrendingNewsViewModel.addGames does for the games entry.
 */
package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One entry of the trending bar: its title and where it leads. */
public class TrendingStories implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private LinkType type;

    public TrendingStories() {
    }

    public TrendingStories(String title, String url, LinkType type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Unlike RelatedLinkItem, there is no NONE fallback here: a missing or unknown type returns
     * null.
     */
    public LinkType getType() {
        return type;
    }
}
