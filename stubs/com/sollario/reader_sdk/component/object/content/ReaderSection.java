// Stand-in for com.sollario.reader_sdk.component.object.content.ReaderSection of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/** A named section of an edition and the page it starts on. */
public class ReaderSection implements Serializable {
    public String id;
    public String name;
    public String target;
    public int startPage;

    public String getId() { return id; }
    public String getName() { return name; }
}
