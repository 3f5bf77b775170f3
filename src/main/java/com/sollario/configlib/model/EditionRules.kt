package com.sollario.configlib.model

import org.json.JSONObject

/** The placeholder image URL the config's edition rules give, or null. */
val JSONObject.placeholderImage: String?
    get() = optString("placeholderImage").ifEmpty { null }
