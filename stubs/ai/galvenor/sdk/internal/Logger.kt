// Stand-in for the audio SDK's logger (ai.galvenor.sdk.internal.Logger).
package ai.galvenor.sdk.internal

import android.util.Log

/** Debug log of the audio SDK. */
object Logger {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
