/*
 * Observes the set of followed topic ids produced after a follow or unfollow, copies each emitted
 * set into the main activity's topicIds, and only logs a failure.
 */
package com.selrator

import android.util.Log
import rx.Observer

/**
 * Takes the followed topics after a topic was followed or unfollowed; the main screen then knows
 * which topics are followed.
 */
class TopicSubscriber(
    private val activity: BaseMainActivity,
    private val wasFollowed: Boolean,
    private val topicId: String?
) : Observer<Set<String>> {

    override fun onNext(followed: Set<String>) {
        activity.topicIds = followed
    }

    override fun onError(e: Throwable) {
        // wasFollowed is the state before the tap, so true means the failed action was an
        // unfollow; for example, wasFollowed true with topicId x logs "Could not unfollow x".
        Log.e("TopicSubscriber", "Could not " + (if (wasFollowed) "unfollow " else "follow ") + topicId, e)
    }

    override fun onCompleted() {
    }
}
