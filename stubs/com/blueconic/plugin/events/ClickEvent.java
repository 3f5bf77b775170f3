// Stand-in for the BlueConic SDK (com.blueconic.plugin.events.ClickEvent).
package com.blueconic.plugin.events;

import java.util.Collections;
import java.util.List;

/** A click on the element with the given identifier, with optional context. */
public class ClickEvent extends Event {
    public ClickEvent(String identifier) {
        super(identifier, Collections.emptyList());
    }

    public ClickEvent(String identifier, List<?> context) {
        super(identifier, context);
    }
}
