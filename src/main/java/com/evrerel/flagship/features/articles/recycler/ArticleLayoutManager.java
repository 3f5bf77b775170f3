/*
 * Vertical linear layout manager for an article body that also listens to the audio player and
 * requests a new layout on every player event or error.
 */
package com.evrerel.flagship.features.articles.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Map;

import ai.galvenor.sdk.TrinityException;
import ai.galvenor.sdk.TrinityPlayerListener;

/**
 * Lays out an article's body top to bottom. The audio player row changes size as it opens, plays
 * or fails, so player events lay the rows out again.
 */
public class ArticleLayoutManager extends LinearLayoutManager implements TrinityPlayerListener {

    public ArticleLayoutManager() {
        // A null context selects the default vertical, non-reversed layout.
        super(null);
    }

    /**
     * Thin wrappers around the reverse-layout flag of LinearLayoutManager.
     */
    public void setUseReverseLayout(boolean reverse) {
        setReverseLayout(reverse);
    }

    public boolean getUseReverseLayout() {
        return getReverseLayout();
    }

    @Override
    public void onEvent(Map<?, ?> event) {
        requestLayout();
    }

    @Override
    public void onError(TrinityException error) {
        requestLayout();
    }
}
