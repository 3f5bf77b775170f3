/*
 * Built once for each saved or read article. The constructor derives time and viewType from
 * timestamp and imageUrl, and equality identifies an entry by its url and list type alone.
 */
package com.evrerel.flagship.features.articles.models;

import android.text.format.DateUtils;

import java.util.Objects;

/**
 * An article the reader saved or read, as the saved-articles and reading-history lists show it:
 * its URL, headline, blurb, author, image and when it was saved or read (timestamp, epoch ms; time
 * is that moment as the list shows it). viewType is the list row that shows it: 1 for text only, 2
 * with the image.
 */
public class UserArticleStatus {
    public static final int VIEW_TYPE_TEXT = 1;
    public static final int VIEW_TYPE_PHOTO = 2;

    /** Which list an article is in. */
    public enum Type {
        FAVORITE,
        READING_HISTORY
    }

    public String url;
    public Type type;
    public String headline;
    public String blurb;
    public String author;
    public String imageUrl;
    public long timestamp;
    public CharSequence time;
    public int viewType;

    public UserArticleStatus(String url, Type type, String headline, String blurb, String author, String imageUrl, long timestamp) {
        this.url = url;
        this.type = type;
        this.headline = headline;
        this.blurb = blurb;
        this.author = author;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
        // Computed once, relative to the current time; changing timestamp later does not update
        // it.
        this.time = DateUtils.getRelativeTimeSpanString(timestamp);
        // A null or empty imageUrl gives the text row: "" gives 1, and any URL gives 2.
        this.viewType = imageUrl == null || imageUrl.isEmpty() ? VIEW_TYPE_TEXT : VIEW_TYPE_PHOTO;
    }

    /** The same article in the same list. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserArticleStatus)) {
            return false;
        }
        UserArticleStatus other = (UserArticleStatus) o;
        // Only url and type count, so the same URL in FAVORITE and in READING_HISTORY makes two
        // entries, while two statuses that differ only in headline or timestamp are equal.
        return Objects.equals(url, other.url) && type == other.type;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal entries hash alike in sets and maps.
        return Objects.hash(url, type);
    }
}
