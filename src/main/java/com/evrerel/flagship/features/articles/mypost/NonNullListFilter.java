/*
 * A predicate that lets through only non-null article lists, so later steps never receive null.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.List;

import rx.functions.Func1;

/** Skips the store's emissions that carry no list. */
class NonNullListFilter implements Func1<List<UserArticleStatus>, Boolean> {
    @Override
    public Boolean call(List<UserArticleStatus> statuses) {
        return statuses != null;
    }
}
