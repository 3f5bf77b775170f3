/*
 * The parser fills text from the "deck" item's "text".
 */
package com.evrerel.flagship.features.articles.models;

/** The deck: the summary line under the headline. */
public class DeckModel extends ContentItem {
    public String text;
}
