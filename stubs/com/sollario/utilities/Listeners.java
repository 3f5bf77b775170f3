// Stand-in for com.sollario.utilities.Listeners of the e-newspaper reader engine (vendor library, not served).
package com.sollario.utilities;

/** Callback types shared by the e-newspaper code. */
public final class Listeners {
    private Listeners() {}

    /** Told once whether a task completed or failed. */
    public interface CompleteFailedListener {
        void complete();

        void failed();
    }
}
