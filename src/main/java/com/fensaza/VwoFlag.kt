package com.fensaza

/**
 * A feature flag's answer for one reader.
 */
data class VwoFlag(val featureKey: String, val isEnabled: Boolean)
