// Stand-in for the Brightcove player SDK (com.brightcove.player.event.EventListener).
package com.brightcove.player.event;

/** Receives the events it was registered for. */
public interface EventListener {
    void processEvent(Event event);
}
