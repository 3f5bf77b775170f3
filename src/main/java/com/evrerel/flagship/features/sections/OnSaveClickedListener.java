package com.evrerel.flagship.features.sections;

import android.widget.ImageView;

import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;

import java.util.Map;

/**
 * A front's save taps, with the tapped article and its save button. The section layout's own save
 * callback gives only the story URL and no button, so it is not forwarded here; stories show as
 * not saved.
 */
public interface OnSaveClickedListener extends SectionLayoutView.OnSaveClickedListener {
    void onSaveClicked(Article article, ImageView imageView, int position, Map<String, String> additionalInfo);

    @Override
    default boolean isSaved(String id) {
        return false;
    }

    @Override
    default void onSaveClicked(String id) {
    }
}
