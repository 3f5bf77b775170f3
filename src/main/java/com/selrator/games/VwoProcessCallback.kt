/*
 * Gives a flag check the bound row's holder and a place to report errors.
 */
package com.selrator.games

/**
 * Where a feature flag check on a games landing row reports: the row it is for, and errors.
 */
interface VwoProcessCallback {
    val holder: GamesLandingViewHolder

    fun onError(message: String)
}
