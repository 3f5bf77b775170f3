/*
 * Logs a failure of the night-mode stream as a warning and changes nothing on screen.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.util.Log;

import rx.functions.Action1;

/** Night mode could not be followed: the list keeps its day colours. */
class NightModeErrorAction implements Action1<Throwable> {
    @Override
    public void call(Throwable error) {
        Log.w("UserArticleStatusRecycl", "Night mode not available", error);
    }
}
