@file:JvmName("ExtensionsKt")

package com.main.paywall.util

import android.net.Uri

/**
 * The registrable domain of url, for cookies: its host without a leading "www." (so "example.com"
 * for "https://www.example.com/a"); "" when url has no host.
 */
fun extractDomain(url: String?): String {
    val host = url?.let { Uri.parse(it).host } ?: return ""
    return host.removePrefix("www.")
}
