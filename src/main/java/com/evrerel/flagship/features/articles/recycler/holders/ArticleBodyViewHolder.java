/*
 * Hosts an article's native body in an ArticleContentView, which the constructor configures once
 * with the image loader, ad injector, tracker, footer ad, live-blog model and player listener.
 * bindArticle refreshes night mode and listeners on each bind and swaps in the article only when
 * it has changed. releaseResources is the teardown counterpart: it recycles the content adapter's
 * ad holders, destroys its pooled web views and detaches the adapter.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.AdViewHolder;
import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter;
import com.evrerel.flagship.features.articles.recycler.ArticleContentView;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.articles.recycler.CustomTrinityPlayerListener;
import com.evrerel.flagship.features.articles.recycler.FooterAd;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

public class ArticleBodyViewHolder extends ScalableViewHolder {
    public final ArticleContentView contentView;
    public final View galleryBar;
    public final View closeGalleryButton;
    public int lastPosition;

    /**
     * Side padding is applied after initialize, and the gallery bar and its close button are
     * looked up from the same item view.
     */
    public ArticleBodyViewHolder(View itemView, ArticleItemsClickProvider listener, AdInjector adInjector, AnimatedImageLoader imageLoader,
        int pixelPaddingSide, int pixelTopOffset, int pixelScreenHeight, ArticleTracker articleTracker, FooterAd footerAd,
        LiveBlogViewModel liveBlogViewModel, CustomTrinityPlayerListener customTrinityPlayerListener,
        boolean m403Enabled) {
        super(itemView);
        contentView = (ArticleContentView) itemView.findViewById(R.id.article_native_text);
        contentView.initialize(imageLoader, adInjector, pixelTopOffset, pixelScreenHeight, listener, articleTracker, footerAd,
                liveBlogViewModel, customTrinityPlayerListener, m403Enabled);
        contentView.setSidePadding(pixelPaddingSide);
        galleryBar = itemView.findViewById(R.id.top_embedded_gallery_bar);
        closeGalleryButton = itemView.findViewById(R.id.embedded_close_gallery_btn);
    }

    public final void bindArticle(final ArticleModel article, boolean isNightMode, final ArticleShareCallback shareCallback) {
        // The article is compared by reference. The new one is set through a runnable posted to
        // the item view, so it is applied later on the UI thread rather than during bind.
        if (contentView.getArticle() != article) {
            itemView.post(new SetArticleRunnable(this, article));
        }

        contentView.setNightMode(isNightMode);
        // Selection, gallery-bar and close-button listeners are replaced on every bind, even when
        // the article is unchanged.
        contentView.setSelectionCallback(new ArticleSelectionCallback(this, shareCallback));
        contentView.setGalleryBarVisibilityListener(new ToggleGalleryBarListener(this));

        closeGalleryButton.setOnClickListener(new CloseGalleryClickListener(this));
    }

    public final void releaseResources() {
        if (contentView != null) {
            contentView.setSelectionCallback(null);
            ArticleContentRecyclerAdapter adapter = contentView.contentAdapter;

            if (adapter != null) {
                if (null != adapter.adViews) {
                    // Size is read once before the loop. Each ad view is fetched by index through
                    // keyAt and mapped back to its holder in the content recycler view, so ad
                    // holders can release themselves before the map is cleared.
                    for (int i = 0, size = adapter.adViews.size(); i < size; ++i) {
                        RecyclerView.ViewHolder contentViewHolder =
                                adapter.recyclerView.getChildViewHolder(
                                        (View) adapter.adViews.get(adapter.adViews.keyAt(i)));
                        if (contentViewHolder instanceof AdViewHolder) {
                            AdViewHolder adViewHolder = (AdViewHolder) contentViewHolder;
                            adViewHolder.recycle();
                        }
                    }
                    adapter.adViews.clear();
                }

                if (null != adapter.webViewPool) {
                    for (WebView webView : adapter.webViewPool.webViews) {
                        if (null != webView) {
                            // Each pooled web view is stopped, blanked, paused and stripped of
                            // children before destroy. The pool is cleared afterwards so destroyed
                            // views are not handed out again.
                            webView.stopLoading();
                            webView.loadUrl("about:blank");
                            webView.onPause();
                            webView.removeAllViews();
                            webView.destroy();
                        }
                    }

                    adapter.webViewPool.webViews.clear();
                }
            }

            // The adapter is detached last, after its ads and web views have been released, and
            // the selection callback was already dropped above.
            contentView.setAdapter(null);
        }
    }

}
