/*
 * Waits for the first global layout in which the caption has a text layout, then unregisters
 * itself so the cut happens only once. A caption longer than one line is limited to one line, and
 * holder.truncateCaption's result is stored in the shared Ref.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;

import kotlin.jvm.internal.Ref;

/**
 * Once an embedded gallery's caption is laid out, cuts it to one line ending in "More" and keeps
 * the cut-off rest in rest, for the tap that shows it all.
 */
public class GalleryItemLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final GalleryItemViewHolder holder;
    private final Ref.ObjectRef<Object> rest;
    private final RecyclerAdapterHelper helper;

    public GalleryItemLayoutListener(GalleryItemViewHolder holder, Ref.ObjectRef<Object> rest, RecyclerAdapterHelper helper) {
        this.holder = holder;
        this.rest = rest;
        this.helper = helper;
    }

    @Override
    public void onGlobalLayout() {
        TextView caption = holder.getCaptionView();
        // Until the text is laid out, its line count is not known. The listener therefore stays
        // registered and tries again on a later layout pass.
        if (caption.getLayout() == null) {
            return;
        }
        caption.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (caption.getLineCount() > 1) {
            caption.setMaxLines(1);
            rest.element = holder.truncateCaption(caption, helper);
        }
    }
}
