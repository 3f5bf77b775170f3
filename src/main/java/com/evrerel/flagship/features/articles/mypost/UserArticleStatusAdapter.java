/*
 * Backs a RecyclerView of user article statuses held in items, adding one footer row after them
 * when the list is not empty. Each item's viewType picks a text row or a photo row, and the
 * position past the end is the footer. bind copies headline, time, author and blurb into a
 * StreamModuleView, and photo rows also load a square image. Items in dismissedItems stay in the
 * list but are bound as hidden rows, so positions do not shift.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.view.ImageStreamModule;
import com.evrerel.view.StreamModuleView;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserArticleStatusAdapter extends AbstractAdapter {
    public AbstractAdapter.ClickListener clickListener;
    /**
     * Items hidden on screen without being removed from items; the fragment subtracts this size
     * when deciding whether the list is empty.
     */
    public final ArrayList<UserArticleStatus> dismissedItems = new ArrayList<>();
    public final AnimatedImageLoader imageLoader;
    public List<UserArticleStatus> items = new ArrayList();
    public boolean nightMode;

    /**
     * initViews is called from the constructor, so a subclass override picks which panel becomes
     * streamModule before bind ever runs.
     */
    public static class ArticleActivityHolder extends BaseViewHolder {
        public StreamModuleView streamModule;

        public ArticleActivityHolder(View view) {
            super(view);
            initViews(view);
        }

        public void initViews(View view) {
            StreamModuleView streamModuleView = (StreamModuleView) view.findViewById(R.id.sf_module_text_panel);
            this.streamModule = streamModuleView;
            TextView timeAndBlurbView = streamModuleView.getTimeAndBlurbView();
            // The line limit comes from a resource, so it can differ by configuration; longer text
            // ends in an ellipsis.
            timeAndBlurbView.setMaxLines(view.getResources().getInteger(R.integer.max_lines));
            timeAndBlurbView.setEllipsize(TextUtils.TruncateAt.END);
        }

        public void bind(UserArticleStatus userArticleStatus, boolean z) {
            this.streamModule.setNightMode(z);
            this.streamModule.setHeadline(userArticleStatus.headline);
            this.streamModule.setTime(userArticleStatus.time);
            StreamModuleView streamModuleView = this.streamModule;
            // Byline shows the author without a prefix
            streamModuleView.bylinePrefix = "";
            streamModuleView.byline = userArticleStatus.author;
            streamModuleView.updateByline();
            streamModuleView.refreshText();
            this.streamModule.setBlurb(userArticleStatus.blurb);
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Inner rather than static, so bind can reach the outer adapter's imageLoader.
     */
    public class MenuSavedPhotoItemHolder extends ArticleActivityHolder {

        public MenuSavedPhotoItemHolder(View view) {
            super(view);
        }

        @Override
        public final void initViews(View view) {
            StreamModuleView streamModuleView = (ImageStreamModule) view.findViewById(R.id.sf_module_phone_panel);
            this.streamModule = streamModuleView;
            TextView timeAndBlurbView = streamModuleView.getTimeAndBlurbView();
            timeAndBlurbView.setMaxLines(view.getResources().getInteger(R.integer.max_lines));
            timeAndBlurbView.setEllipsize(TextUtils.TruncateAt.END);
        }

        @Override
        public final void bind(UserArticleStatus userArticleStatus, boolean z) {
            super.bind(userArticleStatus, z);
            ImageStreamModule imageStreamModule = (ImageStreamModule) this.streamModule;
            // An aspect ratio of 1.0 makes the photo square.
            imageStreamModule.setAspectRatio(1.0f);
            imageStreamModule.image.loadImage(userArticleStatus.imageUrl, UserArticleStatusAdapter.this.imageLoader, false, true);
        }
    }

    /**
     * Adds one row for the footer: 4 items give a count of 5, and an empty list gives 0, so a
     * footer never appears alone.
     */
    @Override
    public final int getItemCount() {
        if (this.items.size() > 0) {
            return this.items.size() + 1;
        }
        return 0;
    }

    @Override
    public final int getItemViewType(int i) {
        // Position items.size() is the footer and gets type 3, and every other position takes its
        // item's own viewType; with 4 items, position 4 returns 3.
        if (this.items.size() <= 0 || i != this.items.size()) {
            return ((UserArticleStatus) this.items.get(i)).viewType;
        }
        return 3;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) viewHolder;
        // The footer's holder is a plain BaseViewHolder, so it fails this check and is left
        // unbound.
        if (baseViewHolder instanceof ArticleActivityHolder) {
            ArticleActivityHolder articleActivityHolder = (ArticleActivityHolder) baseViewHolder;
            Object obj = this.items.get(i);
            UserArticleStatus userArticleStatus = (UserArticleStatus) obj;
            if (this.dismissedItems.contains(obj)) {
                // Dismissed rows are collapsed rather than removed, and the early return skips the
                // click listener and data binding.
                articleActivityHolder.streamModule.setVisibility(View.GONE);
                return;
            }
            // The position tag and the holder are what ArticleRowClickListener gets for this row.
            articleActivityHolder.streamModule.setTag(Integer.valueOf(i));
            articleActivityHolder.streamModule.setOnClickListener(new ArticleRowClickListener(this, articleActivityHolder));
            // Visibility and background are reset on every bind because a recycled holder may have
            // been hidden for a dismissed item.
            articleActivityHolder.streamModule.setVisibility(View.VISIBLE);
            articleActivityHolder.itemView.setBackgroundColor(0);
            articleActivityHolder.bind(userArticleStatus, this.nightMode);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // Type 3 is the footer and type 1 the text row; any other type gets the photo layout.
        if (i == 3) {
            View inflate = from.inflate(R.layout.footer_item, viewGroup, false);
            return new BaseViewHolder(inflate);
        } else if (i == 1) {
            View inflate2 = from.inflate(R.layout.sf_module_stream_text, viewGroup, false);
            return new ArticleActivityHolder(inflate2);
        } else {
            View inflate3 = from.inflate(R.layout.sf_module_stream_photo, viewGroup, false);
            return new MenuSavedPhotoItemHolder(inflate3);
        }
    }

    public UserArticleStatusAdapter(AnimatedImageLoader animatedImageLoader) {
        this.imageLoader = animatedImageLoader;
    }
}
