/*
 * Popups are tracked per page response and popup id. Implementers supply the two abstract methods.
 * isShown is the negation of shouldShowPopup, so the two agree unless isShown is overridden.
 */
package com.evrerel.flagship.features.pagebuilder.popup;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

/** Remembers which popups (breaking news, live video) of a page the user has closed. */
public interface PopupTracker {
    void onPopupShown(PageBuilderAPIResponse response, String id);

    boolean shouldShowPopup(PageBuilderAPIResponse response, String id);

    /** True once the popup with this id was closed on this page. */
    default boolean isShown(PageBuilderAPIResponse response, String id) {
        return !shouldShowPopup(response, id);
    }
}
