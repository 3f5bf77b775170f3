/*
 * Forwards push SDK events to the app's analytics, with behaviour chosen by a kind fixed at
 * construction. Other kinds ignore the event.
 */
package com.dorbeza

import android.os.Bundle
import com.ixtania.android_google_analytics.Ga4Analytics
import com.selrator.BaseApplication

/**
 * The app's handlers of push SDK events; [kind] picks one. Kind 0 reports each event ("received",
 * "opened", ...) to Google Analytics under its name, with the event's properties as parameters.
 */
class PushEventHandler(private val kind: Int) : (String, Map<String, Any?>) -> Unit {

    override fun invoke(event: String, properties: Map<String, Any?>) {
        when (kind) {
            0 -> {
                val params = Bundle()
                for ((key, value) in properties) {
                    // Every value is sent as text, so 3 becomes "3". A null value stays null under
                    // its key.
                    params.putString(key, value?.toString())
                }
                Ga4Analytics(BaseApplication.getInstance()).logEvent(params, event)
            }
        }
    }
}
