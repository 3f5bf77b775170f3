// Stand-in for com.sollario.reader_sdk.ReaderManagerInstance of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk;

/** Holds the app's one reader manager. */
public final class ReaderManagerInstance {
    private static ReaderManager instance;

    private ReaderManagerInstance() {}

    /** The reader manager, or null before init. */
    public static ReaderManager getInstance() {
        return instance;
    }

    /**
     * Makes the manager the app's reader manager and starts it: it loads its settings and tells the
     * listener whether it is ready.
     */
    public static void init(ReaderManager readerManager, String apiKey, ReaderManager.StartupListener listener) {
        instance = readerManager;
        if (readerManager != null) readerManager.start(apiKey, listener);
        else if (listener != null) listener.onStartupComplete(false);
    }
}
