// Stand-in for the Velsarix push SDK's in-app message enums (com.velsarix.android.enums).
package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How an app message is shown. */
@Serializable
enum class PNAppMessageStyle {
    @SerialName("banner") BANNER,
    @SerialName("modal") MODAL,
    @SerialName("fullscreen") FULLSCREEN,
    @SerialName("unknown") UNKNOWN,
}

/** Where an app message sits; the order (top, bottom, centred ones) is relied on by ordinal. */
@Serializable
enum class PNAppMessagePosition {
    @SerialName("top") TOP,
    @SerialName("bottom") BOTTOM,
    @SerialName("center") CENTER,
    @SerialName("fullscreen") FULLSCREEN,
}

/** Comparison of a stored trigger value against a condition's value. */
@Serializable
enum class PNConditionTriggerQualifier {
    @SerialName("gt") GT,
    @SerialName("gte") GTE,
    @SerialName("lt") LT,
    @SerialName("lte") LTE,
    @SerialName("eq") EQUAL,
}

/** Kind of device. */
@Serializable
enum class PNDeviceIdiom { @SerialName("phone") PHONE, @SerialName("tablet") TABLET }

/** Screen orientation an app message is limited to. */
@Serializable
enum class DeviceOrientation { @SerialName("portrait") PORTRAIT, @SerialName("landscape") LANDSCAPE }

/** The session span an app message's conditions are measured in. */
@Serializable
enum class PNSessionScope {
    @SerialName("session_start") SESSION_START,
    @SerialName("session_time_in_app") SESSION_TIME_IN_APP,
    @SerialName("lifetime_in_app") LIFETIME_IN_APP,
    @SerialName("custom") CUSTOM,
}
