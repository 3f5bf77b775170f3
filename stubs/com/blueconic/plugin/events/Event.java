// Stand-in for the BlueConic SDK's events (com.blueconic.plugin.events).
package com.blueconic.plugin.events;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An event for BlueConic plugins: a name or identifier and its values. */
public abstract class Event {
    public final String name;
    public final List<String> values = new ArrayList<>();

    Event(String name, Collection<?> values) {
        this.name = name;
        for (Object value : values) {
            this.values.add(String.valueOf(value));
        }
    }
}
