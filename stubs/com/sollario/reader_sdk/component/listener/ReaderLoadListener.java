// Stand-in for com.sollario.reader_sdk.component.listener.ReaderLoadListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import android.content.Intent;

import com.sollario.reader_sdk.component.object.content.ContentException;

/** Told when the reader has been opened for an edition (with its intent) or could not be. */
public interface ReaderLoadListener {
    default void onLoaded(Intent data) {}

    default void onFailed(ContentException exception) {}
}
