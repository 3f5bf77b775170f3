// Stand-in for com.sollario.reader_sdk.component.object.content.PageIndex of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** A search hit located by edition and page number. */
public class PageIndex extends SearchResult {
}
