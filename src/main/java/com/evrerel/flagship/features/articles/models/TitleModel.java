/*
 * The parser fills title from the "title" item's "text".
 */
package com.evrerel.flagship.features.articles.models;

/** The article's headline as shown at the top of its body. */
public class TitleModel extends ContentItem {
    public String title;
}
