// Stand-in for com.sollario.reader_sdk.fragment.page.edition.pdf.DelayedTaskRunnable of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.page.edition.pdf;

import com.selrator.settings.BaseSettingsFragment;

/**
 * Work posted with a delay; the action says which: 17 the settings screen's version-tap counter
 * starts again once the taps pause.
 */
public class DelayedTaskRunnable implements Runnable {
    private final Object target;
    private final int action;

    public DelayedTaskRunnable(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 17) throw new IllegalStateException("Unknown delayed action " + action);
        ((BaseSettingsFragment) target).getClickCount().set(0);
    }
}
