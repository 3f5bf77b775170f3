// Stand-in for com.sollario.reader_sdk.component.pageprompt.PSPageSelectPrompt of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.pageprompt;

import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.fragment.reader.PSReader;

/**
 * Asks which page of a spread a page action is for: bookmark, print and download actions without
 * a page, while the reader shows two pages, are taken over and answered through the reader's prompt.
 */
public class PSPageSelectPrompt {
    private final PSReader reader;

    public PSPageSelectPrompt(PSReader reader) {
        this.reader = reader;
    }

    /** True when the action was taken over for a prompt. */
    public boolean shouldHandleAction(Action action) {
        if (action == null || action.getName() == null || action.getParam(Action.ActionParam.PAGE_GUID) != null) return false;
        boolean bookmark;
        switch (action.getName()) {
            case ADD_BOOKMARK:
            case REMOVE_BOOKMARK:
                bookmark = true;
                break;
            case PRINT_PAGE:
            case DOWNLOAD_PAGE:
                bookmark = false;
                break;
            default:
                return false;
        }
        if (reader.getPageGroups() == null || reader.getCurrentPageIndex() < 0
                || !reader.getPageGroups().get(reader.getCurrentPageIndex()).hasBoth()) return false;
        reader.promptForDoublePage(reader.getPageCollection(), bookmark, action.getName().name(), action);
        return true;
    }
}
