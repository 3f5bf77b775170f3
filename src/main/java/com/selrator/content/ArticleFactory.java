/*
 * ContentManager gets an article's JSON from this interface, by the article's URL.
 */
package com.selrator.content;

import rx.Observable;

/**
 * Loads articles: {@link #getArticle(String)} emits the article's JSON text once.
 */
public interface ArticleFactory {
    Observable<String> getArticle(String url);
}
