// Stand-in for com.sollario.reader_sdk.component.object.content.ReaderDataObject of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/** What a ready reader hands over: the edition it opened and its pages. */
public class ReaderDataObject {
    public ReaderEdition edition;
    public List<BaseReaderPage> pages = new ArrayList<>();
}
