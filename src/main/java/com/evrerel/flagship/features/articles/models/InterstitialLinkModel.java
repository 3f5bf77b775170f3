/*
 * Both fields come from the item's "text" and "url" and are null when absent.
 */
package com.evrerel.flagship.features.articles.models;

/** A "Read more" style link to another story, placed between paragraphs (HTML). */
public class InterstitialLinkModel extends ContentItem {
    public String text;
    public String url;
}
