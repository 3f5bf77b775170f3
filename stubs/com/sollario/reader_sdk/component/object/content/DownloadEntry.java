// Stand-in for com.sollario.reader_sdk.component.object.content.DownloadEntry of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** A file of an edition download: where it comes from and where it goes. */
public class DownloadEntry {
    public String url;
    public String path;
    public boolean completed;

    public DownloadEntry(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
