package com.evrerel.flagship.features.viewModel

/**
 * The games entry of the trending bar, from the app config: whether it shows and its label.
 */
data class GamesTrendingModel(
    val enabled: Boolean = false,
    val title: String? = null
) {
    /** The games entry shows in the trending bar. */
    val isActive: Boolean
        get() = enabled
}
