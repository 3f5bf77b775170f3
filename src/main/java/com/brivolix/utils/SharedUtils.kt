package com.brivolix.utils

import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.spreedinc.providers.talrotia.ladailynews.R
import java.util.regex.Pattern

class SharedUtils {
    companion object{

        /**
         * Returns false for a foreign domain, a non-dated path or any exception, never throwing.
         */
        fun isArticleUrlValid(articleUrl: String, appDomain: String): Boolean {
            try {
                // Regular expression to match the domain (ignoring a leading www)
                val domainRegex = Regex("https?://(www\\.)?([^/:]+)")

                // Extract the domain from the provided appDomain
                val appDomainMatch = domainRegex.find(appDomain)
                // An appDomain with no http or https scheme yields an empty base domain, so only
                // article URLs that also fail to match can pass this step.
                val appBaseDomain = appDomainMatch?.groups?.get(2)?.value ?: ""

                // Extract the domain from the articleUrl
                val articleUrlMatch = domainRegex.find(articleUrl)
                val articleBaseDomain = articleUrlMatch?.groups?.get(2)?.value ?: ""

                // Check if article URL has the same base domain as the app URL
                if (articleBaseDomain != appBaseDomain) {
                    return false
                }
                val regex =
                    "^https?://(?:www\\.)?[a-zA-Z0-9.-]+\\.com/(\\d{4})/(\\d{2})/(\\d{2})/.*$" // May have params and may not
                val pattern = Pattern.compile(regex)
                val matcher = pattern.matcher(articleUrl)
                val isValid = matcher.matches()
                return isValid
            } catch (e: Exception) {
                Log.e("isArticleUrlFormatValid" + "Exception", e.stackTraceToString())
            }
            return false
        }

        fun showSnackbar(message: Int, rootView: View) {
            val snackbar = Snackbar.make(
                rootView,
                rootView.resources.getText(message),
                Snackbar.LENGTH_SHORT
            )

            // Style the Snackbar view
            val snackbarView = snackbar.view
            // Relies on the Material Snackbar layout exposing its text view under snackbar_text.
            val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
            textView.setTypeface(null, Typeface.BOLD) // Set font weight
            textView.gravity = 1 // Center the text horizontally
            textView.textAlignment = View.TEXT_ALIGNMENT_CENTER // Align text to center
            // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
            // second time.
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                rootView.context.resources.getDimension(R.dimen.snackbar_text_size)
            ) // Set original text size
            // Set Snackbar width and position
            val params = snackbarView.layoutParams as CoordinatorLayout.LayoutParams
            params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT // Make the Snackbar wrap its content
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL // Position at bottom center
            // The margin is in raw pixels, so its visual height varies with screen density.
            params.bottomMargin = 200 // Set margin from the bottom
            snackbarView.layoutParams = params

            // Set the background to a rounded pill shape
            snackbarView.background = rootView.context.getDrawable(R.drawable.bg_snackbar_pill)

            snackbar.show()
        }
    }
}
