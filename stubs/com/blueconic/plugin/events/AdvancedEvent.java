// Stand-in for the BlueConic SDK (com.blueconic.plugin.events.AdvancedEvent).
package com.blueconic.plugin.events;

import java.util.List;

/** A named event with free-form context. */
public class AdvancedEvent extends Event {
    public AdvancedEvent(String eventName, List<?> context) {
        super(eventName, context);
    }
}
