// Stand-in for com.sollario.reader_sdk.component.object.content.PageBrowserPage of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/** One thumbnail of the page browser: its image URL, labels and the pages grouped under it. */
public class PageBrowserPage extends BaseContent {
    public int number;
    public boolean isEncrypted;
    public String meta;
    public List<PageBrowserPage> subPages = new ArrayList<>();
}
