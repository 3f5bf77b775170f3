/*
 * Handles the result of a high-resolution image download started to print a template page, and
 * drives the fragment's print state. A non-empty result goes to the fragment's printHighResImages
 * and then clears printInProgress. An empty result becomes a FILE_NOT_FOUND error and is handled
 * as a failure. onDownloadFailed shows a toast, reports the error and clears printInProgress in
 * its finally block.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.ui.component.print.HighResImageDownloader
import com.sollario.utilities.NetworkUtils
import com.spreedinc.providers.talrotia.ladailynews.R

internal class TemplatePageFragmentPrintCallback(
    private val fragment: TemplatePageFragment
) : HighResImageDownloader.DownloadCallback {

    override fun onImagesDownloaded(images: Map<Int, String>) {
        try {
            // An empty map counts as a failure; onDownloadFailed then clears printInProgress.
            if (images.isEmpty()) {
                // No images downloaded successfully
                onDownloadFailed(ContentException(ContentException.Reason.FILE_NOT_FOUND, "TemplatePageFragment"))
                return
            }

            // Continue with printing using the downloaded images
            fragment.printHighResImages(images)
            fragment.printInProgress = false
        } catch (t: Throwable) {
            // Errors while printing go to the fragment's onPrintError instead of the failure
            // toast.
            fragment.onPrintError(t)
        }
    }

    override fun onDownloadFailed(error: ContentException?) {
        try {
            val activity = fragment.activity
            if (error != null) {
                if (activity != null) {
                    val hasNetwork = NetworkUtils.isNetworkAvailable(activity)
                    // && binds tighter than ||, so CONNECTION_ERROR always gets the offline
                    // message, MISSING_CACHE gets it only without a network, and every other
                    // reason gets the try-again message. Each text is looked up by translation
                    // key, with a string resource as the fallback.
                    PSUtils.displayToast(
                        activity, if (error.error == ContentException.Reason.MISSING_CACHE && !hasNetwork || error.error == ContentException.Reason.CONNECTION_ERROR) PSLanguageTranslations.getTranslation("goneWrongInternet", activity.resources.getString(R.string.error_openingLink_offline)) else PSLanguageTranslations.getTranslation("goneWrongTryAgain", activity.resources.getString(R.string.registration_form_error))
                    )
                }
            }
            // The error is reported even when no activity is attached to show the toast.
            ReaderManager.reportError(error)
        } catch (t: Throwable) {
            t.printStackTrace()
        } finally {
            fragment.printInProgress = false
        }
    }
}
