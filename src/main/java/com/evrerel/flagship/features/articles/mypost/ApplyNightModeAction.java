/*
 * Applies a night-mode flag to the saved or read articles screen. The adapter gets the flag and
 * redraws every row, and the screen background and both empty-state texts switch between day and
 * night colours.
 */
package com.evrerel.flagship.features.articles.mypost;

import com.spreedinc.providers.talrotia.ladailynews.R;

import rx.functions.Action1;

class ApplyNightModeAction implements Action1<Boolean> {
    public final UserArticleStatusRecyclerFragment fragment;

    public ApplyNightModeAction(UserArticleStatusRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Boolean night) {
        UserArticleStatusRecyclerFragment fragment = this.fragment;
        UserArticleStatusAdapter adapter = fragment.adapter;
        // Unboxing here throws if a null Boolean is emitted.
        adapter.nightMode = night;
        // Rebinding every row is what makes rows already on screen pick up the new nightMode
        // value.
        adapter.notifyDataSetChanged();
        int i = night.booleanValue() ? R.color.background_black : R.color.section_front_background;
        fragment.rootView.setBackgroundColor(fragment.getContext().getColor(i));
        int i2;
        if (night) {
            i2 = R.color.saved_articles_label_color_night;
        } else {
            i2 = R.color.black;
        }
        fragment.emptyTitleView.setTextColor(fragment.getContext().getColor(i2));
        fragment.emptyTextView.setTextColor(fragment.getContext().getColor(i2));
    }
}
