// Stand-in for the BlueConic SDK (com.blueconic.BlueConicClientFactory).
package com.blueconic;

import android.content.Context;

/** Hands out the app's BlueConic client. */
public final class BlueConicClientFactory {

    private BlueConicClientFactory() {
    }

    /**
     * The context is ignored in this stub, whereas the real factory uses it to set up the client
     * for the app.
     */
    public static BlueConicClient getInstance(Context context) {
        return BlueConicClient.getInstance();
    }
}
