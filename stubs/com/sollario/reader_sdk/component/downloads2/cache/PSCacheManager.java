// Stand-in for com.sollario.reader_sdk.component.downloads2.cache.PSCacheManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.downloads2.cache;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.downloads2.PSPathManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The disk cache: files named by the MD5 of their URL. */
public class PSCacheManager {
    private static final String TAG = "PS_CacheManager";
    private final PSPathManager pathManager;

    public PSCacheManager(PSPathManager pathManager) {
        this.pathManager = pathManager;
    }

    /** Writes the object's bytes to its path. */
    public static void storeCachedObject(PSCacheManager manager, CachedObject object) {
        File file = new File(object.path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(object.data);
        } catch (IOException e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /** The file name for a URL: the hex MD5 of the URL. */
    public String getHashedName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((url != null ? url : "").getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString((url != null ? url : "").hashCode());
        }
    }

    /** The file's bytes, or null when it is absent; when delete is set the file is removed after reading. */
    public byte[] getCachedBytesFromDisk(String path, boolean delete) {
        File file = new File(path);
        if (!file.isFile()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            if (delete) file.delete();
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** Drops the cached temporary files of an edition. */
    public void removeEntriesFor(String editionGuid) {
        File dir = new File(pathManager.getTempDirFor(editionGuid));
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
