/*
 * The parser sets bio from the "author_info" item's "bio", which is null when absent.
 */
package com.evrerel.flagship.features.articles.models;

/** The authors' bio shown at the end of the article (HTML). */
public class AuthorInfoModel extends ContentItem {
    public String bio;
}
