/*
 * Equality leaves postItems out, so two posts with the same id, time and author compare equal even
 * if their content items differ. LiveBlogDiffCallback and LiveBlogViewModel use this equality to
 * spot changed posts.
 */
package com.evrerel.flagship.features.articles.liveblog.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One post of a live blog: its id, when it was posted (epoch ms), its author and its content items
 * (text, images, ... as in an article body).
 */
public class LiveBlogEntryModel {
    public long id;
    public long timestamp;
    public String author;
    public List<Object> postItems = new ArrayList<>();

    /** Same id, time and author: the same version of the post. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LiveBlogEntryModel)) {
            return false;
        }
        LiveBlogEntryModel other = (LiveBlogEntryModel) o;
        return id == other.id && timestamp == other.timestamp && Objects.equals(author, other.author);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal posts hash alike.
        return Objects.hash(id, timestamp, author);
    }
}
