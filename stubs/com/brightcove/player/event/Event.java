// Stand-in for the Brightcove player SDK (com.brightcove.player.event.Event).
package com.brightcove.player.event;

import java.util.Map;

/** A player event: its type ("didPlay", "videoSizeKnown", ...) and properties. */
public class Event {
    private final String type;
    public final Map<String, Object> properties;

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties;
    }

    public String getType() {
        return type;
    }
}
