// Stand-in for com.sollario.reader_sdk.component.listener.IPopupWebViewLoadListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

import com.sollario.downloads.components.BaseError;

import java.util.Map;

/** Follows the loading of a popup web view. */
public interface IPopupWebViewLoadListener {
    void onLoadStarted();

    void onLoadFinished();

    void onRenderError(BaseError error, int httpStatusCode, Map<?, ?> responseHeaders);

    void onPageProgressChanged(int progress);

    /** The page could not be set up: a render error. */
    default void failed(com.sollario.reader_sdk.component.object.content.ContentException exception) {
        onRenderError(exception != null ? exception.getError() : null, 0, null);
    }
}
