// Stand-in for com.sollario.reader_sdk.fragment.reader.IReader of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroups;

/** A reader showing an edition: its page groups and the page in view. */
public interface IReader {
    PageCollection getPageCollection();

    PageGroups getPageGroups();

    BaseReaderPage getCurrentPage();
}
