/*
 * Click listener that starts the AR scene download through the system DownloadManager and hands
 * the download id to the holder so it can follow it.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.evrerel.android.commons.util.Download;

import java.io.File;

/**
 * The AR start button before the scene is on the device: it asks the system to download the
 * scene's archive to target and starts following the download.
 */
class ARDownloadClickListener implements View.OnClickListener {
    private final ArticleARMediaViewHolder holder;
    private final File target;

    ARDownloadClickListener(ArticleARMediaViewHolder holder, File target) {
        this.holder = holder;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // The application context is used, so the cached DownloadManager does not hold on to an
        // activity.
        Context context = v.getContext().getApplicationContext();
        // The manager is fetched once and kept in the shared Download.downloadManager for later
        // clicks.
        if (Download.downloadManager == null) {
            Download.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        // Without a manager, a model or a scene URL nothing is enqueued, and
        // handleDownloadState(false) is called on the holder instead.
        if (Download.downloadManager == null || holder.model == null || holder.model.url == null) {
            holder.handleDownloadState(false);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(holder.model.url))
                .setDestinationUri(Uri.fromFile(target))
                .setTitle(holder.model.caption)
                .setVisibleInDownloadsUi(false);
        // The clicked view stops taking clicks before the enqueue, so a second tap can not queue
        // the same archive again.
        v.setClickable(false);
        holder.isDownloading = true;
        holder.saveDownloadId(Download.downloadManager.enqueue(request));
        if (holder.handler != null) {
            holder.handler.sendEmptyMessage(ArticleARMediaViewHolder.INITIAL_STATE);
        }
    }
}
