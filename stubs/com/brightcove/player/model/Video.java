// Stand-in for the Brightcove player SDK (com.brightcove.player.model.Video).
package com.brightcove.player.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A catalog video and its properties ("id", "name", ...). */
public class Video {
    private final Map<String, Object> properties;

    public Video(Map<String, Object> properties) {
        this.properties = Collections.unmodifiableMap(new HashMap<>(properties));
    }

    public String getId() {
        Object id = properties.get("id");
        return id == null ? null : id.toString();
    }
}
