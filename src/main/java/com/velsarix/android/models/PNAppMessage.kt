/*
 * Models one in-app message decoded from JSON and decides whether it may be shown now. getPosition
 * turns the style and theme into a screen position, and isDisplayable runs a chain of gates. The
 * gates check for template content, the redisplay flag and lock interval, a resolvable session
 * scope, schedule end dates, custom trigger thresholds and time in scope. isDisplayable reads the
 * mutable hasDisplayed flag, the per-message date in SessionDates storage and the shared
 * SessionClock.secondsInScope value after clocking the active session.
 */
package com.velsarix.android.models

import android.content.Context
import com.velsarix.android.AppLog
import com.velsarix.android.SessionClock
import com.velsarix.android.enums.PNAppMessagePosition
import com.velsarix.android.enums.PNAppMessageStyle
import com.velsarix.android.enums.PNConditionTriggerQualifier
import com.velsarix.android.enums.PNDeviceIdiom
import com.velsarix.android.enums.PNSessionScope
import com.velsarix.android.extensions.timeBetween
import com.velsarix.android.getAttribute
import com.velsarix.android.session.PNSessionManager
import com.velsarix.android.session.SessionDates
import com.spreedinc.providers.talrotia.ladailynews.R
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class PNAppMessage(
    val id: Int,
    val name: String? = null,
    val priority: Int = 0,
    val style: PNAppMessageStyle = PNAppMessageStyle.UNKNOWN,
    val schedules: List<PNSchedule>,
    @SerialName("template_html")
    val templateHtml: String? = null,
    @SerialName("template_url")
    val templateUrl: String? = null,
    val theme: PNAppMessageTheme? = null
) {
    /**
     * Starts false on every instance; isDisplayable reads it to decide whether the redisplay rules
     * apply.
     */
    var hasDisplayed: Boolean = false

    /**
     * Computed once at construction from the theme; false when there is no theme or its flag is
     * null.
     */
    val closeButtonVisible: Boolean = theme?.closeButtonVisible ?: false

    /**
     * Only the first schedule's conditions are used; an empty schedule list yields null.
     */
    val conditions: PNAppMessageConditions?
        get() = schedules.firstOrNull()?.conditions

    /**
     * Without conditions or a scope, the message is treated as SESSION_START scoped.
     */
    val sessionScope: PNSessionScope
        get() = conditions?.scope ?: PNSessionScope.SESSION_START

    val isFullscreen: Boolean
        get() = style == PNAppMessageStyle.FULLSCREEN

    val isModal: Boolean
        get() = style == PNAppMessageStyle.MODAL

    /**
     * FULLSCREEN and MODAL styles ignore the theme; every other style picks the tablet or phone
     * entry of the theme's position config.
     */
    fun getPosition(context: Context): PNAppMessagePosition {
        return when (style) {
            PNAppMessageStyle.FULLSCREEN -> {
                PNAppMessagePosition.FULLSCREEN
            }
            PNAppMessageStyle.MODAL -> {
                PNAppMessagePosition.CENTER
            }
            else -> {
                // The device class comes from the isTablet boolean resource, not from screen
                // measurements.
                val isTablet = context.resources.getBoolean(R.bool.isTablet)
                val idiom = if (isTablet) PNDeviceIdiom.TABLET else PNDeviceIdiom.PHONE

                // A config built with a null argument stands in when the theme has no position
                // config.
                val posConfig = theme?.positionConfig ?: PNAppMessagePositionConfig(null)
                val position = when (idiom) {
                    PNDeviceIdiom.TABLET -> {
                        posConfig.tablet
                    }
                    else -> {
                        posConfig.phone
                    }
                }

                // A missing position for the chosen device class falls back to BOTTOM.
                position ?: PNAppMessagePosition.BOTTOM
            }
        }
    }

    companion object {
        private const val TAG = "PNAppMessage"
        /**
         * Returns whether the given App Message is eligible to display.
         * @param message App Message being checked
         * @param sessionManager Current reference to Session Manager data
         */
        fun isDisplayable(
            message: PNAppMessage,
            sessionManager: PNSessionManager,
            queuePosition: Int
        ): Boolean {
            val schedules = message.schedules
            val am_id = message.id
            // A message with neither template HTML nor a template URL skips every check and
            // returns false.
            if (message.templateHtml != null || message.templateUrl != null) {
                // an already displayed message needs redisplay enabled
                if (message.hasDisplayed && schedules.firstOrNull()?.behavior?.redisplay?.enabled != true) {
                    return false
                }

                // display up to 1 times per duration
                schedules.firstOrNull()?.behavior?.redisplay?.interval?.let { display ->
                    val messageSessionDate = SessionDates.getMessageDate(sessionManager.storage, am_id)
                    // With no stored date for this id the lock is skipped. abs makes the result
                    // independent of the date's order. Example: interval 3600 s, date stored 600 s
                    // apart, already displayed, so 600 <= 3600 returns false.
                    if (messageSessionDate != null) {
                        val durationSeconds = abs(timeBetween(messageSessionDate, TimeUnit.SECONDS, Date()))
                        if (message.hasDisplayed && durationSeconds <= display.seconds) {
                            AppLog.logger.info("[$TAG] $am_id locked in dismissed state for $durationSeconds more seconds")
                            return false
                        }
                    }
                }

                // Session Scope
                val session = sessionManager.getScope(message.sessionScope)
                // An unresolvable scope blocks display.
                if (session == null) {
                    AppLog.logger.error("[$TAG] Unable to retrieve scope: ${message.sessionScope.name.lowercase()}")
                    return false
                }

                /**
                 * Conditions can have an end date, so we should make sure that this App Message hasn't passed it.
                 */
                val now = Calendar.getInstance()
                now.timeZone = TimeZone.getTimeZone("UTC")
                // Passes when any schedule has no end date or ends after now; an empty schedule
                // list fails here.
                if (schedules.any { it.endDate?.after(now.time) ?: true }) {
                    val triggersString =
                        session.attributes().getAttribute("am_triggers")
                    // The am_triggers attribute must be a JSON object of string keys to string
                    // values. A missing attribute gives an empty map, and malformed JSON throws
                    // out of isDisplayable.
                    val triggers: HashMap<String, String> =
                        triggersString?.let { Json.decodeFromString(it) } ?: hashMapOf()
                    /**
                     * This block is responsible for checking the Custom scope parameter.
                     */
                    val withinCustom = if (message.sessionScope == PNSessionScope.CUSTOM && message.conditions != null) {
                        // iterate over all of the app message trigger data
                        // eligible if any matching trigger passes the parameter check
                        triggers.filter { trigger ->
                            trigger.key in (message.conditions?.triggerKeys() ?: listOf())
                        }.iterator().asSequence().any { (key, value) ->
                            var eligible = true
                            // Only trigger entries whose keys appear in triggerKeys reach this
                            // lambda. withinCustom is true if any entry passes, so a custom
                            // message with no matching stored trigger is not displayable.
                            if (message.conditions?.scope == PNSessionScope.CUSTOM) {
                                eligible = (message.conditions?.triggerKeys()?.contains(key) != false)
                                if (!eligible) {
                                    // return as soon as a trigger doesn't match the criteria
                                    return@any false
                                }
                                // A null trigger list fails the entry, while an empty list passes
                                // it.
                                val orTriggers = message.conditions?.triggers?.orTriggers ?: return@any false
                                if (orTriggers.isEmpty()) return@any true
                                // Every orTrigger must pass. For each one, only the first
                                // andTrigger's values for this key are used, and any qualifier
                                // pair passing is enough. Example: stored "5" against {GT: "3"}
                                // gives 5.0 > 3.0, which is true.
                                val orLogicEligible = orTriggers.all { orTrigger ->
                                    val andTriggers = orTrigger.andTriggers?.map { andTrigger ->
                                        andTrigger.filterKeys { it == key }.values
                                    }?.firstOrNull() ?: return@all false
                                    // A stored trigger value that is not numeric fails this
                                    // orTrigger.
                                    val triggerValueDecimal = value.toDoubleOrNull() ?: return@all false
                                    andTriggers.any { andTrigger ->
                                        andTrigger.any { (qualifier, triggerValueString) ->
                                            val andTriggerValueDecimal = triggerValueString.toDoubleOrNull() ?: return@any false
                                            when (qualifier) {
                                                PNConditionTriggerQualifier.GT -> {
                                                    triggerValueDecimal > andTriggerValueDecimal
                                                }
                                                PNConditionTriggerQualifier.GTE -> {
                                                    triggerValueDecimal >= andTriggerValueDecimal
                                                }
                                                PNConditionTriggerQualifier.LT -> {
                                                    triggerValueDecimal < andTriggerValueDecimal
                                                }
                                                PNConditionTriggerQualifier.LTE -> {
                                                    triggerValueDecimal <= andTriggerValueDecimal
                                                }
                                                PNConditionTriggerQualifier.EQUAL -> {
                                                    // EQUAL compares the parsed doubles exactly, so "2"
                                                    // and "2.0" are equal.
                                                    triggerValueDecimal == andTriggerValueDecimal
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!orLogicEligible) {
                                    // return as soon as a trigger doesn't match the criteria
                                    return@any false
                                }
                            }
                            eligible
                        }
                    } else {
                        // Non-custom scopes, and messages without conditions, pass the custom
                        // check.
                        true
                    }

                    if (withinCustom) {
                        // Time in Scope Condition
                        val withinTime = when {
                            // The time-in-scope requirement applies only to the two time-based
                            // scopes.
                            message.conditions != null && (message.sessionScope == PNSessionScope.LIFETIME_IN_APP || message.sessionScope == PNSessionScope.SESSION_TIME_IN_APP) -> {
                                val requiredTime = message.conditions?.timeInScope?.seconds
                                if (requiredTime != null) {
                                    val activeSession =
                                        sessionManager.getSession(message.conditions?.scope)
                                    if (activeSession != null) {
                                        // The session is clocked before the shared
                                        // SessionClock.secondsInScope is read. Example: required
                                        // 30 s with 45 s in scope passes.
                                        activeSession.clock()
                                        val scopeTime = SessionClock.secondsInScope
                                        if (scopeTime >= requiredTime) {
                                            true
                                        } else {
                                            AppLog.logger.debug("[$TAG] $am_id time-in-scope condition not satisfied: ${requiredTime}s")
                                            false
                                        }
                                    } else {
                                        // No active session for the scope, or no timeInScope
                                        // requirement, lets the message through.
                                        true
                                    }
                                } else {
                                    true
                                }
                            }
                            else -> true
                        }

                        if (withinTime) {
                            return true
                        }
                    }
                }
            }
            // Every failing path that does not return early, including a failed custom or time
            // check, ends here as not displayable.
            return false
        }
    }
}
