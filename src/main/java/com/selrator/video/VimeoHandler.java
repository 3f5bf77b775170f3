/*
 * Chooses one progressive file from parsed Vimeo metadata in a single pass, keeping the best
 * candidate found so far.
 */
package com.selrator.video;

import com.evrerel.flagship.json.VimeoMeta;

/**
 * Picks the file a Vimeo video plays from: the tallest progressive file up to {@link #MAX_HEIGHT}
 * (a phone gains nothing from more), else the smallest one above it.
 */
public class VimeoHandler {
    public static final int MAX_HEIGHT = 720;

    /** The URL to play, or null when the video offers no file. */
    public String getVideoUrl(VimeoMeta meta) {
        VimeoMeta.File best = null;
        // meta and its file list must be non-null; files without a URL are skipped, and ties keep
        // the earlier file.
        for (VimeoMeta.File file : meta.files) {
            if (file.url == null) {
                continue;
            }
            if (best == null) {
                best = file;
            } else if (file.height <= MAX_HEIGHT) {
                // Example: heights 1080, 360, 720 pick 1080, then 360 (within the limit beats
                // above it), then 720 (taller within it).
                if (best.height > MAX_HEIGHT || file.height > best.height) {
                    best = file;
                }
            } else if (best.height > MAX_HEIGHT && file.height < best.height) {
                best = file;
            }
        }
        return best == null ? null : best.url;
    }
}
