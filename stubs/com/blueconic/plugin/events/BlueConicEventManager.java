// Stand-in for the BlueConic SDK (com.blueconic.plugin.events.BlueConicEventManager).
package com.blueconic.plugin.events;

import android.util.Log;

/** Publishes events to the loaded plugins; with no server none are loaded, so events are dropped. */
public class BlueConicEventManager {
    public void publish(Event event) {
        Log.d("BlueConic", "event dropped: " + event.name + " " + event.values);
    }
}
