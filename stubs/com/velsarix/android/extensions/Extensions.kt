// Stand-in for the Velsarix push SDK's helpers (com.velsarix.android.extensions).
package com.velsarix.android.extensions

import org.json.JSONObject
import java.util.Date
import java.util.concurrent.TimeUnit

/** Time from [from] to [to] in [unit], truncated; negative when [to] is earlier. */
fun timeBetween(from: Date, unit: TimeUnit, to: Date): Long =
    unit.convert(to.time - from.time, TimeUnit.MILLISECONDS)

/** The map as a JSON object text; nested maps and lists become JSON objects and arrays. */
fun Map<*, *>.toJsonString(): String = JSONObject(this).toString()
