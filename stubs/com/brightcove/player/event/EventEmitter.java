// Stand-in for the Brightcove player SDK (com.brightcove.player.event.EventEmitter).
package com.brightcove.player.event;

import java.util.Map;

/** Delivers player events by type to registered listeners. */
public interface EventEmitter {
    /** Registers listener for every event of type; returns a token for {@link #off(String, int)}. */
    int on(String type, EventListener listener);

    /** Registers listener for the next event of type only. */
    int once(String type, EventListener listener);

    void off(String type, int token);

    /** Removes every listener. */
    void off();

    void emit(String type, Map<String, Object> properties);
}
