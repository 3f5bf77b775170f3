/*
 * Runs as a no-argument function that asks the static client VWO.c for a flag through a(user).
 * When VwoFmeHelper.b returns true for that flag, it plays the pulse animation on the item view of
 * the callback's holder. A missing client or flag, or any exception outside the animation step, is
 * reported through callback.onError.
 */
package com.fensaza

import android.util.Log
import android.view.animation.AnimationUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.games.GamesLandingViewHolder
import com.selrator.games.VwoProcessCallback
import com.fensaza.models.user.VWOUserContext

internal class VwoFlagCheckAction(private val user: VWOUserContext, private val callback: VwoProcessCallback) :
    () -> Unit {
    override fun invoke() {
        try {
            // A null client gives a null flag and so leads to the error path.
            val client: VWO? = VWO.c
            val fmeFlag = client?.a(user)
            if (fmeFlag != null) {
                val holder: GamesLandingViewHolder = callback.holder
                try {
                    if (VwoFmeHelper.b(fmeFlag)) {
                        val animation = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.pulse)
                        holder.itemView.startAnimation(animation)
                    }
                } catch (e: Exception) {
                    Log.e("Vwo-Fme", e.toString())
                }
            } else {
                callback.onError("Error getting flag!")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: e.toString())
        }
    }

}
