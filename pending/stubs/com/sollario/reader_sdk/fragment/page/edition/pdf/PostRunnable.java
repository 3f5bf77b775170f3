// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.PostRunnable of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import com.sollario.readerui.fragment.SinglePublicationFragment;
import com.sollario.readerui.fragment.UIBaseFragment;

/**
 * Work posted for a newsstand screen; the action says which: 9 a single publication shows its
 * group once its pane is in place, 10 a pane takes today's paper background.
 */
public class PostRunnable implements Runnable {
    private final Object target;
    private final int action;

    public PostRunnable(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 9:
                ((SinglePublicationFragment) target).refreshGroupContent();
                break;
            case 10:
                UIBaseFragment.applyTodaysPaperBackground((UIBaseFragment<?, ?>) target);
                break;
            default:
                throw new IllegalStateException("Unknown posted action " + action);
        }
    }
}
