/*
 * Activity that shows one web page in a fragment. onCreate reads the URL, title, cookie and game
 * flag from intent extras, marks the URL as read and opens a GameWebViewFragment or a plain
 * WebViewFragment. It also stores the cookie for the URL and sets up the toolbar, the insets and
 * the footer. As the fragment's event listener, it shows the toolbar progress bar while a page
 * loads and allows third-party cookies once the web view is ready. The back key and the menu
 * actions work on the current fragment's web view when it is a WebViewFragment and otherwise fall
 * through to the base class.
 */
package com.selrator.webview

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat.Type.systemBars
import androidx.core.view.updatePadding
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.BaseFragmentActivity
import com.selrator.ReachabilityUtil
import com.evrerel.android.commons.config.Constants
import com.evrerel.android.commons.util.Utils
import com.evrerel.flagship.features.articles.mypost.setArticleReadStatus
import com.evrerel.flagship.features.pagebuilder.pageBuilderReadStatus

open class WebViewActivity() : BaseFragmentActivity(), WebViewFragment.WebViewEventsListener {
  private var url: String? = null
  private var cookieString: String? = null
  private var isGame = false
  private var progressBar: ProgressBar? = null

  /**
   * From this SDK level, the content root is also padded by the system bar top inset.
   */
  private val insetsMinSdk = Build.VERSION_CODES.VANILLA_ICE_CREAM

  override fun onLoadStarted() {
    // A local copy allows a smart cast on the mutable field; visibility changes only when it
    // differs from the current state.
    val progressBar = progressBar
    if (progressBar != null && !progressBar.isShown) {
      progressBar.visibility = View.VISIBLE
    }
  }

  override fun onLoadFinished() {
    val progressBar = progressBar
    if (progressBar != null && progressBar.isShown) {
      progressBar.visibility = View.GONE
    }
  }

  override fun onWebViewReady(webView: WebView) {
    // cookieString is read in onCreate, so third-party cookies are enabled only when a cookie
    // extra was passed and the device is on LOLLIPOP or later.
    if (!TextUtils.isEmpty(cookieString) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val cookieManager = CookieManager.getInstance()
      cookieManager.setAcceptThirdPartyCookies(webView, true)
    }
  }

  override fun getFragmentContainerViewId(): Int {
    return R.id.fragment_container
  }

  /**
   * Implemented by the application object, which onCreate asks whether the footer container should
   * be visible.
   */
  interface DfpFooterAdProvider {
    fun isFooterAdVisible(): Boolean
  }

  override fun onBackPressed() {
    // Handles situation which webview is not ready to exit and there are multiple items on the stack.
    val fragment = currentSupportFragment
    // Back first steps through the web view's history; the activity handles it only when there is
    // no earlier page or the fragment is not a WebViewFragment.
    if (fragment is WebViewFragment) {
      val webView = fragment.webView
      if (webView != null && webView.canGoBack()) {
        webView.goBack()
        return
      }
    }
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_web_view)

    // Checks the connectivity status
    val isConnected = ReachabilityUtil.isNetworkAvailable(applicationContext)
    if (!isConnected) {
      Toast.makeText(this, "No connection available!", Toast.LENGTH_SHORT).show()
      finish()
    }

    progressBar = findViewById(R.id.toolbar_progress_bar)

    url = intent.getStringExtra("web_url_param")
    val title = intent.getStringExtra("title_param")
    cookieString = intent.getStringExtra("cookie_param")
    isGame = intent.getBooleanExtra("is_game", false)

    // set read status for the loaded url
    try {
      // Mode 0 is MODE_PRIVATE; any exception while recording read status is swallowed, so it
      // never stops the screen from opening.
      val preferences = getSharedPreferences(Constants.READ_STATUS_PREFERENCES, 0)
      setArticleReadStatus(preferences, url, null, pageBuilderReadStatus)
    } catch (ex: Exception) {
    }

    // Both fragment types receive the URL under the same "web_url_param" argument key.
    if (isGame) {
      openFragment(GameWebViewFragment().apply {
        arguments = Bundle().apply {
          putString("web_url_param", url)
        }
      }, false)
    } else {
      openFragment(WebViewFragment().apply {
        arguments = bundleOf("web_url_param" to url)
      }, false)
    }

    // The cookie is stored only when both the URL and the cookie string are non-empty.
    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cookieString)) {
      val cookieManager = CookieManager.getInstance()
      cookieManager.setCookie(url, cookieString)
    }

    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    if (toolbar != null) {
      toolbar.setPopupTheme(R.style.AppTheme_WebView_Custom)
      setSupportActionBar(toolbar)
      val actionBar = supportActionBar
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)
      }
      toolbar.setTitle("")

      val toolbarImageView = findViewById<View>(R.id.toolbar_image)
      val toolbarTitleView = toolbar.findViewById<TextView>(R.id.toolbar_title)

      // An empty or null title shows the toolbar image instead, with the title view hidden and its
      // text cleared; a non-empty title does the reverse.
      val titleIsEmpty = TextUtils.isEmpty(title)

      if (toolbarImageView != null) {
        toolbarImageView.visibility = if (titleIsEmpty) View.VISIBLE else View.GONE
      }

      if (toolbarTitleView != null) {
        toolbarTitleView.visibility = if (titleIsEmpty) View.GONE else View.VISIBLE
        toolbarTitleView.text = if (titleIsEmpty) "" else title
      }

      // Deferred until the current main-thread work finishes, after onCreate returns.
      toolbar.post { this.setStatusBarContrast(toolbar) }
    }

    val appBar = findViewById<AppBarLayout>(R.id.appbar)
    if (appBar != null) {
      appBar.setBackgroundColor(
        getColor(R.color.primary)
      )
      // Pads the app bar's top by the system bar inset and returns the insets unconsumed, so other
      // listeners still receive them.
      ViewCompat.setOnApplyWindowInsetsListener(appBar) { v, insets ->
        v.updatePadding(
          top = insets.getInsets(
            systemBars()
          ).top
        )
        insets
      }
      ViewCompat.requestApplyInsets(appBar)
    }

    if (Build.VERSION.SDK_INT >= insetsMinSdk) {
      val content = findViewById<View>(android.R.id.content)
      ViewCompat.setOnApplyWindowInsetsListener(content) { v, insets ->
        v.updatePadding(
          top = insets.getInsets(
            systemBars()
          ).top
        )
        insets
      }
    }


    val footerContainer = findViewById<ViewGroup>(R.id.footer_container)
    if (footerContainer != null) {
      // When the application does not implement the provider, the footer keeps its layout
      // visibility.
      val provider = applicationContext
      if (provider is DfpFooterAdProvider) {
        footerContainer.visibility =
          if ((provider as DfpFooterAdProvider).isFooterAdVisible()) View.VISIBLE else View.GONE
      }
    }

    Utils.setUpActivity(this)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_web_view, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    // Home finishes the activity; refresh, previous and next act on the web view and report the
    // item as handled even when nothing could be done.
    if (id == android.R.id.home) {
      finish()
    } else {
      val fragment = currentSupportFragment
      if (fragment == null || fragment !is WebViewFragment) {
        return super.onOptionsItemSelected(item)
      }
      if (id == R.id.action_refresh) {
        val webView = fragment.webView
        if (webView != null) {
          webView.reload()
        }
        return true
      } else if (id == R.id.action_prev) {
        val webView = fragment.webView
        if (webView != null && webView.canGoBack()) {
          webView.goBack()
        }
        return true
      } else if (id == R.id.action_next) {
        val webView = fragment.webView
        if (webView != null && webView.canGoForward()) {
          webView.goForward()
        }
        return true
      }
    }

    return super.onOptionsItemSelected(item)
  }


  companion object {
    const val NO_FLAGS: Int = 0

    /** Opens url in the web view screen (as a game page when isGame). */
    @JvmStatic
    fun launch(context: Context, url: String?, isGame: Boolean) {
      // Passes only the URL and game flag, so the title image is shown and no cookie is set.
      context.startActivity(Intent(context, WebViewActivity::class.java)
        .putExtra("web_url_param", url)
        .putExtra("is_game", isGame))
    }
  }

}
