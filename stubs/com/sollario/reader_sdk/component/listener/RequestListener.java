// Stand-in for com.sollario.reader_sdk.component.listener.RequestListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

/** A content listener in request form: onCompletion or onException. */
public interface RequestListener<T> extends IContentManager.IContentListener<T> {
    void onCompletion(T result);

    void onException(ContentException exception);

    @Override
    default void deliverContent(T content) { onCompletion(content); }

    @Override
    default void failed(ContentException exception) { onException(exception); }
}
