/*
 * Supplies the Robolectric application and host activity that the article tests run under.
 * ArticlesTestApp parses a fixed config with Gson and answers every article request from the
 * articles map through a ContentManager. It hands the same lazily built image loader and content
 * manager to each app controller it provides. ArticlesHostActivity builds a coordinator layout
 * holding one full-size frame with the CONTENT id, so tests can replace a fragment into it and
 * reach the image loader through the application. articleJson builds a minimal article body for a
 * given URL and title, ready to be put in that map.
 */
package com.evrerel.flagship.features.articles

import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.selrator.BaseApplication
import com.selrator.IMainApp
import com.selrator.MainAppController
import com.selrator.config.AppConfig
import com.google.gson.Gson
import com.selrator.config.SettingsConfig
import com.selrator.config.DefaultConfigManager
import com.selrator.content.ArticleFactory
import com.selrator.content.ContentManager
import com.washingtonpost.android.volley.RequestQueue
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import com.washingtonpost.android.volley.toolbox.BasicNetwork
import com.washingtonpost.android.volley.toolbox.HurlStack
import com.washingtonpost.android.volley.toolbox.ImageLoader
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider
import rx.Observable

/** The app as the article screens see it, with articles served from [articles] by URL. */
class ArticlesTestApp : BaseApplication(), IMainApp {
    /**
     * Maps a URL to raw article JSON. A URL with no entry makes the content manager's fetch fail
     * with an IllegalStateException carrying "404" and the URL, which is how tests provoke load
     * errors.
     */
    val articles = HashMap<String, String>()
    /** The app config; a test may read another one in. */
    var appConfig: AppConfig = config("")

    /**
     * Splices extra into the base JSON object before parsing, so extra must begin with a comma;
     * for example ", \"x\": 1" adds one top-level field. With the empty string the result is the
     * base config, whose webview session base token is 7.
     */
    fun config(extra: String): AppConfig = Gson().fromJson(
        """{"articles": {"articleUrl": "http://127.0.0.1/article"}, "webviewToken": {"webviewSessionBaseToken": 7}$extra}""",
        AppConfig::class.java)
    /**
     * Reads appConfig on every call instead of capturing it, so a test that reassigns appConfig is
     * seen at once. No offline settings are offered.
     */
    private val configManager = object : DefaultConfigManager() {
        override fun getAppConfig(): AppConfig = this@ArticlesTestApp.appConfig
        override fun getOfflineSettingsConfig(): SettingsConfig? = null
    }
    /**
     * Lazy, so it is built only when first used, after the app exists. The one instance goes to
     * provideContentManager and to every MainAppController built.
     */
    val contentManager by lazy {
        ContentManager(this, null, null, ArticleFactory { url ->
            articles[url]?.let { Observable.just(it) } ?: Observable.error(IllegalStateException("404 $url"))
        }, null, null, imageLoader, null)
    }
    /**
     * A one-thread request queue with no disk cache, and a memory cache that never stores or
     * returns a bitmap, so each image is fetched through the network.
     */
    val imageLoader by lazy {
        AnimatedImageLoader(RequestQueue(com.android.volley.toolbox.NoCache(), BasicNetwork(HurlStack()), 1),
            object : ImageLoader.ImageCache {
                override fun getBitmap(url: String?): Bitmap? = null
                override fun putBitmap(url: String?, bitmap: Bitmap?) {}
            })
    }

    override fun getConfigManager() = configManager
    /**
     * Builds a new controller on each call, but every controller shares the single image loader
     * and content manager.
     */
    override fun provideAppController() = MainAppController(this, null, imageLoader, contentManager)
    override fun provideContentManager() = contentManager
    override fun createAppStateListener(): BaseAppStateListener? = null
}

/** A screen hosting one article fragment in a coordinator layout (for its undo bar), following its pages. */
open class ArticlesHostActivity : AppCompatActivity(), ImageLoaderProvider, ArticlePageEvent {
    /**
     * Casts the application, so this activity only works when the app is ArticlesTestApp.
     */
    override fun getImageLoader(): AnimatedImageLoader = (application as ArticlesTestApp).imageLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The coordinator layout is the root. The frame fills it and carries CONTENT so that
        // fragment transactions can target it.
        setContentView(CoordinatorLayout(this).apply { addView(FrameLayout(context).apply { id = CONTENT }, MATCH_PARENT, MATCH_PARENT) })
    }

    companion object {
        const val CONTENT = 0x7f0affff
    }
}

/** The smallest article of the tests: a headline, a byline, a paragraph and an image. */
fun articleJson(url: String, title: String) = """
    {"id": "id-$title", "url": "$url", "title": "$title", "section": "news", "paywall": "metered",
     "authors": ["Ann Lee"], "published": "2024-03-05T15:07:00Z",
     "items": [{"type": "title", "text": "$title"}, {"type": "byline", "text": "By Ann Lee"},
               {"type": "text", "content": "<p>First paragraph of $title.</p>"},
               {"type": "image", "url": "http://127.0.0.1/a.jpg", "caption": "A photo", "width": 4, "height": 3}]}
""".trimIndent()
