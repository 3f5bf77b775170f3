package com.dorbeza.widgets

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.RemoteViews
import androidx.work.ListenableWorker.Result
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Builds a fresh RemoteViews on each run and pushes it more than once, so the widget shows
 * progress before the result is known.
 */
internal suspend fun WidgetUpdateWorker.doWorkSteps(): Result {
    val context = applicationContext

    // Build the views from the medium widget layout
    val views = RemoteViews(context.packageName, R.layout.medium_app_widget)

    // Set the open-app click on both root layouts
    MediumWidgetHelper.setOpenAppClick(context, views, R.id.contentRootWidget)
    // Both roots get the open-app click, so a tap opens the app whichever state is shown.
    MediumWidgetHelper.setOpenAppClick(context, views, R.id.noInternetRootWidget)

    // No connection, a failed fetch and an unexpected exception all show the ERROR_NO_INTERNET
    // state. The first two return retry so WorkManager runs the worker again, and an exception
    // returns failure, which it does not retry.
    return try {
        //Network Check
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        // With no active network, capabilities is null, and the check below treats that as not
        // connected.
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }

        // Check if the active network offers internet access
        val isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

        if (!isConnected) {
            // Case: No Internet
            applyWidgetState(views, WidgetState.ERROR_NO_INTERNET)
            pushViews(views)
            return Result.retry()
        }
        // Case: Loading
        applyWidgetState(views, WidgetState.LOADING)
        // The loader is pushed before the fetch, which may be slow, so the user sees it right
        // away.
        pushViews(views) // Push update to show loader immediately

        //Fetch Data
        val rssUrl = MediumWidgetHelper.getFeedUrl(context)
        val xmlData = MediumWidgetHelper.fetchText(rssUrl)

        if (xmlData == null) {
            // Case: Error Fetching (treat as no internet/connection error)
            applyWidgetState(views, WidgetState.ERROR_NO_INTERNET)
            pushViews(views)
            return Result.retry()
        }

        val articles = MediumWidgetHelper.parseArticles(xmlData)

        if (articles.isNotEmpty()) {
            // Case: Loaded Successfully

            val mainArticle = articles[0]
            // With a single article, the secondary headline is blanked and gets no click action.
            val secondaryArticle = articles.getOrNull(1)
            val imageBitmap = MediumWidgetHelper.downloadBitmap(mainArticle.imageUrl)

            // Update UI Elements
            views.setTextViewText(R.id.textViewMainHeadline, mainArticle.title)
            // An empty string clears any headline left over from an earlier update.
            views.setTextViewText(R.id.textViewSecondaryHeadline, secondaryArticle?.title ?: "")

            // Show the main image if it was downloaded
            if (imageBitmap != null) {
                views.setImageViewBitmap(R.id.imageViewMainStory, imageBitmap)
            } else {
                // If image fails to load, hide it within the loaded state
                views.setViewVisibility(R.id.imageViewMainStory, View.GONE)
            }

            // Set Click Listeners
            MediumWidgetHelper.setArticleClick(context, views, articles[0], R.id.mainStoryContainer)
            if (articles.size > 1) {
                MediumWidgetHelper.setArticleClick(context, views, articles[1], R.id.textViewSecondaryHeadline)
            }

            // Update Date (only on success)
            val locale = context.resources.configuration.locales[0]
            // Uses the first configured locale, so "EEE, MMM d, yyyy" gives a local form such as
            // "Mon, Mar 4, 2024" in English.
            val sdf = SimpleDateFormat("EEE, MMM d, yyyy", locale)
            views.setTextViewText(R.id.textViewDate, sdf.format(Date()))

            // Set the final, successful state
            applyWidgetState(views, WidgetState.LOADED)

        } else {
            // Case: Data fetched successfully, but articles list is empty (Content Error)
            applyWidgetState(views, WidgetState.ERROR_NO_INTERNET)
        }

        // An empty article list also reaches this push and returns success, so no retry follows.
        pushViews(views)
        Result.success()

    } catch (e: Exception) {
        // Catch any other unexpected exceptions (e.g., network timeout, parsing crash)
        // Apply the No Internet/Error state.
        applyWidgetState(views, WidgetState.ERROR_NO_INTERNET)
        pushViews(views)
        Result.failure()
    }
}
