/*
 * Lists a video's title and its playable files. files starts empty, so a video with no files gives
 * an empty list, not null.
 */
package com.evrerel.flagship.json;

import java.util.ArrayList;
import java.util.List;

/** A Vimeo video's player configuration: the progressive files it can be played from. */
public class VimeoMeta {
    /** One file of the video: its URL, its quality label ("720p") and its pixel height. */
    public static class File {
        public String url;
        public String quality;
        /**
         * Height is an int and reads 0 when it is not set.
         */
        public int height;
    }

    public String title;
    public List<File> files = new ArrayList<>();
}
