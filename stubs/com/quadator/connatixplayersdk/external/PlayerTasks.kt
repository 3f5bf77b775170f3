// Stand-in for the video player SDK's helper tasks (com.quadator.connatixplayersdk.external).
package com.quadator.connatixplayersdk.external

import android.os.HandlerThread
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.quadator.connatixplayersdk.internal.imasdk.IMAPlayerController
import java.net.URL

/** Matches the ad players of one ad slot id. */
class ImaClearResourcesListener(val id: String?) : (IMAPlayerController) -> Boolean {
    override fun invoke(controller: IMAPlayerController): Boolean = controller.id == id
}

/**
 * The early "player initialising" signal to the vendor's tracking endpoint. Tracking has no server
 * here, so the signal goes nowhere; the thread it ran on is ended.
 */
class SignalEarliestPlayerInitTask(val url: URL, val handlerThread: HandlerThread) : Runnable {
    override fun run() {
        Logger.log(LogLevel.DEBUG, "ConnatixPlayer", "init signal not sent: $url")
        handlerThread.quit()
    }
}
