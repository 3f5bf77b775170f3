/*
 * Wraps another row holder. Binding unwraps the HalfWidthContentItem, binds its inner item into
 * contentViewHolder at the same position, picks the side and fills the flowable view's text.
 * Unbinding passes straight to the inner holder.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import com.evrerel.flagship.features.articles.models.HalfWidthContentItem;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.view.ArticleFlowableView;

/**
 * Media beside text: the media's own row (contentViewHolder) takes one side of the flowable view,
 * and the paragraphs merged beside it fill the other.
 */
public class SideContentViewHolder extends ArticleContentViewHolder {
    public final ArticleFlowableView flowableView;
    public final ArticleContentViewHolder contentViewHolder;

    public SideContentViewHolder(ArticleFlowableView flowableView, ArticleContentViewHolder contentViewHolder) {
        super(flowableView);
        this.flowableView = flowableView;
        this.contentViewHolder = contentViewHolder;
    }

    @Override
    public void bind(Object item, int position, RecyclerAdapterHelper helper) {
        super.bind(item, position, helper);
        HalfWidthContentItem halfWidth = (HalfWidthContentItem) item;
        contentViewHolder.bind(halfWidth.item, position, helper);
        if (halfWidth.item instanceof MediaItem) {
            // Only media items choose a side: alignment 2 puts the media on the right and any
            // other value on the left. A non-media item leaves the side as it was set before.
            flowableView.setSideOnRight(((MediaItem) halfWidth.item).alignment == 2);
        }
        flowableView.textView.setText(halfWidth.text);
        // String.valueOf turns a null text into the word null, so a key is still built from the
        // position.
        flowableView.textView.setKey(RecyclerAdapterHelper.positionTag(position, String.valueOf(halfWidth.text)));
    }

    @Override
    public void unbind() {
        contentViewHolder.unbind();
    }
}
