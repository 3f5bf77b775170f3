/*
 * Interface whose default reacts to a failed article load according to the type of the
 * implementing object.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.widget.Toast;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.ArticlesListener;

/** Told when the article of a page could not be loaded; message names the article (its URL). */
public interface OnArticleLoadErrorListener {

    /**
     * A screen that lists articles is told the page stands for that URL (it may open it as a web
     * page); any other screen tells the reader the article could not be loaded.
     */
    default void onArticleLoadError(int index, String message) {
        // The two checks are independent: an object that is both an ArticlesListener and a Context
        // gets the URL callback and the toast, and one that is neither gets nothing.
        if (this instanceof ArticlesListener) {
            ((ArticlesListener) this).onArticleUrlSelected(index, message);
        }
        if (this instanceof Context) {
            Toast.makeText((Context) this, R.string.article_load_error, Toast.LENGTH_SHORT).show();
        }
    }
}
