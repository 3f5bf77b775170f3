// Stand-in for com.sollario.reader_sdk.component.listener.PageCallback of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;

/** Told when a page fragment has loaded its content, or failed to. */
public interface PageCallback {
    void onPageLoaded(IContent content);

    void onPageLoadFailed(ContentException exception);
}
