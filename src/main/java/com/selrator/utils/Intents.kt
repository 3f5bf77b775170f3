package com.selrator.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** Intents to other apps. */
object Intents {

    /** Opens the page in the browser; nothing happens when no app can show it. */
    @JvmStatic
    fun openUrl(context: Context?, url: String) {
        if (context == null) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w("Intents", "no app to open $url")
        }
    }
}
