/*
 * The click handler is looked up on each tap rather than at construction, so a provider whose
 * handler appears later still works. Without a handler the tap is ignored.
 */
package com.evrerel.flagship.features.articles;

import android.view.View;

import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.VideoData;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClick;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;

/** Opens tapped media: a video plays, anything else opens in the image or gallery viewer. */
public class MediaOnClickListener implements View.OnClickListener {
    private final MediaItem mediaItem;
    private final ArticleItemsClickProvider clickProvider;

    public MediaOnClickListener(MediaItem mediaItem, ArticleItemsClickProvider clickProvider) {
        this.mediaItem = mediaItem;
        this.clickProvider = clickProvider;
    }

    @Override
    public void onClick(View v) {
        ArticleItemsClick click = clickProvider == null ? null : clickProvider.getArticleItemsClick();
        if (click == null) {
            return;
        }
        // Three cases count as video: a playable item, an item that is video data itself, or an
        // item whose media field holds video data. For example, any MediaItem wrapping VideoData
        // in media plays as video.
        if (mediaItem instanceof PlayableMediaItem || mediaItem instanceof VideoData || mediaItem.media instanceof VideoData) {
            click.onVideoClick(mediaItem);
        } else {
            click.onMediaItemClick(mediaItem);
        }
    }
}
