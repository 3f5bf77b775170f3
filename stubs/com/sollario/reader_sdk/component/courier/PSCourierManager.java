// Stand-in for the courier manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.courier;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes objects that can't travel in a bundle between screens: the object is kept here under a key
 * and the key goes into the intent or bundle; obtaining it hands the object over once.
 */
public class PSCourierManager {
    public static final String EXTRA_KEY = "arg_courier_id";

    private final Map<String, Object> parcels = new HashMap<>();

    public synchronized void passObjectViaIntent(Intent intent, Object object, String key) {
        parcels.put(key, object);
        intent.putExtra(EXTRA_KEY, key);
    }

    public synchronized void passObjectViaBundle(Bundle bundle, Object object, String key) {
        parcels.put(key, object);
        bundle.putString(EXTRA_KEY, key);
    }

    /** The object whose key is in the bundle, or null. */
    public synchronized Object obtainObjectFromBundle(Bundle bundle) {
        String key = bundle != null ? bundle.getString(EXTRA_KEY) : null;
        return key != null ? parcels.remove(key) : null;
    }

    public Object obtainObjectFromIntent(Intent intent) {
        return intent != null ? obtainObjectFromBundle(intent.getExtras()) : null;
    }
}
