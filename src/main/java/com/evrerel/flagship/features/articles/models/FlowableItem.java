/*
 * The parser has no case for this type, so text starts null.
 */
package com.evrerel.flagship.features.articles.models;

/** Text meant to flow around side media; it has no row of its own in the article body. */
public class FlowableItem extends ContentItem {
    public CharSequence text;
}
