/*
 * Receives emitted TrendingItems and hands them to the activity-scoped TrendingNewsViewModel;
 * errors are only logged.
 */
package com.selrator

import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.evrerel.flagship.features.sections.model.TrendingItems
import com.evrerel.flagship.features.viewModel.TrendingNewsViewModel
import rx.Subscriber

/**
 * Puts the trending stories in the main screen's trending bar, through the screen's trending model
 * that the bar shows; without them the bar stays as it is.
 */
class TrendingItemsSubscriber(private val activity: BaseMainActivity) : Subscriber<TrendingItems>() {

    override fun onNext(items: TrendingItems) {
        // A ViewModelProvider on the activity returns the activity's single TrendingNewsViewModel
        // instance, so every observer of that model sees the new items.
        ViewModelProvider(activity).get(TrendingNewsViewModel::class.java).setTrendingItems(items)
    }

    override fun onError(e: Throwable) {
        // The model keeps its previous items when loading fails.
        Log.w(activity.logTag, "Trending stories not loaded: $e")
    }

    override fun onCompleted() {
    }
}
