// Stand-in for the BlueConic SDK (com.blueconic.plugin.events.UpdateValuesEvent).
package com.blueconic.plugin.events;

import java.util.List;

/** New values for a profile property. */
public class UpdateValuesEvent extends Event {
    public UpdateValuesEvent(String profileProperty, List<String> values) {
        super(profileProperty, values);
    }
}
