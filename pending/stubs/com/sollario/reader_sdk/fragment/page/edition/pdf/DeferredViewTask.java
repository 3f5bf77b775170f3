// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.DeferredViewTask of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import com.sollario.readerui.fragment.LoadingState;
import com.sollario.readerui.fragment.LoadingStateKt;
import com.sollario.readerui.fragment.UIBaseFragment;

/**
 * View work run once a list has laid out its items; the action says which: 8 the publication
 * screen shows that its content is loaded.
 */
public class DeferredViewTask implements Runnable {
    private final Object target;
    private final int action;

    public DeferredViewTask(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 8) {
            LoadingStateKt.setLoadingViewState((UIBaseFragment<?, ?>) target, LoadingState.LOADED);
        } else {
            throw new IllegalStateException("Unknown view task " + action);
        }
    }
}
