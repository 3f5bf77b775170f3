/*
 * A content item of an article body, so it is found among the article's items.
 */
package com.evrerel.flagship.features.articles.liveblog.model;

import com.evrerel.flagship.features.articles.models.ContentItem;

import java.util.ArrayList;
import java.util.List;

/** The live blog of an article: its posts, newest first. */
public class LiveBlogModel extends ContentItem {
    public List<LiveBlogEntryModel> entries = new ArrayList<>();

    /**
     * Returns the live list itself, not a copy.
     */
    public List<LiveBlogEntryModel> getItems() {
        return entries;
    }
}
