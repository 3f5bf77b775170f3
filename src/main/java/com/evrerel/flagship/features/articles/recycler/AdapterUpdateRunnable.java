/*
 * Wraps a full refresh of an article body's adapter as a Runnable, so it can be posted and run
 * later; each run makes the list rebind all its rows.
 */
package com.evrerel.flagship.features.articles.recycler;

/** Refreshes all rows of an article's body. */
public class AdapterUpdateRunnable implements Runnable {
    private final ArticleContentRecyclerAdapter adapter;

    public AdapterUpdateRunnable(ArticleContentRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
