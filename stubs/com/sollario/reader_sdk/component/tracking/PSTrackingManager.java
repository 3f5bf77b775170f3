// Stand-in for com.sollario.reader_sdk.component.tracking.PSTrackingManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.tracking;

import android.util.Log;

import com.sollario.reader_sdk.IReaderManager;

import java.util.HashMap;

/** Base of the host's tracking: it knows the reader manager; the base only logs events. */
public class PSTrackingManager {
    public IReaderManager mReaderManager;

    public PSTrackingManager(IReaderManager manager) {
        mReaderManager = manager;
    }

    public boolean enable() {
        return true;
    }

    public boolean trackEvent(String event, HashMap<String, Object> params) {
        Log.d("PS_TrackingManager", event + " " + params);
        return event != null;
    }
}
