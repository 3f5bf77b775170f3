/*
 * Narrows each full list of saved and read articles to the type the fragment shows.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/** Keeps the articles of the fragment's list (saved, or read). */
class FilterByStatusTypeFunc implements Func1<List<UserArticleStatus>, Observable<List<UserArticleStatus>>> {
    private final UserArticleStatusRecyclerFragment fragment;

    FilterByStatusTypeFunc(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Observable<List<UserArticleStatus>> call(List<UserArticleStatus> statuses) {
        // The type is read on every emission. With READING_HISTORY, for example, [FAVORITE a,
        // READING_HISTORY b] becomes [b], and no match gives one empty list.
        final UserArticleStatus.Type type = fragment.getStatusType();
        return Observable.from(statuses).filter(status -> status.type == type).toList();
    }
}
