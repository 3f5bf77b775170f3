// Stand-in for com.sollario.reader_sdk.component.object.content.Publication of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/** A publication (newspaper title) and its editions, newest first, as listed in publications.json. */
public class Publication extends PageCollection {
    public List<ReaderEdition> editions = new ArrayList<>();

    public List<ReaderEdition> getEditions() { return editions; }
}
