package com.sollario.configlib.model

/**
 * The tracking systems the config turns on, one entry per system: its name (the key the system is
 * registered under) and its settings.
 */
class TrackingSystemConfigs : ArrayList<TrackingSystemConfigs.TrackingSystemConfig>() {

    /** One tracking system's config. */
    class TrackingSystemConfig(
        var hashName: String? = null,
        var settings: Map<String, Any?>? = null
    )
}
