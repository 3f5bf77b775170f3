// Stand-in for the Brightcove player SDK (com.brightcove.player.offline.MediaDownloadable).
package com.brightcove.player.offline;

/** Offline downloads of catalog videos. */
public interface MediaDownloadable {
    /** Told about the progress of offline downloads. */
    interface DownloadEventListener {
    }
}
