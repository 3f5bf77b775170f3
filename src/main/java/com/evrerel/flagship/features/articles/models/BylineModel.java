/*
 * The parser copies the "byline" item's "text" into byline, which is null when absent.
 */
package com.evrerel.flagship.features.articles.models;

/** The byline (may hold HTML, e.g. links to the authors). */
public class BylineModel extends ContentItem {
    public String byline;
}
