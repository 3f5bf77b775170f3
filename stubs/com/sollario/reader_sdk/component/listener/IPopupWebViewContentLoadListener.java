// Stand-in for com.sollario.reader_sdk.component.listener.IPopupWebViewContentLoadListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

/** Told when the HTML of a popup web view has been generated. */
public interface IPopupWebViewContentLoadListener {
    void contentGenerated(String assetUrl, String html);

    /** The content could not be shown (e.g. offline). */
    default void failed(com.sollario.reader_sdk.component.object.content.ContentException exception) {}
}
