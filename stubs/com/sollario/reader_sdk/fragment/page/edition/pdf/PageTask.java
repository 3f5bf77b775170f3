// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.PageTask of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import com.sollario.timessdk.ui.fragment.reader.StandaloneContentFragment;

/**
 * A posted step on a target chosen by kind. Kind 21 (posted on a gallery popover's pager once it is
 * laid out): the pager gets the popover's adapter and moves to the popover's current page.
 */
public class PageTask implements Runnable {
    private final Object target;
    private final int kind;

    public PageTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 21) return;
        StandaloneContentFragment fragment = (StandaloneContentFragment) target;
        if (fragment.getViewPager() == null) return;
        fragment.getViewPager().setAdapter(fragment.getPagerAdapter());
        Integer index = fragment.getCurrentPageIndex();
        fragment.getViewPager().setCurrentItem(index != null ? index : 0);
    }
}
