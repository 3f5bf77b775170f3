// Stand-in for the Velsarix push SDK's screen that a tap on a posted push starts
// (com.velsarix.android.NotificationOpenActivity).
package com.velsarix.android

import android.app.Activity
import com.velsarix.android.models.PNNotificationInteraction

/** Hands the tapped push's landing url to [PushSDK.open], as an opening push does, and closes. */
class NotificationOpenActivity : Activity() {

    override fun onResume() {
        super.onResume()
        intent.getStringExtra(EXTRA_URL)?.let { PushSDK.open(it, PNNotificationInteraction()) }
        finish()
    }

    companion object {
        const val EXTRA_URL = "landing_url"
    }
}
