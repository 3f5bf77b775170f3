// Stand-in for the Velsarix push SDK's sessions (com.velsarix.android.session).
package com.velsarix.android.session

import android.content.Context
import android.content.SharedPreferences
import com.velsarix.android.SessionClock
import com.velsarix.android.enums.PNSessionScope
import java.util.Date

/**
 * Sessions of the app as the SDK measures them: the current one starts when the manager is made;
 * time in the app over its lifetime adds up in [storage] each time a session is clocked.
 */
class PNSessionManager(context: Context) {
    val storage: SharedPreferences = context.getSharedPreferences("velsarix_sessions", Context.MODE_PRIVATE)
    internal val sessionStart = System.currentTimeMillis()
    internal var lastClock = sessionStart

    fun getScope(scope: PNSessionScope): PNSession? = PNSession(this, scope)

    fun getSession(scope: PNSessionScope?): PNSession? = scope?.let { getScope(it) }
}

/** The session seen through one scope. */
class PNSession(private val manager: PNSessionManager, val scope: PNSessionScope) {

    /** Attributes stored for the app's sessions (keys saved as "attr.<name>"). */
    fun attributes(): Map<String, String> = manager.storage.all
        .filterKeys { it.startsWith(ATTR) }
        .map { (key, value) -> key.removePrefix(ATTR) to value.toString() }
        .toMap()

    /** Adds the time since the last clock to the lifetime total and sets [SessionClock.secondsInScope]. */
    fun clock() {
        val now = System.currentTimeMillis()
        val lifetime = manager.storage.getLong(LIFETIME, 0) + (now - manager.lastClock)
        manager.lastClock = now
        manager.storage.edit().putLong(LIFETIME, lifetime).apply()
        val millis = if (scope == PNSessionScope.LIFETIME_IN_APP) lifetime else now - manager.sessionStart
        SessionClock.secondsInScope = millis / 1000
    }

    private companion object {
        const val ATTR = "attr."
        const val LIFETIME = "lifetime_ms"
    }
}

/** Dates stored per app message. */
object SessionDates {
    /** When the message with [id] was last dismissed, or null if never. */
    @JvmStatic
    fun getMessageDate(storage: SharedPreferences, id: Int): Date? =
        storage.getLong("am_date_$id", -1).takeIf { it >= 0 }?.let { Date(it) }
}
