/*
 * As the parser reads them, text is "" when missing and caption is null.
 */
package com.evrerel.flagship.features.articles.models;

/** A pull quote: a line of the story set large, with an optional caption (who said it). */
public class PullQuoteItem extends ContentItem {
    public String text;
    public String caption;
}
