// Stand-in for com.sollario.reader_sdk.component.listener.Listeners of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.listener;

/** Small callback types of the reader engine. */
public final class Listeners {
    private Listeners() {}

    /** Told whether something succeeded. */
    public interface SimpleResult {
        void onResult(boolean success);
    }
}
