// Stand-in for the Velsarix push SDK (com.velsarix.android.models.PNApplicationConfig).
package com.velsarix.android.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The app's SDK settings from the service. */
@Serializable
data class PNApplicationConfig(@SerialName("app_messages") val appMessageConfig: PNAppMessageConfig? = null)

/** In-app message settings: scripts put into every message page. */
@Serializable
data class PNAppMessageConfig(val scripts: List<String>? = null)
