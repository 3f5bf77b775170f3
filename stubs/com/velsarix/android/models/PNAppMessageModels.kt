// Stand-in for the Velsarix push SDK's in-app message models (com.velsarix.android.models), as
// decoded from the SDK's JSON with kotlinx.serialization.
package com.velsarix.android.models

import com.velsarix.android.enums.DeviceOrientation
import com.velsarix.android.enums.PNAppMessagePosition
import com.velsarix.android.enums.PNConditionTriggerQualifier
import com.velsarix.android.enums.PNSessionScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** When and how a message may show: its conditions, behaviour and end date. */
@Serializable
data class PNSchedule(
    val conditions: PNAppMessageConditions? = null,
    val behavior: PNAppMessageBehavior? = null,
    @SerialName("end_date") @Serializable(with = IsoDateSerializer::class) val endDate: Date? = null,
)

/** How a shown message behaves. */
@Serializable
data class PNAppMessageBehavior(
    val redisplay: PNRedisplay? = null,
    @SerialName("display_animation") val displayAnimation: String? = null,
    @SerialName("intercept_touches") val interceptTouches: Boolean? = null,
    @SerialName("close_on_backdrop_click") val closeOnBackdropClick: Boolean? = null,
)

/** Whether a message may show again, and how long after it was dismissed. */
@Serializable
data class PNRedisplay(val enabled: Boolean = false, val interval: PNDuration? = null)

@Serializable
data class PNDuration(val seconds: Long)

/** The session scope a message is measured in, its triggers and the time needed in scope. */
@Serializable
data class PNAppMessageConditions(
    val scope: PNSessionScope? = null,
    val triggers: PNTriggers? = null,
    @SerialName("time_in_scope") val timeInScope: PNDuration? = null,
) {
    /** Every trigger key named in the conditions. */
    fun triggerKeys(): List<String> =
        triggers?.orTriggers.orEmpty().flatMap { or -> or.andTriggers.orEmpty().flatMap { it.keys } }.distinct()
}

/** Trigger groups that must all hold. */
@Serializable
data class PNTriggers(@SerialName("or") val orTriggers: List<PNOrTrigger>? = null)

/** Per trigger key, the qualifier and value to compare the stored trigger value with. */
@Serializable
data class PNOrTrigger(@SerialName("and") val andTriggers: List<Map<String, Map<PNConditionTriggerQualifier, String>>>? = null)

/** Look of a message. */
@Serializable
data class PNAppMessageTheme(
    @SerialName("close_button_visible") val closeButtonVisible: Boolean? = null,
    @SerialName("position") val positionConfig: PNAppMessagePositionConfig? = null,
    val orientation: DeviceOrientation? = null,
    @SerialName("hide_backdrop") val hideBackdrop: Boolean? = null,
    val margins: PNMargins? = null,
    @SerialName("corner_radius") val cornerRadius: PNCornerRadius? = null,
)

/** Banner position per kind of device. */
@Serializable
data class PNAppMessagePositionConfig(val phone: PNAppMessagePosition? = null, val tablet: PNAppMessagePosition? = null)

/** Margins in dp. */
@Serializable
data class PNMargins(val left: Int? = null, val top: Int? = null, val right: Int? = null, val bottom: Int? = null)

/** Corner radius in dp. */
@Serializable
data class PNCornerRadius(val radius: Int? = null)

/** ISO-8601 date text ("2024-05-01T12:00:00Z" or with an offset) to [Date]. */
object IsoDateSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor("IsoDate", PrimitiveKind.STRING)

    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)

    override fun deserialize(decoder: Decoder): Date = format().parse(decoder.decodeString())!!

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(format().format(value))
}
