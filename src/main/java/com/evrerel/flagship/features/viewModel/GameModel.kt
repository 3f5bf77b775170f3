package com.evrerel.flagship.features.viewModel

/**
 * One game of the app config's games list: its name, where it is played and its icon.
 */
data class GameModel(
    val title: String? = null,
    val url: String? = null,
    val imageUrl: String? = null
)
