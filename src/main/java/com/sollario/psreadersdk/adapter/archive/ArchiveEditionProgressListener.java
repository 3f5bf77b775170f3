/*
 * Each listener instance is the key the adapter uses in downloadPackets to find the row of its
 * download. Progress goes into progressByGuid before the row is refreshed. Completion is handed to
 * the adapter, and a failure clears the download.
 */
package com.sollario.psreadersdk.adapter.archive;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.packet.ArchiveDownloadPacket;

/**
 * Follows one edition's download for the archive list: keeps its progress, and refreshes its row
 * as it goes, when it is done (the row then shows the downloaded edition) and when it fails.
 */
public class ArchiveEditionProgressListener implements IContentManager.IContentProgressListener<IContent> {

    private final PSArchiveAdapter adapter;

    public ArchiveEditionProgressListener(PSArchiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void deliverContent(IContent content) {
        // Passes itself along with the content, the same key its packet is stored under.
        adapter.onContentDownloaded(content, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void progressUpdate(String entityGuid, int progress, PSEditionManager.PSDownloadState downloadState) {
        // Progress is stored even when no packet matches; in that case no row is refreshed.
        adapter.progressByGuid.put(entityGuid, progress);
        ArchiveDownloadPacket packet = (ArchiveDownloadPacket) adapter.downloadPackets.get(this);
        if (packet != null) adapter.notifyItemChanged(packet.getPosition());
    }

    @Override
    public void failed(ContentException exception) {
        ArchiveDownloadPacket packet = (ArchiveDownloadPacket) adapter.downloadPackets.get(this);
        if (packet != null) {
            // The download is cleared by the edition's guid before the row is redrawn.
            adapter.clearDownload(((ReaderEdition) packet.getContent()).getEditionGuid(), this);
            adapter.notifyItemChanged(packet.getPosition());
        }
        // The error is reported whether or not a row was found.
        ReaderManager.reportError(exception);
    }
}
