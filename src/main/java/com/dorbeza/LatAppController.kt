/*
 * Supplies the shared main-app controller with this app's search, ads and paywall objects. The ad
 * info, the ad view factory built on it and the paywall manager are created once with the
 * controller, so every getter call returns the same instance. The search manager is built on the
 * first getSearchManager call and kept after that.
 */
package com.dorbeza

import com.dorbeza.ads.AdInfoImpl
import com.dorbeza.content.LatContentManager
import com.dorbeza.mainapp.PaywallManagerImpl
import com.dorbeza.search.LatSearchManager
import com.evrerel.flagship.features.pagebuilder.AdViewFactory
import com.evrerel.flagship.features.pagebuilder.AdViewListener
import com.evrerel.flagship.features.search.SearchManager
import com.selrator.AbstractBasePaywallManager
import com.selrator.MainAppController
import com.selrator.ads.AdInfo
import com.selrator.ads.sections.WlAdViewFactory
import com.washingtonpost.android.volley.RequestQueue
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader

/**
 * This app's controller: the shared services with the app's own article search, ads and paywall.
 */
class LatAppController(
    app: LatApp,
    requestQueue: RequestQueue,
    imageLoader: AnimatedImageLoader,
    contentManager: LatContentManager
) : MainAppController(app, requestQueue, imageLoader, contentManager) {

    private val adInfo = AdInfoImpl()
    /**
     * The factory is built on the same adInfo that getAdInfo returns. The listener overrides
     * nothing, so it keeps AdViewListener's default methods.
     */
    private val adViewFactory = WlAdViewFactory(app, adInfo, object : AdViewListener {})
    private val paywallManager = PaywallManagerImpl()
    private val search: SearchManager by lazy { LatSearchManager() }

    override fun getSearchManager(): SearchManager = search

    override fun getAdViewFactory(): AdViewFactory = adViewFactory

    override fun getAdInfo(): AdInfo = adInfo

    override fun getPaywallManager(): AbstractBasePaywallManager = paywallManager
}
