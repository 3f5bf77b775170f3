/*
 * The parser reads link from "link" and reads url and the other shared fields through media.
 */
package com.evrerel.flagship.features.articles.models;

/** An embedded Instagram post: its image is url, its link is link. */
public class InstagramPlayableItem extends PlayableMediaItem {
    public String link;
}
