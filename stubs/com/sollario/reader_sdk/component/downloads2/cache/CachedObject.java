// Stand-in for com.sollario.reader_sdk.component.downloads2.cache.CachedObject of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.downloads2.cache;

/** Bytes to keep on disk at a path. */
public class CachedObject {
    public final String path;
    public final byte[] data;

    public CachedObject(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }
}
