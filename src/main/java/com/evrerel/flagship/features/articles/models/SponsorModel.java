/*
 * The parser's "sponsor" case reads all four fields, taking imageUrl from "image".
 */
package com.evrerel.flagship.features.articles.models;

/** The sponsor row of a sponsored article: a label, the sponsor's headline and link, and a logo. */
public class SponsorModel extends ContentItem {
    public String label;
    public String headline;
    public String url;
    public String imageUrl;
}
