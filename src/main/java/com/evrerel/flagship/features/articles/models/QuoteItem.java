/*
 * quoteType comes from the JSON "style" and defaults to "blockquote" when absent.
 */
package com.evrerel.flagship.features.articles.models;

/** A quote whose look depends on quoteType: "blockquote" or "pullquote". */
public class QuoteItem extends ContentItem {
    public String text;
    public String quoteType;
}
