// Stand-in for the Velsarix push SDK's attribute lookup (com.velsarix.android.getAttribute).
package com.velsarix.android

/** The value stored for [key] in a session's attributes, or null. */
fun Map<String, String>.getAttribute(key: String): String? = this[key]
