/*
 * Supplies the network loading, JSON parsing and click wiring for the medium widget. getFeedUrl
 * builds a feed address from the raw config plus the first section id that getFirstSectionId
 * fetches. fetchText downloads text from a URL, and parseArticles reads at most two
 * WidgetArticleModel headlines out of feed JSON. downloadBitmap loads a picture shrunk to at most
 * 500 pixels on its longer side. setArticleClick and setOpenAppClick attach PendingIntents to the
 * widget's RemoteViews, while each loader reports failure with null, an empty list or a fallback
 * value instead of throwing.
 */
package com.dorbeza.widgets

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.RemoteViews
import com.dorbeza.activities.LatArticlesActivity
import com.dorbeza.activities.LatGalleryActivity
import com.dorbeza.activities.MainActivity
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.articles.ArticlesActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object MediumWidgetHelper {

    /**
     * Returns null on any failure (a story without a picture has no URL), including a stream
     * BitmapFactory cannot decode (bitmap is null, so bitmap.width throws and is caught).
     */
    fun downloadBitmap(url: String?): Bitmap? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            val bitmap = BitmapFactory.decodeStream(input)

            // This is the pixel limit for the longer side; an image within it on both sides is
            // returned unscaled.
            val maxSize = 500
            val width = bitmap.width
            val height = bitmap.height

            // Scale down so the longer side fits maxSize, keeping the aspect ratio
            if (width > maxSize || height > maxSize) {
                // For 1000x500 the ratio is 2, giving 500x250; for 400x800 it is 0.5, giving
                // 250x500; a square image above the limit has ratio 1 and becomes 500x500.
                val ratio = width.toFloat() / height.toFloat()
                return Bitmap.createScaledBitmap(
                    bitmap,
                    if (ratio > 1) maxSize else (maxSize * ratio).toInt(),
                    if (ratio > 1) (maxSize / ratio).toInt() else maxSize,
                    true
                )
            }
            bitmap
        } catch (e: Exception) {
            null
        }
    }

    fun fetchText(feedUrl: String): String? {
        try {
            val connection = URL(feedUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Connecting and reading each give up after 10 seconds, and the resulting exception is
            // caught and turned into null.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.doInput = true
            connection.connect()

            // Any status other than 200 yields null without reading the body.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                return connection.inputStream.bufferedReader().use { it.readText() }
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    // Collects at most two headlines from the "chain" items of the main content region.
    fun parseArticles(response: String): ArrayList<WidgetArticleModel> {
        val articles = ArrayList<WidgetArticleModel>()
        try {
            val root = JSONObject(response)
            // A missing regions, main-content or items level returns the empty list rather than an
            // error.
            val regions = root.optJSONObject("regions") ?: return articles
            val mainContent = regions.optJSONObject("main-content") ?: return articles
            val items = mainContent.optJSONArray("items") ?: return articles

            for (i in 0 until items.length()) {
                if (articles.size >= 2) break

                val item = items.optJSONObject(i) ?: continue
                if (item.optString("item_type") != "chain") continue

                val chainItems = item.optJSONArray("items") ?: continue
                // Only the first entry of each chain is read, and later entries are ignored.
                val firstChain = chainItems.optJSONObject(0) ?: continue

                val billboardItems = firstChain.optJSONArray("items") ?: continue

                for (j in 0 until billboardItems.length()) {
                    if (articles.size >= 2) break

                    val billboard = billboardItems.optJSONObject(j) ?: continue
                    val billboardItemsArray = billboard.optJSONArray("items") ?: continue
                    // Each billboard contributes at most its first content object.
                    val content = billboardItemsArray.optJSONObject(0) ?: continue

                    val headline = content.optJSONObject("headline")
                    val title = headline?.optString("text") ?: ""
                    // optString gives an empty string for a missing key, so content without
                    // headline text has a blank title, is skipped below and does not count toward
                    // the two.
                    val url = content.optJSONObject("link")?.optString("url") ?: ""

                    // Tags the link with the widget origin, size and placement as query
                    // parameters.
                    val finalUrl = "$url?origin=widget&size=Medium&type=HomeScreen"
                    // This is null when the content has no media object.
                    val imageUrl = content.optJSONObject("media")?.optString("url")

                    if (title.isNotBlank()) {
                        articles.add(WidgetArticleModel().apply {
                            this.title = title
                            this.imageUrl = imageUrl
                            this.url = finalUrl
                        })
                    }
                }
            }
        } catch (e: Exception) {
            // A malformed response keeps whatever articles were added before the error.
            Log.e("MediumWidgetUpdater", "Failed to parse feed JSON", e)
        }
        return articles
    }

    fun setArticleClick(
        context: Context,
        views: RemoteViews,
        article: WidgetArticleModel?,
        viewId: Int
    ) {
        // A null article leaves the view without a click handler.
        article ?: return

        val articleUrl = article.url

        val articleItems =  arrayListOf(articleUrl)

        val intent = ArticlesActivity.createIntent(
            context,
            LatArticlesActivity::class.java,
            LatGalleryActivity::class.java,
            articleUrl ?: "",
            articleItems,
            "Top Stories",
            null,
            true
        )

        // Places MainActivity beneath the article screen, so Back from the article returns into
        // the app rather than to the home screen.
        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(Intent(context, MainActivity::class.java))
        stackBuilder.addNextIntent(intent)

        // Intents that differ only in extras count as the same PendingIntent, so a shared request
        // code would let FLAG_UPDATE_CURRENT overwrite one article's extras with another's. The
        // URL hash keeps them apart, and a null URL uses 0.
        val pendingIntent = stackBuilder.getPendingIntent(
            articleUrl?.hashCode() ?: 0,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    fun setOpenAppClick(context: Context, views: RemoteViews, viewId: Int) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The request code is fixed at 0, so every open-app click shares one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    suspend fun getFeedUrl(context: Context): String {
        try {
            val json = BufferedReader(InputStreamReader(context.resources.openRawResource(R.raw.config)))
                .use { it.readText() }
            val root = JSONObject(json)
            val sectionUrl = root.optJSONObject("sections")?.optString("sectionUrl")
            // Suspends while getFirstSectionId does its network read, then appends the section id
            // directly to sectionUrl with no separator added.
            return "$sectionUrl${getFirstSectionId(context)}"

        } catch (e: Exception) {
            Log.e("ConfigLoader", "Failed to load config.json", e)
        }
        // Reached only when reading or parsing the config throws.
        return "https://www.newsfeed.example/wp-json/mobile/v2/feed/phone/homepage"
    }

    // Uses the id of the first child section from the site service bar, or "/homepage" on failure.
    suspend fun getFirstSectionId(context: Context): String =
        withContext(Dispatchers.IO) {
            try {
                val json = context.resources.openRawResource(R.raw.config)
                    .bufferedReader().use { it.readText() }
                val root = JSONObject(json)
                // An empty or missing key throws here, so the catch returns "/homepage".
                val url = root.optString("siteServiceV2BarUrl").takeIf { it.isNotEmpty() }
                    ?: throw Exception("siteServiceV2BarUrl not found in config")
                val connection = URL(url).openConnection() as HttpURLConnection
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                val jsonObject = JSONObject(response)
                val children = jsonObject.optJSONArray("children")

                if (children != null && children.length() > 0) {
                    // A first child with no id gives an empty string rather than "/homepage".
                    children.getJSONObject(0).optString("id")
                } else {
                    "/homepage"
                }
            } catch (e: Exception) {
                Log.e("SectionFetcher", "Error fetching dynamic section", e)
                "/homepage"
            }
        }
}
