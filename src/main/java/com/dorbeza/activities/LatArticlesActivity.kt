/*
 * Hosts the article pager on top of ArticlesActivity and adds live-blog polling settings, an ad
 * injector, gallery launches, analytics events and a paywall gate. Each call to setCurrentArticle
 * reports a swipe after the first, then posts a what=1 message to PaywallTimeoutHandler. The
 * handler asks PaywallHelper whether the article is over the limit and, if so, starts
 * BlockingActivity with request code 1000. onActivityResult closes the screen unless that screen
 * returns RESULT_OK. onPause drops any check still queued.
 */
package com.dorbeza.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorbeza.LatApp
import com.dorbeza.settings.ConsentHelper
import com.dorbeza.util.EdgeToEdgeUtil
import com.main.paywall.PaywallHelper
import com.main.paywall.database.DataHelper
import com.main.paywall.model.ArticleMeta
import com.main.paywall.ui.BlockingActivity
import com.main.paywall.util.Common
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.ads.articles.WlAdInjector
import com.selrator.articles.ArticlesActivity
import com.ixtania.android_google_analytics.AnalyticsUtils
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.tracking.ArticleTracker
import java.lang.ref.WeakReference
import java.util.Objects

class LatArticlesActivity : ArticlesActivity() {
    /**
     * Built in onCreate; trackArticleEvent relies on it, so events can only be tracked after
     * onCreate has run.
     */
    private lateinit var analyticsUtils: AnalyticsUtils

    private lateinit var liveBlogViewModel: LiveBlogViewModel

    /**
     * Kept across recreation: written by onSaveInstanceState and read back in onCreate under
     * KEY_TRIGGER_EVENT.
     */
    private var triggerEvent = true
    /**
     * Stays false until the first setCurrentArticle call, so the first article shown is not
     * reported as a swipe; every later call is.
     */
    private var swiped = false
    /**
     * Created on the first setCurrentArticle call and reused after that, so each article change
     * goes through one queue.
     */
    private var timeoutHandler: PaywallTimeoutHandler? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            triggerEvent = savedInstanceState.getBoolean(KEY_TRIGGER_EVENT)
        }

        // The launching intent must carry extras. The value goes into the companion field, which
        // is shared by every instance and read by the paywall handler.
        fromNotification = intent.extras!!.getBoolean("ArticlesActivity.isNotification", false)

        analyticsUtils = AnalyticsUtils(applicationContext)

        liveBlogViewModel = ViewModelProvider(this).get(LiveBlogViewModel::class.java)
        (applicationContext as LatApp).configManager!!.getAppConfig().let {
            // Only a non-null config value is applied; otherwise the view model keeps its own
            // polling default.
            it.enableLiveBlogPolling?.let { shouldEnable ->
                liveBlogViewModel.setAllowLiveBlogPolling(shouldEnable)
            }

            val pollingInterval = it.liveBlogPollingInterval
            // Any value of -1 or below keeps the default interval; a value of 30, for example,
            // becomes 30000 ms.
            if (pollingInterval > -1) {
                // Interval is configured in seconds
                liveBlogViewModel.setPollingInterval((pollingInterval * 1000).toLong())
            }
        }

        EdgeToEdgeUtil().applyEdgeToEdgeForActivity(this)
    }

    override fun createAdInjector(): WlAdInjector {
        val isPhone = applicationContext.resources.getBoolean(R.bool.is_phone)
        val appAdInfo = (application as IMainApp).mainAppController.adInfo
        // This is null when the extra is absent; the injector receives whatever is there.
        val adKey = intent.getStringExtra("ArticlesActivity.sectionsAdKey")

        return WlAdInjector(applicationContext, isPhone, appAdInfo, adKey)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super so the flag is added to the bundle the base class has already filled.
        outState.putBoolean(KEY_TRIGGER_EVENT, triggerEvent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1000 is the request code of the paywall blocking screen
        if (requestCode == 1000) {
            // Any other result, RESULT_CANCELED from backing out included, closes the article
            // screen.
            if (resultCode != Activity.RESULT_OK) {
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Drops a paywall check that has not run yet, so no blocking screen opens while paused;
        // the next setCurrentArticle queues it again.
        timeoutHandler?.removeMessages(1)
    }

    override fun openImageViewer(imgUrl: String?, articleUrl: String?, caption: String?) {
        // With an image URL the gallery opens on that image; without one it gets a mode-2 intent
        // carrying the article URL and caption.
        val intent = when {
            imgUrl != null -> LatGalleryActivity.createIntent(
                this@LatArticlesActivity,
                imgUrl,
                articleUrl
            )

            else -> Intent(this@LatArticlesActivity, LatGalleryActivity::class.java)
                .apply {
                    putExtra("EXTRA_URL", articleUrl)
                    putExtra("EXTRA_CAPTION", caption)
                    putExtra("EXTRA_MODE", 2)
                }
        }

        this@LatArticlesActivity.startActivity(intent)
    }

    override fun openSingleImage(imgUrl: String?, caption: String?) {
        val intent = Intent(this@LatArticlesActivity, LatGalleryActivity::class.java)
            .apply {
                putExtra("EXTRA_URL", imgUrl)
                putExtra("EXTRA_CAPTION", caption)
                putExtra("EXTRA_MODE", 2)
            }
        this@LatArticlesActivity.startActivity(intent)
    }

    override fun openGalleryViewer(imgUrl: String?, articleUrl: String?) {
        // The base-class hook runs before the gallery starts.
        beforeOpenGallery()
        startActivity(
            LatGalleryActivity.createIntent(
                this@LatArticlesActivity,
                imgUrl,
                articleUrl
            )
        )
    }

    /**
     * Builds a comma-joined tag string and author list, then dispatches on the event name. Only
     * articleShown and articleSwipe send a view, and articleClosed stops tracking. When k() is
     * null, nothing is tracked or logged.
     */
    private fun trackArticleEvent(articleModel: ArticleModel, eventName: String) {
        var metaValue: String
        val nativeContent = articleModel.a
        val prefs = this.getSharedPreferences("EntitlerPrefs", MODE_PRIVATE)
        if (nativeContent.k() != null) {
            if (nativeContent.k().a() != null) nativeContent.k()
                .a() else androidx.collection.ArrayMap<Any?, Any?>()
            val allTagsMd = if (nativeContent.k()
                    .b() != null
            ) nativeContent.k().b() else ArrayList<Any>()
            if (nativeContent.k().b() != null) nativeContent.k()
                .b() else ArrayList<Any>()
            metaValue = ""
            // Each tag is followed by ", ", so tags x and y give "x, y, ".
            for (i in allTagsMd) {
                metaValue = "$metaValue$i, "
            }
            val bylines = nativeContent.e()
            val authorNames = StringBuilder()
            if (bylines != null && bylines.size > 0) {
                val numItems = bylines.size
                for (i in 0 until numItems) {
                    // Same joining as the tags: bylines A and B give "A, B, ".
                    authorNames.append("${bylines[i]}, ")
                }
            }
            val article_url: String = nativeContent.f()
            val section: String = nativeContent.n()
            val content_title: String? = articleModel.d
            val user = DataHelper.getLoggedInUser()
            var androidId =
                Settings.Secure.getString(this.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            val analyticsEnabled: Boolean =
                ConsentHelper.getInstance(this).hasAnalyticsConsent()
            var userUUID: String? = ""
            // The UUID is kept only when a user is logged in, has a UUID and has given analytics
            // consent; otherwise it stays empty.
            if (user != null && user.uuid != null && analyticsEnabled) {
                userUUID = user.uuid
            }
            // Names with no branch, and articleShare, articleSave and contentClickLocation, fall
            // through with no tracking call.
            when (eventName) {
                "articleShare" -> {}
                "articleShown", "articleSwipe" -> {
                    analyticsUtils.trackArticleView(
                        contentTitle = content_title,
                        url = article_url,
                        slug = section,
                        byline = authorNames.toString(),
                        dateline = nativeContent.l().toString(),
                    )
                }

                "articleSave" -> {}
                "contentClickLocation" -> {}
                "articleClosed" -> {
                    analyticsUtils.stopTracking()
                }
            }
            // Logged for every event that reaches this point, whether or not a tracking call was
            // made.
            Log.d(
                "TrackArticleView",
                "CONSENT -> trackArticleView consent = $analyticsEnabled"
            )
        }
    }

    override fun trackArticleSaved(currentArticle: ArticleModel) {
        trackArticleEvent(currentArticle, KEY_ARTICLE_SAVE)
    }

    override fun shareArticle(article: ArticleModel, text: CharSequence) {
        super.shareArticle(article, text)
        // The event is tracked only after the base class has handled the share.
        trackArticleEvent(article, KEY_ARTICLE_SHARE)
    }

    override fun setCurrentArticle(index: Int, articleModel: ArticleModel?) {
        super.setCurrentArticle(index, articleModel)
        if (swiped) {
            // articleModel must be non-null here, because only the first call is skipped.
            trackArticleEvent(articleModel!!, KEY_ARTICLE_SWIPE)
        }
        swiped = true
        // The handler gets a weak reference to this activity, so a queued message does not keep
        // the activity strongly reachable.
        val handler = timeoutHandler ?: run {
            val timeoutHandler = PaywallTimeoutHandler().also { timeoutHandler ->
                timeoutHandler.activityRef = WeakReference(this@LatArticlesActivity)
            }
            this.timeoutHandler = timeoutHandler
            timeoutHandler
        }
        // Cancels a pending check for the previous article, so only the most recent article is
        // checked.
        handler.removeMessages(1)
        val msg = handler.obtainMessage()
        msg.obj = ArticleModelWrapper().apply {
            this.articleModel = articleModel
        }
        msg.what = 1
        // A zero delay still queues the check, so it runs after setCurrentArticle and the
        // base-class update have returned.
        handler.sendMessageDelayed(msg, 0)
        // Tags crash reports with the current article's d value when it is present.
        if (articleModel != null && articleModel.d != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("article", articleModel.d)
        }
    }

    override fun createArticleTracker(): ArticleTracker {
        return LatArticleTracker(this)
    }

    // Shows the paywall blocking screen when the current article is over the limit
    private class PaywallTimeoutHandler : Handler() {
        /**
         * Assigned by setCurrentArticle right after the handler is constructed, before any message
         * is sent.
         */
        var activityRef: WeakReference<LatArticlesActivity>? = null

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val wrapper = msg.obj as ArticleModelWrapper
                    val activity = activityRef!!.get()
                    val articleModel = wrapper.articleModel!!
                    if (articleModel.a.k() != null) {
                        val allTagsMd = if (articleModel.a.k()
                                .b() != null
                        ) articleModel.a.k().b() else ArrayList<Any>()
                        for (i in allTagsMd) {
                        }
                    }
                    // The content id and the article's g value together form the metadata that
                    // PaywallHelper checks against the limit.
                    val content_id: String = articleModel.a.f()
                    val isAtLimit: Boolean = PaywallHelper.getInstance().isAtLimit(
                        ArticleMeta(
                            content_id,
                            articleModel.g
                        )
                    )
                    // Articles opened from a notification are never blocked; this reads the shared
                    // companion flag.
                    if (isAtLimit && !fromNotification) {
                        val mode =
                            if ("paidOnly" == articleModel.g) Common.BlockingViewType.SubscriberOnly else Common.BlockingViewType.LimitReached

                        // The 1000 request code is what onActivityResult matches to decide whether
                        // to finish.
                        activity!!.startActivityForResult(
                            BlockingActivity.getLauncherIntent(activity, mode)
                                .putExtra("paywall_max", "no_access"),
                            1000
                        )

                        val nativeContent = articleModel.a

                        val bylines = nativeContent.e()

                        if (bylines != null && bylines.size > 0) {
                            for (i in bylines.indices) {
                                Objects.toString(bylines[i])
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries the article as Message.obj from setCurrentArticle to the handler.
     */
    private inner class ArticleModelWrapper {
        var articleModel: ArticleModel? = null
    }

    companion object {
        private val KEY_TRIGGER_EVENT = "triggerEventValue"
        /**
         * A companion field, so it is shared by all instances; the latest onCreate value wins, and
         * the static handler class can read it.
         */
        var fromNotification = false

        /**
         * These strings must match the branch names in trackArticleEvent.
         */
        private val KEY_ARTICLE_SAVE = "articleSave"
        private val KEY_ARTICLE_SWIPE = "articleSwipe"
        private val KEY_ARTICLE_SHARE = "articleShare"
    }

}
