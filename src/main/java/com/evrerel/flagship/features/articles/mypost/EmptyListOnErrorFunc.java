/*
 * Turns a failed article read into a warning log and a stream holding one empty list.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.util.Log;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/** The list could not be read: it shows as empty. */
class EmptyListOnErrorFunc implements Func1<Throwable, Observable<List<UserArticleStatus>>> {
    @Override
    public Observable<List<UserArticleStatus>> call(Throwable error) {
        Log.w("UserArticleStatusRecycl", "Can not read the articles", error);
        // Subscribers then get an ordinary empty list followed by completion, rather than the
        // error.
        return Observable.just(Collections.<UserArticleStatus>emptyList());
    }
}
