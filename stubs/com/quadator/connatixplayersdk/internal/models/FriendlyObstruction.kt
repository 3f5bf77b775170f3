// Stand-in for the video player SDK (com.quadator.connatixplayersdk.internal.models.FriendlyObstruction).
package com.quadator.connatixplayersdk.internal.models

import android.view.View

/** A view over the player that viewability measurement should not count as hiding it. */
data class FriendlyObstruction(val view: View, val purpose: String?, val reason: String?)
