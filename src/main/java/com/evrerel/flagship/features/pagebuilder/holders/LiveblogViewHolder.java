/*
 * Binds a live blog cell. When the feature's first item is a live blog item, bind hands the
 * feature to CellLiveBlogView and routes label taps, whole-cell taps and per-entry taps to the
 * environment's live blog handler; otherwise it hides the cell. All three tap paths build the blog
 * address with buildBlogUrl, and bind also sets the shared night mode flag of AndroidLiveCache.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.CellLiveBlogView;
import com.evrerel.flagship.features.pagebuilder.SectionLayoutView;
import com.evrerel.flagship.features.sections.model.Feature;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.Link;
import com.evrerel.flagship.features.sections.model.LiveBlogFeatureItem;
import com.washingtonpost.android.androidlive.cache.AndroidLiveCache;
import com.washingtonpost.android.androidlive.util.LogUtil;

public class LiveblogViewHolder extends SectionLayoutView.VH implements
  CellLiveBlogView.LiveBlogItemClickListener {

    public static final int DEFAULT_VALUE = 0x0;

    public final CellLiveBlogView blogView;
    public LiveBlogFeatureItem feedItem;

    public LiveblogViewHolder(View itemView) {
        super(itemView);
        // Turns off LogUtil logging through a static flag, which affects every user of that class,
        // not just this holder.
        LogUtil.enabled = false;
        Log.d("Liveblogviewholder", "constructor " + bound);
        blogView = itemView.findViewById(R.id.cell_live_blog_view);
    }

    @Override public void recycle() {
        Log.d("Liveblogviewholder", "unbind " + bound);

    }

    /**
     * Returns the link URL with a trailing slash added if it is missing, so live/blog becomes
     * live/blog/ while live/blog/ is unchanged; a missing link or an empty URL gives null.
     */
    public static String buildBlogUrl(final LiveBlogFeatureItem feedItem) {
        final Link link = feedItem.getLink();
        String url = null;
        if (link != null && !TextUtils.isEmpty(link.getUrl())) {
            url = link.getUrl();
            url = url.endsWith("/") ? url : url + "/";
        }
        return url;
    }

    /**
     * Entry taps append the given string directly after the slash-ended blog URL; nothing happens
     * before bind has stored feedItem or without an environment.
     */
    @Override public void onBlogItemClicked(String str) {
        final SectionLayoutView.Environment env = environment;
        if (env != null && feedItem != null) {
            final String url = buildBlogUrl(feedItem);
            env.onLiveBlogClicked(url + str);
        }

    }

    @Override public void bind(Item model, int position) {
        Log.d("Liveblogviewholder", "bind " + bound);
        final boolean nightMode = environment.isNightModeEnabled();
        final Feature feature = (Feature) model;
        if (!feature.getItems().isEmpty() && feature.getItems().get(0) instanceof LiveBlogFeatureItem) {
            itemView.setVisibility(android.view.View.VISIBLE);
            // A static field, so the night mode of the last bound holder applies to every user of
            // the cache.
            AndroidLiveCache.nightMode = nightMode;
            feedItem = (LiveBlogFeatureItem) feature.getItems().get(0);
            final boolean liveBlogNightMode = environment.isNightModeEnabled();
            blogView.bind(feature, liveBlogNightMode, environment.getSectionUrl());
            blogView.setBlogItemClickListener(this);
            // Label and cell taps open the blog URL with a hash and the section URL appended, for
            // example live/blog/#section; without a blog URL or a section URL the tap does
            // nothing.
            blogView.findViewById(R.id.label).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String url = buildBlogUrl(feedItem);
                    if (url != null && !TextUtils.isEmpty(environment.getSectionUrl())) {
                        url = url + "#" + environment.getSectionUrl();
                        environment.onLiveBlogClicked(url);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String url = buildBlogUrl(feedItem);
                    if (url != null && !TextUtils.isEmpty(environment.getSectionUrl())) {
                        url = url + "#" + environment.getSectionUrl();
                        environment.onLiveBlogClicked(url);
                    }
                }
            });
        } else {
            itemView.setVisibility(android.view.View.GONE);
        }
    }
}
