/*
 * A mutable record of one download's progress and file; callers fill the public fields, and the
 * static downloadManager starts null and is shared by every instance.
 */
package com.evrerel.android.commons.util;

import android.app.DownloadManager;
import android.content.Context;

/**
 * The state of a file the system's download manager fetches for the app: its status (a
 * DownloadManager STATUS_ value), bytes so far of the total, and where it is stored.
 */
public class Download {
    /** The system's download manager, looked up once. */
    public static DownloadManager downloadManager;

    public Context context;
    public String localPath;
    public int status;
    public long bytesSoFar;
    public long totalSize;
    public String title;
    public String description;
}
