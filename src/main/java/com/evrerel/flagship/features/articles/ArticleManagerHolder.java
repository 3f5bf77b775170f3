/*
 * A single BehaviorSubject holds the manager. getArticleManager returns its first value, at once
 * if one is set, or else once setUp or setArticleManager supplies it. setUp is synchronized and
 * checks again under the lock, so concurrent first calls make only one manager.
 */
package com.evrerel.flagship.features.articles;

import android.content.Context;

import com.selrator.BaseApplication;
import com.selrator.IMainApp;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The app's one {@link ArticleManager}, made from the app's content manager the first time it is
 * asked for (or an article screen attaches); an app without one makes {@link #getArticleManager()}
 * wait until one is set.
 */
public final class ArticleManagerHolder {
    private static final BehaviorSubject<ArticleManager> MANAGER = BehaviorSubject.create();

    private ArticleManagerHolder() {
    }

    /** Emits the article manager once it exists. */
    public static Observable<ArticleManager> getArticleManager() {
        // An unlocked check; setUp repeats it under the lock.
        if (!MANAGER.hasValue() && BaseApplication.getInstance() != null) {
            setUp(BaseApplication.getInstance());
        }
        // first() completes after one value, so a subscriber keeps the manager it got even if
        // setArticleManager replaces it later.
        return MANAGER.first();
    }

    /** Makes the manager from the app's content manager, when the app gives one and none exists. */
    public static synchronized void setUp(Context context) {
        if (!MANAGER.hasValue() && context.getApplicationContext() instanceof IMainApp) {
            IMainApp app = (IMainApp) context.getApplicationContext();
            // fromCallable asks the app for its content manager on each subscription, not now, so
            // the lookup happens only when an article is fetched.
            MANAGER.onNext(new ArticleManager(Observable.fromCallable(() -> app.getMainAppController().getContentManager())));
        }
    }

    public static synchronized void setArticleManager(ArticleManager manager) {
        MANAGER.onNext(manager);
    }
}
