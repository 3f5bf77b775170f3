// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.SearchItemListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.fragment.pagebrowser.PSPageBrowserFragment;

import kotlin.jvm.functions.Function1;

/**
 * A step on a target chosen by kind. Kind 0 (a reader-manager start listener): the target, a
 * function taking whether the reader is ready, gets the result. Kind 20 (posted): the page
 * browser target scrolls to its start page.
 */
public class SearchItemListener implements Runnable, ReaderManager.StartupListener {
    private final Object target;
    private final int kind;

    public SearchItemListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onStartupComplete(boolean ready) {
        if (kind == 0) ((Function1<Boolean, ?>) target).invoke(ready);
    }

    @Override
    public void run() {
        if (kind == 20) ((PSPageBrowserFragment<?>) target).scrollToCurrentPage();
    }
}
