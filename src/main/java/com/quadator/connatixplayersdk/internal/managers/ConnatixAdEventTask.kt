/*
 * Handles one IMA ad event for a ConnatixPlayer in one of two modes, chosen by which constructor
 * built the task. Mode 0 adds a hidden full-size RelativeLayout holding a new IMAPlayerContainer
 * to the player's connatixRelativeLayout. It then links a new IMAPlayerController to them,
 * registers it in player.imaPlayerControllers, and passes it the event. Mode 1 finds the
 * registered controller whose id matches adId and forwards the event, so it only reaches a
 * controller once a mode-0 task for that id has run. Since run() changes views, it must execute on
 * the UI thread.
 */
package com.quadator.connatixplayersdk.internal.managers

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.quadator.connatixplayersdk.external.ConnatixPlayer
import com.quadator.connatixplayersdk.internal.imasdk.IMAPlayerContainer
import com.quadator.connatixplayersdk.internal.imasdk.IMAPlayerController
import com.quadator.connatixplayersdk.internal.imasdk.models.IMAPlayerAdEvent
import com.spreedinc.providers.talrotia.ladailynews.R
import java.lang.ref.WeakReference

class ConnatixAdEventTask : Runnable {

    val player: ConnatixPlayer
    val event: IMAPlayerAdEvent
    val adId: String
    // 0 creates a new ad player for the event, 1 forwards the event to an existing one
    val mode: Int

    /**
     * Argument order (player, event, adId) selects forwarding to an existing controller.
     */
    constructor(player: ConnatixPlayer, event: IMAPlayerAdEvent, adId: String) {
        this.player = player
        this.event = event
        this.adId = adId
        mode = 1
    }

    /**
     * Argument order (player, adId, event) selects creating a new controller.
     */
    constructor(player: ConnatixPlayer, adId: String, event: IMAPlayerAdEvent) {
        this.player = player
        this.event = event
        this.adId = adId
        mode = 0
    }

    override fun run() {
        when (mode) {
            0 -> {
                val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)

                var relativeLayout = RelativeLayout(player.context)
                relativeLayout.setBackgroundColor(Color.TRANSPARENT)
                relativeLayout.layoutParams = layoutParams
                // The wrapper is added invisible, and nothing in this task makes it visible.
                relativeLayout.visibility = View.INVISIBLE
                player.findViewById<RelativeLayout>(R.id.connatixRelativeLayout).addView(relativeLayout)

                var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                var imaPlayerContainer = IMAPlayerContainer(player.context)
                imaPlayerContainer.layoutParams = params
                relativeLayout.addView(imaPlayerContainer)

                var container = imaPlayerContainer
                var context = player.context.applicationContext
                var activity = player
                var displayMetrics = activity.resources.displayMetrics
                var density = displayMetrics.density
                var adId = adId
                var controller = IMAPlayerController(context, container, adId, density)

                var imaPlayerController = controller
                // Weak references let the container and controller point at each other and at the
                // player without holding them strongly. The player's controller list is the strong
                // owner.
                container.setDelegate(WeakReference(imaPlayerController))
                imaPlayerController.playerReference = WeakReference(player)
                player.imaPlayerControllers.add(imaPlayerController)
                imaPlayerController.onAdEvent(event)

            }
            else -> {
                // first throws NoSuchElementException when no controller id matches, and the catch
                // drops the event without further effect.
                try {
                    player.imaPlayerControllers.first { it.id == adId }
                            .onAdEvent(event)
                } catch (ex: Exception) {
                    // no controller registered for this id
                }

            }
        }
    }
}
