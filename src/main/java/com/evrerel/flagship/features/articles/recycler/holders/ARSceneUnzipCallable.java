/*
 * Callable that unpacks an AR scene archive once and reuses the folder afterwards; it writes into
 * a sibling folder ending in .partial and renames that folder only after every entry is written.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded AR scene archive into its data folder (the archive's name without its
 * extension, beside it) and gives that folder; entries that would land outside it are refused.
 */
class ARSceneUnzipCallable implements Callable<File> {
    private final ArticleARMediaViewHolder holder;
    private final File archive;

    ARSceneUnzipCallable(ArticleARMediaViewHolder holder, File archive) {
        this.holder = holder;
        this.archive = archive;
    }

    @Override
    public File call() throws IOException {
        String name = archive.getName();
        int dot = name.lastIndexOf('.');
        // Examples: scene.zip gives scene, scene gives scene.data, and .scene (dot at 0) gives
        // .scene.data, so the folder never takes the archive's own name.
        File dataDir = new File(archive.getParentFile(), dot > 0 ? name.substring(0, dot) : name + ".data");
        // An existing folder is taken as already unpacked; in this class only the final rename
        // creates it, so a half-written unpack is never returned here.
        if (dataDir.isDirectory()) {
            return dataDir;
        }
        File partial = new File(dataDir.getPath() + ".partial");
        // The trailing separator stops a sibling folder such as scene.partial2 from passing the
        // prefix check.
        String root = partial.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(archive)) {
            java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(partial, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the entry; each pass copies up to 8192 bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        if (!partial.renameTo(dataDir)) {
            throw new IOException("Can not keep " + dataDir);
        }
        return dataDir;
    }
}
