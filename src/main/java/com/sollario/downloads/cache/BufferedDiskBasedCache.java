/*
 * Adds to Volley's DiskBasedCache a put that also saves the raw response body at a given path
 * before storing the entry under its key.
 */
package com.sollario.downloads.cache;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Volley's disk cache in a folder of the app; an entry can also be written out to a file of its
 * own (the downloaded content) as it is stored.
 */
public class BufferedDiskBasedCache extends DiskBasedCache {

    public BufferedDiskBasedCache(File rootDirectory) {
        super(rootDirectory);
    }

    /** Stores the entry under the key and, when a file is given, writes the entry's data to it. */
    public synchronized void put(String key, File file, Cache.Entry entry) {
        // Without a file, an entry or a body, only the cache store below happens.
        if (file != null && entry != null && entry.data != null) {
            File parent = file.getParentFile();
            // Missing folders are made first so the file can be opened.
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                out.write(entry.data);
            } catch (IOException e) {
                // A failed write is only printed; the entry is still stored in the cache below.
                e.printStackTrace();
            }
        }
        put(key, entry);
    }
}
