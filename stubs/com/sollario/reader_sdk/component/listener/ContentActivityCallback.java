// Stand-in for com.sollario.reader_sdk.component.listener.ContentActivityCallback of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/** A reader load listener that only hears of errors. */
public interface ContentActivityCallback extends ReaderLoadListener {
    default void error(Throwable throwable) {}

    @Override
    default void onFailed(ContentException exception) { error(exception); }
}
