package com.evrerel.flagship.features.sections

import android.content.Context
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse
import com.evrerel.flagship.features.sections.model.PageBuilderJson
import com.selrator.content.VolleyPageFactory
import org.json.JSONObject
import rx.Observable
import rx.schedulers.Schedulers
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Loads section fronts from the page-builder feed: a section's URL is the one the app's page
 * factory gives for its bundle name, else the feed's base URL (the app config's
 * sections.sectionUrl) followed by the bundle name. A 415 answer means the
 * app can't show the page (FourFifteenException, with the URL to open in a browser); a missing
 * bundle name gives a NullPointerException (no content).
 */
open class PageManager(val sectionUrl: String, private val pageFactory: VolleyPageFactory? = null) {

    /** The page at url can't be shown in the app; it can be opened in a browser. */
    class FourFifteenException(private val url: String) : IOException("HTTP 415: $url") {
        fun url(): String = url
    }

    fun urlFor(bundleName: String): String = pageFactory?.getPageUrl(bundleName) ?:
        if (sectionUrl.endsWith("/") || bundleName.startsWith("/")) sectionUrl + bundleName else "$sectionUrl/$bundleName"

    /** Emits the section's page once, read on an IO thread; force skips cached copies. */
    open fun load(bundleName: String?, force: Boolean): Observable<PageBuilderAPIResponse> =
        Observable.fromCallable {
            if (bundleName == null) throw NullPointerException("no section to load")
            fetch(urlFor(bundleName), force)
        }.subscribeOn(Schedulers.io())

    protected open fun fetch(url: String, force: Boolean): PageBuilderAPIResponse {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.useCaches = !force
            if (force) connection.setRequestProperty("Cache-Control", "no-cache")
            when (val code = connection.responseCode) {
                HttpURLConnection.HTTP_OK -> {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    return PageBuilderJson.parse(body) ?: throw NullPointerException("empty page: $url")
                }
                HTTP_UNSUPPORTED_MEDIA_TYPE -> throw FourFifteenException(url)
                else -> throw IOException("HTTP $code: $url")
            }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val TIMEOUT_MS = 15000
        const val HTTP_UNSUPPORTED_MEDIA_TYPE = 415

        /** A manager for the feed that the bundled app config (res/raw/config.json) names. */
        @JvmStatic
        fun fromConfig(context: Context): PageManager {
            val json = context.resources.openRawResource(R.raw.config).bufferedReader().use { it.readText() }
            return PageManager(JSONObject(json).getJSONObject("sections").getString("sectionUrl"))
        }
    }
}
