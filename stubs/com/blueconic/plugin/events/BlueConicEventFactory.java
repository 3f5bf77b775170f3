// Stand-in for the BlueConic SDK (com.blueconic.plugin.events.BlueConicEventFactory).
package com.blueconic.plugin.events;

/** Hands out the app's event manager. */
public final class BlueConicEventFactory {
    private static final BlueConicEventManager MANAGER = new BlueConicEventManager();

    private BlueConicEventFactory() {
    }

    public static BlueConicEventManager getInstance() {
        return MANAGER;
    }
}
