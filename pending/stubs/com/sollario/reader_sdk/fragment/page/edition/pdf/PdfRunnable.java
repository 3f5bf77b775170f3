// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.PdfRunnable of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import com.google.android.material.tabs.TabLayout;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.readerui.fragment.MultiPublicationFragment;

/**
 * Work posted to a pager once its tabs exist; the action says which: 7 the multi-publication
 * screen selects the tab it last showed.
 */
public class PdfRunnable implements Runnable {
    private final Object target;
    private final int action;

    public PdfRunnable(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 7) throw new IllegalStateException("Unknown pager action " + action);
        MultiPublicationFragment fragment = (MultiPublicationFragment) target;
        int index = ReaderPreferences.getInternalPrefs().getInt(fragment.getClass().getSimpleName() + "lastSelectedTag", -1);
        TabLayout tabs = fragment.getTabLayout();
        TabLayout.Tab tab = tabs != null && index >= 0 ? tabs.getTabAt(index) : null;
        if (tab != null) tab.select();
    }
}
