/*
 * Expects to be implemented by a Context whose application is an IMainApp; both properties cast to
 * reach that application and throw ClassCastException otherwise. articleUrl is "" when the config
 * has no articles block.
 */
package com.evrerel.flagship.features.articles

import android.content.Context
import com.selrator.IMainApp
import com.selrator.config.AppConfig
import com.selrator.content.ContentManager
import rx.internal.util.ScalarSynchronousObservable

/**
 * A screen (a Context of an app that is an [IMainApp]) that shows articles: it gives where the
 * article service is and the app's content manager.
 */
interface ArticleManagerProvider {
    /** The article service's URL, from the app's config. */
    val articleUrl: String
        get() = ((app().configManager.appConfig as AppConfig).articles?.articleUrl) ?: ""

    /**
     * Built anew on each read around the content manager of that moment, which it emits at once on
     * subscription.
     */
    val contentObservable: ScalarSynchronousObservable<ContentManager>
        get() = ScalarSynchronousObservable.create(app().mainAppController.contentManager)

    private fun app(): IMainApp = (this as Context).applicationContext as IMainApp
}
