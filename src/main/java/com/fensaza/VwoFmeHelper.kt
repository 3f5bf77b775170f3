/*
 * Builds the games pulse flag client from a rollout percentage in the app's resources, and answers
 * flag checks from a VwoFlag that has already been decided.
 */
package com.fensaza

import android.content.Context
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Sets up the app's feature flag client and reads flags.
 */
object VwoFmeHelper {

    /** The games landing pulse flag. */
    const val GAMES_PULSE_FEATURE = "games_landing_pulse"

    /** Sets the client up with the rollout the app's resources give (0 keeps the feature off). */
    @JvmStatic
    fun a(context: Context) {
        val percent = context.resources.getInteger(R.integer.vwo_games_pulse_rollout_percent)
        // The resource value is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        VWO.c = VWO(GAMES_PULSE_FEATURE, percent.coerceIn(0, 100))
    }

    /** Whether the flag is on. */
    @JvmStatic
    fun b(flag: VwoFlag): Boolean = flag.isEnabled
}
