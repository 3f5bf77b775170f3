// Stand-in for the video player SDK (com.quadator.connatixplayersdk.internal.imasdk.models.IMAPlayerAdEvent).
package com.quadator.connatixplayersdk.internal.imasdk.models

/** An ad event sent by the player script: its type and JSON data. */
data class IMAPlayerAdEvent(val type: String, val data: String?)
