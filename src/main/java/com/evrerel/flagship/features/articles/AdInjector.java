/*
 * Every slot query passes through isAdInjectionEnabled, so switching injection off empties both
 * the inline and the extra slots at once. The defaults place no ads, because getAdPositions and
 * getExtraAdPositions both return createEmptyAdInfos; an implementation overrides them to place
 * any ad. Only createAdView has no default.
 */
package com.evrerel.flagship.features.articles;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.evrerel.flagship.features.articles.models.ArticleModel;

/**
 * Places ads in an article: it says where inline ads go (keyed by the position of the body item
 * they precede) and where extra ads go in the finished list, and makes the views that show them.
 */
public interface AdInjector {
    /**
     * Makes an ad view for parent; the view loads its ad later, when it is bound to a slot.
     */
    AdView createAdView(ViewGroup parent);

    /**
     * Whether an ad is already loaded outside the article's list (then its inline slots stay
     * empty). An injector that loads each ad into its own view has none.
     */
    default boolean isAdAvailable() {
        return false;
    }

    /** Whether ads may be placed in articles at all. */
    default boolean isAdInjectionEnabled() {
        return true;
    }

    default SparseArray<AdViewInfo> createEmptyAdInfos(ArticleModel model) {
        // A new, empty array on each call, so callers may fill it without sharing state.
        return new SparseArray<>(0);
    }

    /** Inline ad slots keyed by the position of the body item they precede. */
    default SparseArray<AdViewInfo> getAdPositions(ArticleModel model) {
        return createEmptyAdInfos(model);
    }

    /** Extra ad slots keyed by their position in the finished list. */
    default SparseArray<AdViewInfo> getExtraAdPositions(ArticleModel model) {
        return createEmptyAdInfos(model);
    }

    /** The inline slots, or none while injection is off. */
    default SparseArray<AdViewInfo> getAdInfos(ArticleModel model) {
        return isAdInjectionEnabled() ? getAdPositions(model) : createEmptyAdInfos(model);
    }

    /**
     * Goes through getAdInfos, so it also obeys the injection switch.
     */
    default SparseArray<AdViewInfo> getInlineAdInfos(ArticleModel model) {
        return getAdInfos(model);
    }

    /** The extra slots, or none while injection is off. */
    default SparseArray<AdViewInfo> getAdditionalAdInfos(ArticleModel model) {
        return isAdInjectionEnabled() ? getExtraAdPositions(model) : createEmptyAdInfos(model);
    }
}
