/*
 * Only getGallery has a body: it chains the article manager stream into getArticle, so a gallery
 * arrives as an ArticleModel. Each host supplies the other methods.
 */
package com.evrerel.flagship.features.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrerel.flagship.features.articles.ArticleManagerHolder;
import com.evrerel.flagship.features.articles.models.ArticleModel;

import rx.Observable;

/**
 * What the gallery screens need of the app: galleries (loaded as articles with their photos),
 * the default gallery, and opening links and videos.
 */
public abstract class GalleryService {

    /** Emits the gallery at url once it is loaded. */
    public Observable<ArticleModel> getGallery(String url) {
        // flatMap waits for the manager before asking for the article. An error from either ends
        // the stream with that error.
        return ArticleManagerHolder.getArticleManager().flatMap(manager -> manager.getArticle(url, false));
    }

    public abstract String getDefaultGalleryUrl(Activity activity);

    public abstract void openUrl(String url);

    public abstract Intent getVideoActivityIntent(Context context, VideoInfo video);

    public abstract void playVideo(Activity activity, VideoInfo video);
}
