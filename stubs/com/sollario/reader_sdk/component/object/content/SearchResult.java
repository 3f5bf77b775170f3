// Stand-in for com.sollario.reader_sdk.component.object.content.SearchResult of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** A page that matched a search, with the matching text. */
public class SearchResult extends BaseReaderPage {
    public String getText() { return text; }
}
