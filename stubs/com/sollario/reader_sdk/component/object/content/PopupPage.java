// Stand-in for com.sollario.reader_sdk.component.object.content.PopupPage of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** An article shown over a page (a popup), with its author. */
public class PopupPage extends BaseReaderPage {
    public String author;
    public String customUniqueId;
    public int length;
}
