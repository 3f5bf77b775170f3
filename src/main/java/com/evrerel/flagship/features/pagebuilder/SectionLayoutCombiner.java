/*
 * An Rx Func3 that combines three values into a Trio. It passes on the page and the size pair's
 * first and second values as width and height, ignores the scroll state, and leaves the screen
 * size null.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.util.Pair;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

import rx.functions.Func3;

/**
 * Joins the latest page, scroll state and list size into one layout input. The screen size is
 * left for SectionLayoutFunction, which reads it from the view.
 */
public class SectionLayoutCombiner implements Func3<PageBuilderAPIResponse, Object, Pair<Integer, Integer>, SectionLayoutView.Trio> {
    @Override
    public SectionLayoutView.Trio call(PageBuilderAPIResponse response, Object scrollState, Pair<Integer, Integer> size) {
        return new SectionLayoutView.Trio(response, null, size.first, size.second);
    }
}
