// Stand-in for com.sollario.reader_sdk.component.object.content.IContent of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** Anything the reader can show or download: it has an id and a source URL. */
public interface IContent {
    String getId();

    String getUrl();

    /** What the item holds (a page's downloaded content, a request's list of results), or null. */
    default Object getPageContent() {
        return null;
    }
}
