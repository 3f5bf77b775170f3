// Stand-in for com.sollario.reader_sdk.fragment.reader.PSPopupReader of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.reader;

import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;

/** The reader for popup editions: the articles of a template edition are its popups. */
public class PSPopupReader extends PSReader {
    @Override
    public PageGroups getPopups() {
        return mPageCollection instanceof TemplateEdition ? ((TemplateEdition) mPageCollection).getArticles() : null;
    }
}
