// Stand-in for the Velsarix push SDK (com.velsarix.android.SessionClock).
package com.velsarix.android

/** Seconds spent in the scope of the session that was clocked last (see PNSession.clock). */
object SessionClock {
    @JvmStatic
    var secondsInScope: Long = 0
}
