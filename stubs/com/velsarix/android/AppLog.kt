// Stand-in for the Velsarix push SDK's logger (com.velsarix.android.AppLog and the top-level `log`).
package com.velsarix.android

import android.util.Log
import com.velsarix.android.enums.PNLogLevel

/** The SDK's log: writes to the Android log at or above [level]. */
class AppLog {
    var level: PNLogLevel = PNLogLevel.INFO

    fun isEnabled(level: PNLogLevel): Boolean = level.ordinal >= this.level.ordinal

    fun log(message: String) = info(message)

    fun debug(message: String) {
        if (isEnabled(PNLogLevel.DEBUG)) Log.d(TAG, message)
    }

    fun info(message: String) {
        if (isEnabled(PNLogLevel.INFO)) Log.i(TAG, message)
    }

    fun error(message: String) {
        if (isEnabled(PNLogLevel.ERROR)) Log.e(TAG, message)
    }

    companion object {
        private const val TAG = "PushSDK"

        @JvmStatic
        val instance = AppLog()

        @JvmStatic
        val logger: AppLog
            get() = instance
    }
}

/** The SDK's shared log. */
val log: AppLog
    get() = AppLog.logger
