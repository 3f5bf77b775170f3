// Stand-in for the Osano consent SDK (com.osano.mobile_sdk.data.model.Category).
package com.osano.mobile_sdk.data.model

/** A consent category; [value] is the name stored for it. */
enum class Category(val value: String) {
    Essential("ESSENTIAL"),
    Analytics("ANALYTICS"),
    Marketing("MARKETING"),
    Personalization("PERSONALIZATION"),
}
