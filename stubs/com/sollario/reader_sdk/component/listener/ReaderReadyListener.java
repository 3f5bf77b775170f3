// Stand-in for com.sollario.reader_sdk.component.listener.ReaderReadyListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ReaderDataObject;

/** A reader load listener that gets the opened edition and its pages. */
public interface ReaderReadyListener extends ReaderLoadListener {
    void onReady(ReaderDataObject reader);
}
