// Stand-in for com.sollario.reader_sdk.component.listener.IPopupWebViewInteractionListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

/** Told of taps inside a popup web view. */
public interface IPopupWebViewInteractionListener {
    void staticToggleClicked(String id);

    void clickableIntentTriggered(String extraParamGuid);

    void articleSelected(Integer articlePosition, String articleId);
}
