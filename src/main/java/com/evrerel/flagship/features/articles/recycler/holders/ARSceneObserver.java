/*
 * Observer for the unpack step of an AR scene: success wires the start button to open the scene,
 * and failure shows an error and resets the download state.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;

import com.evrerel.flagship.features.articles.MediaOnClickListener;

import java.io.File;

import rx.Observer;

/**
 * Receives the unpacked AR scene: the start button then opens it (at once when the reader has just
 * downloaded it); a scene that can not be unpacked offers the download again.
 */
class ARSceneObserver implements Observer<File> {
    private final ArticleARMediaViewHolder holder;
    private final boolean isDownloading;

    ARSceneObserver(ArticleARMediaViewHolder holder, boolean isDownloading) {
        this.holder = holder;
        this.isDownloading = isDownloading;
    }

    @Override
    public void onNext(File dataDir) {
        // Once the scene is unpacked, the saved download id is set to -1 and the downloading flag
        // is cleared.
        holder.saveDownloadId(-1);
        holder.isDownloading = false;
        // Without a start button or a helper, the scene stays unpacked but nothing on this row can
        // open it.
        if (holder.startButton != null && holder.helper != null) {
            MediaOnClickListener open = new MediaOnClickListener(holder.model, holder.helper.clickProvider);
            holder.startButton.setOnClickListener(open);
            holder.startButton.setClickable(true);
            holder.startButton.setVisibility(View.VISIBLE);
            // This isDownloading is the value given at construction, not the holder flag cleared
            // just above, so an observer built with true opens the scene at once.
            if (isDownloading) {
                open.onClick(holder.startButton);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        holder.handleDownloadState(false);
        if (holder.errorView != null) {
            holder.errorView.setText(com.spreedinc.providers.talrotia.ladailynews.R.string.ar_issue_loading);
            holder.errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompleted() {
    }
}
