/*
 * Stateless helpers that start VIEW intents; openLiveBlog() tries the app's own activities first
 * and falls back to openUrl().
 */
package com.selrator.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** Intents to other apps, and to the app's own screens by link. */
object Intents {

    /** Opens the page in the browser; nothing happens when no app can show it. */
    @JvmStatic
    fun openUrl(context: Context?, url: String) {
        // A null context is ignored, so callers from detached fragments need no check of their
        // own.
        if (context == null) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w("Intents", "no app to open $url")
        }
    }

    /**
     * Opens a live blog: in the app when it takes the blog's link (the main screen opens the
     * site's links as articles), else in the browser.
     */
    @JvmStatic
    fun openLiveBlog(context: Context, url: String) {
        // setPackage limits resolution to this app, so resolveActivity() is non-null only when one
        // of its own activities accepts the link.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            // The fallback intent names no package, so any app may take it; when none can,
            // openUrl() only logs.
            openUrl(context, url)
        }
    }
}
