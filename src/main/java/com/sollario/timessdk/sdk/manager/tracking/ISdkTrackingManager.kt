/*
 * Declares tracking setup, enabling and event tracking; configure and start are shorthands that
 * only route to setup and enable.
 */
package com.sollario.timessdk.sdk.manager.tracking

import com.sollario.configlib.model.TrackingSystemConfigs

/** The SDK's tracking: set up with tracking systems and their configs, enabled, and told of events. */
interface ISdkTrackingManager {
    fun setup(trackingSystems: HashMap<String, ITrackingSystem>, configs: TrackingSystemConfigs?): Boolean

    fun enable(): Boolean

    fun trackEvent(event: String?, paramsMap: HashMap<String, Any?>?): Boolean

    /** Takes the config's tracking settings (the app registers no tracking systems of its own). */
    fun configure(trackingId: String?, configs: TrackingSystemConfigs?): Boolean = setup(HashMap(), configs)

    /**
     * Only calls enable, so both calls return the same result.
     */
    fun start(): Boolean = enable()
}
