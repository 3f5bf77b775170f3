// Stand-in for com.sollario.reader_sdk.component.listener.LoadingCallback of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import android.content.Intent;

import com.sollario.reader_sdk.component.object.content.ContentException;

/** A reader or publication load listener; onLoaded and onFailed pass on to loaded and exception. */
public interface LoadingCallback extends ReaderLoadListener {
    default void loaded(boolean handled) {}

    default void updated(boolean handled) {}

    default void exception(ContentException e) {}

    @Override
    default void onLoaded(Intent data) { loaded(true); }

    @Override
    default void onFailed(ContentException exception) { exception(exception); }

    /** Content delivered to the load: it counts as loaded. */
    default void deliverContent(com.sollario.reader_sdk.component.object.content.IContent content) { loaded(true); }

    default void failed(ContentException exception) { exception(exception); }
}
