/*
 * The parser sets caption from "text" and author from "author".
 */
package com.evrerel.flagship.features.articles.models;

/** An embedded post of X/Twitter: its text is the caption, its link the url. */
public class TwitterItem extends MediaItem {
    public String author;
}
