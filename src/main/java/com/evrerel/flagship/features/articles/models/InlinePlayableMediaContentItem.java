package com.evrerel.flagship.features.articles.models;

/** A video that plays in place, inside the article body. */
public class InlinePlayableMediaContentItem extends PlayableMediaItem {
}
