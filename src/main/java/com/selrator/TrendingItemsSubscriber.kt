package com.selrator

import android.util.Log
import com.evrerel.flagship.features.sections.model.TrendingItems
import rx.Subscriber

/** Puts the trending stories in the main screen's trending bar; without them the bar stays as it is. */
class TrendingItemsSubscriber(private val activity: BaseMainActivity) : Subscriber<TrendingItems>() {

    override fun onNext(items: TrendingItems) {
        activity.setTrendingItems(items)
    }

    override fun onError(e: Throwable) {
        Log.w(activity.logTag, "Trending stories not loaded: $e")
    }

    override fun onCompleted() {
    }
}
