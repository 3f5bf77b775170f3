/*
 * Robolectric tests for the gallery screen and the web view screen, run under ArticlesTestApp. The
 * gallery tests put gallery JSON in the app's articles map and install an ArticleManager over the
 * app's content manager. They then commit a GalleryFragment into the host's CONTENT frame and pump
 * the main looper until the fragment has either loaded or failed. The web view test sets up the
 * paywall helper before committing its fragment, then checks the URL the fragment loaded and a
 * cookie it set.
 */
package com.evrerel.flagship.features.articles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import com.evrerel.flagship.features.photos.GalleryFragment
import com.evrerel.flagship.features.photos.GalleryService
import com.evrerel.flagship.features.photos.GalleryServiceProvider
import com.evrerel.flagship.features.photos.VideoInfo
import com.main.paywall.PaywallHelper
import com.selrator.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.Observable
import java.time.Duration

/** Hosts a gallery, with the app's gallery service. */
class GalleryHostActivity : ArticlesHostActivity(), GalleryServiceProvider {
    /**
     * Returns a new service on each call that does nothing: no default gallery URL, no navigation,
     * and an empty intent for video. This lets a gallery be hosted without the app's real screens.
     */
    override fun getGalleryService() = object : GalleryService() {
        override fun getDefaultGalleryUrl(activity: Activity) = ""
        override fun openUrl(url: String) {}
        override fun getVideoActivityIntent(context: Context, video: VideoInfo) = Intent()
        override fun playVideo(activity: Activity, video: VideoInfo) {}
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ArticlesTestApp::class)
class GalleryAndWebViewTest {
    /**
     * Runs the main-looper tasks due within the next 20 ms of Robolectric's paused clock. Loading
     * can finish off the main thread, so the tests pair this with a real sleep.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    @Test
    fun galleryOpensAtTheSelectedPhoto() {
        val activity = Robolectric.buildActivity(GalleryHostActivity::class.java).setup().get()
        val app = activity.application as ArticlesTestApp
        val url = "https://site.test/g"
        app.articles[url] = """{"type": "gallery", "title": "Fair", "images": [
            {"url": "https://site.test/1.jpg", "caption": "one"}, {"url": "https://site.test/2.jpg"}, {"url": "https://site.test/3.jpg"}]}"""
        // Must be set before the fragment is committed, so the fragment finds this manager when it
        // loads.
        ArticleManagerHolder.setArticleManager(ArticleManager(Observable.just(app.contentManager)))

        val fragment = GalleryFragment().apply {
            arguments = Bundle().apply {
                putString("GalleryFragment.galleryUrl", url)
                // This is the second of three photos, so the pager should open at index 1.
                putString("GalleryFragment.selectedImageUrlParam", "https://site.test/2.jpg")
            }
        }
        activity.supportFragmentManager.beginTransaction().replace(ArticlesHostActivity.CONTENT, fragment).commitNow()
        // Polls up to 100 times, sleeping 10 ms and then pumping the looper, until the fragment
        // has an adapter; that is about a second at most. Once the adapter is set, the remaining
        // iterations do nothing.
        repeat(100) { if (fragment.adapter == null) { Thread.sleep(10); idle() } }
        // One more pump, so the pager's selection and the dots text that follow the adapter are in
        // place.
        idle()
        // Three images in the JSON give three pages. The dots read position plus one over the
        // count, so index 1 shows as "2 / 3".
        assertEquals(3, fragment.pager.adapter!!.count)
        assertEquals(1, fragment.pager.currentItem)
        assertEquals("2 / 3", fragment.dotsView.text.toString())
    }

    @Test
    fun aGalleryThatCannotBeLoadedShowsTheErrorCurtain() {
        val activity = Robolectric.buildActivity(GalleryHostActivity::class.java).setup().get()
        val app = activity.application as ArticlesTestApp
        ArticleManagerHolder.setArticleManager(ArticleManager(Observable.just(app.contentManager)))

        // a gallery that nothing serves (offline, not cached)
        val fragment = GalleryFragment().apply {
            arguments = Bundle().apply { putString("GalleryFragment.galleryUrl", "https://site.test/missing") }
        }
        activity.supportFragmentManager.beginTransaction().replace(ArticlesHostActivity.CONTENT, fragment).commitNow()
        // Nothing in the articles map serves this URL, so the fetch errors. The loop polls until
        // the error curtain is visible.
        repeat(100) { if (fragment.errorCurtain.visibility != View.VISIBLE) { Thread.sleep(10); idle() } }
        assertEquals(View.VISIBLE, fragment.errorCurtain.visibility)
        assertEquals(View.GONE, fragment.pager.visibility)
    }

    @Test
    fun webViewLoadsThePageWithTheAppsParameters() {
        val activity = Robolectric.buildActivity(ArticlesHostActivity::class.java).setup().get()
        // The paywall helper is initialised with this activity before the fragment is committed,
        // so it is ready when the fragment builds its page.
        PaywallHelper.getInstance().init(activity, null, null, null, null)
        val fragment = WebViewFragment().apply {
            arguments = Bundle().apply { putString("web_url_param", "http://127.0.0.1/faq?x=1") }
        }
        activity.supportFragmentManager.beginTransaction().replace(ArticlesHostActivity.CONTENT, fragment).commitNow()

        // Robolectric's web view shadow records the URL given to loadUrl without fetching
        // anything.
        val loaded = shadowOf(fragment.webView).lastLoadedUrl
        // The app's parameters are joined with "&" because the page URL already has a query.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1/faq?x=1&webview=trb-wv-android-v"))
        // a session token of the hour: (hour start in seconds) x base token (7) x day of week
        val token = loaded.substringAfter("mvtoken=").toLong()
        // The product contains the base token 7, so it is divisible by 7 whatever the hour and
        // day. That 7 is the webviewSessionBaseToken in ArticlesTestApp's config.
        assertEquals(0L, token % 7)
        // pages on the article host get the reader's entitlements cookie
        assertTrue(CookieManager.getInstance().getCookie(".127.0.0.1").orEmpty().contains("mng-entitlements="))
    }
}
