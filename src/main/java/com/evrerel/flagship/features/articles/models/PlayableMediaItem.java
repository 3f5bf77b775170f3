package com.evrerel.flagship.features.articles.models;

/** Media that plays (a video): its poster image is url, and media holds its VideoData. */
public class PlayableMediaItem extends MediaItem {
}
