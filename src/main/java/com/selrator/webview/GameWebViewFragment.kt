/*
 * Web view fragment for game pages that hides the host activity's toolbar and up arrow while shown
 * and restores them when destroyed. onViewCreated reads the game URL from the "web_url_param"
 * argument and the games URL from BaseMainActivity, both defaulting to an empty string. onPause
 * runs two scripts in the page before the superclass pause.
 */
package com.selrator.webview

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.BaseMainActivity
import com.ixtania.android_google_analytics.AnalyticsUtils

class GameWebViewFragment : WebViewFragment() {

  lateinit var gameURL: String
  lateinit var puzzmoGamesUrl: String

  var toolbar: Toolbar? = null
  var doneButton: Button? = null
  var hostActivity: AppCompatActivity? = null
  var analyticsUtils: AnalyticsUtils? = null

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Requires an AppCompatActivity host, or the cast throws.
    hostActivity = requireActivity() as AppCompatActivity

    gameURL = arguments?.getString("web_url_param") ?: ""
    puzzmoGamesUrl = BaseMainActivity.puzzmoGamesUrl ?: ""
    analyticsUtils = AnalyticsUtils(requireContext())

    toolbar = hostActivity?.findViewById(R.id.toolbar)
    doneButton = toolbar?.findViewById(R.id.toolbar_done_button)
    hostActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)

    toolbar?.isVisible = false
  }

  override fun onResume() {
    super.onResume()

    if (gameURL == puzzmoGamesUrl) {
    }
  }

  override fun onPause() {
    // Both scripts are skipped when webView is null and run before super.onPause.
    webView?.evaluateJavascript(
      "(function() { window.dispatchEvent(new Event('beforeunload')); })();",
      null
    );
    webView?.evaluateJavascript(
      "window.addEventListener('beforeunload', function() { " +
        " localStorage.setItem('forceSaveKey', 'true'); " +
        " setTimeout(function() { }, 500); " +
        "});",
      null
    )
    super.onPause()
  }

  override fun onDestroy() {
    super.onDestroy()

    // The done button is hidden and the up arrow restored only when both views were found; the
    // toolbar is shown again in every case.
    if (toolbar != null && doneButton != null) {
      doneButton?.isVisible = false
      hostActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    toolbar?.isVisible = true
  }

  companion object {

  }
}
