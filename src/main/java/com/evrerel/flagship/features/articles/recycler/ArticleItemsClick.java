/*
 * Callback interface that article rows call for taps and tracking; the implementation decides how
 * media, videos, links, sharing, favorites and URL opening are handled.
 */
package com.evrerel.flagship.features.articles.recycler;

import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.TopicToFollow;

import java.util.ArrayList;

/** What taps inside an article do: open media, videos and links, share, track. */
public interface ArticleItemsClick {
    void onMediaItemClick(MediaItem mediaItem);

    void onVideoClick(MediaItem mediaItem);

    void handleArticleLink(String link);

    void shareArticle(ArticleModel articleModel, CharSequence selection);

    void openFavorites(int index, String sectionName, ArrayList<Object> articles);

    /**
     * Unlike the other members this one returns a value: the TopicToFollow found for the given
     * url.
     */
    TopicToFollow findTopicToFollow(String url);

    void trackArticleEvent(String eventName);

    void openUrlWithEntitlement(String redirectUrl);

    void openUrlIntent(String url);
}
