/*
 * Pages through a list of articles in a RecyclerView, one page per ArticleData entry, and picks
 * each page's view type from that entry's loaded data. A page with no slideshow yet shows a
 * curtain. When the curtain is bound it asks the articleManager observable for the article, stores
 * the result in slideshow and calls notifyItemChanged, so the page is rebound as a full article
 * body. An article body applies the saved inner scroll only for currentPosition and only once, and
 * releases its resources when recycled or when recycling fails. A curtain runs its shine animation
 * only while attached to the window. Most public fields are configuration that is read when
 * holders are created or bound.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.ArticleData;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.CurtainViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.DummyViewHolder;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ArticleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ARTICLE = 1;
    private static final int VIEW_TYPE_CURTAIN = 2;
    private static final int VIEW_TYPE_ERROR = 3;

    /**
     * Source-only retention: this only lets lint check that onCreateViewHolder receives one of the
     * three view type constants.
     */
    @IntDef({VIEW_TYPE_CURTAIN, VIEW_TYPE_ERROR, VIEW_TYPE_ARTICLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {}

    /**
     * Backing list whose order is the adapter position order; entries are changed in place when a
     * load completes, and the list itself is replaced through clear and add by the owning view.
     */
    public final ArrayList<ArticleData> articles;
    public final LayoutInflater inflater;
    public final Context context;
    public final CustomTrinityPlayerListener playerListener;

    public AdInjector adInjector;
    public AnimatedImageLoader imageLoader;
    public LiveBlogViewModel liveBlogViewModel;

    public ArticleItemsClickProvider articleItemsProvider;
    public ArticleTracker trackingProvider;
    public FooterAd footerAd;
    public ArticleShareCallback shareCallback;
    public Observable<? extends ArticleManager> articleManager;

    public OnArticleLoadedListener articleLoadedListener;
    public OnArticleLoadErrorListener articleLoadErrorListener;

    /**
     * Layouts inflated for curtain and error pages; they must be set before the first
     * onCreateViewHolder for those types.
     */
    public int curtainLayoutRes;
    public int errorLayoutRes;
    public int styleRes;
    public int itemStyleRes;

    public boolean nightMode;
    public boolean shouldBypassCache;
    public boolean isArticle;
    public boolean videoEnabled;

    public int contentMargin = 0;
    /**
     * Only the page at this position applies savedViewState when it binds as an article.
     */
    public int currentPosition;
    /**
     * Consumed on first use and set to null, so a later rebind of the same page does not jump back
     * to the saved scroll.
     */
    public ArticleViewState savedViewState;

    public ArticleRecyclerAdapter(Context context, int styleRes, CustomTrinityPlayerListener listener, boolean videoEnabled) {
        articles = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.styleRes = styleRes;
        this.playerListener = listener;
        this.videoEnabled = videoEnabled;

        // Stable ids come from the article id in getItemId, which lets RecyclerView keep holders
        // matched to pages across notifyDataSetChanged.
        setHasStableIds(true);
    }

    @Nullable
    public ArticleData getArticleData(int position) {
        // Out-of-range positions return null instead of throwing; every caller treats null as no
        // data.
        if (position < 0 || position >= articles.size()) {
            return null;
        }

        return articles.get(position);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public long getItemId(int position) {
        // articleId must be non-null here. For example, an entry with id "abc" gets
        // "abc".hashCode() widened to a long.
        return articles.get(position).articleId.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Curtain is the default, so both out-of-range positions and entries that are not loaded
        // yet use it.
        int viewType = VIEW_TYPE_CURTAIN;
        ArticleData articleData = getArticleData(position);

        if (articleData != null) {
            // slideshow is checked first, so an entry with both slideshow and liveBlog is an
            // article page; liveBlog alone gives the error type.
            if (articleData.slideshow != null) {
                viewType = VIEW_TYPE_ARTICLE;
            } else if (articleData.liveBlog != null) {
                viewType = VIEW_TYPE_ERROR;
            }
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // RecyclerView can pass NO_POSITION for a holder whose position is unknown; such a bind
        // does nothing.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        final ArticleData articleData = getArticleData(position);
        if (articleData == null) {
            return;
        }

        switch (getItemViewType(position)) {
            case VIEW_TYPE_ARTICLE:
                ArticleBodyViewHolder bodyViewHolder = (ArticleBodyViewHolder)viewHolder;
                bodyViewHolder.bindArticle(articleData.slideshow, nightMode, shareCallback);

                // Saved inner scroll is restored once, for the current page only, after the body
                // content has been bound.
                if (position == currentPosition && savedViewState != null) {
                    bodyViewHolder.contentView.scrollToPosition(savedViewState.bodyItemPosition);
                    // scrollToPosition puts the saved item at the top, then scrollBy moves it by
                    // the saved offset. For example, a first child that was 120 px above the top
                    // was saved as 120 and is scrolled down 120 px here.
                    bodyViewHolder.contentView.scrollBy(0, savedViewState.bodyItemOffset);
                    savedViewState = null;
                }

                break;
            case VIEW_TYPE_CURTAIN:
                // A curtain starts a new load on every bind; the result fills in slideshow and the
                // page is rebound, now as an article.
                final String articleId = articleData.articleId;
                // Entries with no id never load and stay curtains.
                if (articleId != null) {
                    // Load the article through the manager and deliver it on the main thread
                    articleManager.flatMap(new Func1<ArticleManager, Observable<ArticleModel>>() {
                        @Override
                        public Observable<ArticleModel> call(ArticleManager manager) {
                            // shouldBypassCache is read when the manager emits, not when the bind
                            // happened.
                            return manager.getArticle(articleId, shouldBypassCache);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArticleModel>() {
                        @Override
                        public void call(ArticleModel article) {
                            // Position is read when the result arrives, because the list may have
                            // moved while loading; it is NO_POSITION once the holder is no longer
                            // bound.
                            int adapterPosition = viewHolder.getAdapterPosition();
                            if (article != null) {
                                // Stored even when the holder is gone, so the next bind of this
                                // entry reports the article view type.
                                articleData.slideshow = article;
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    notifyItemChanged(adapterPosition);
                                }
                                if (articleLoadedListener != null) {
                                    articleLoadedListener.onArticleLoaded(adapterPosition, article);
                                }
                            } else if (articleLoadErrorListener != null) {
                                articleLoadErrorListener.onArticleLoadError(adapterPosition, articleId);
                            }
                        }
                    });
                }

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, @ViewType int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_ARTICLE:
                view = inflater.inflate(R.layout.item_article_content, parent, false);
                viewHolder =
                    new ArticleBodyViewHolder(view, articleItemsProvider, adInjector, imageLoader, contentMargin, itemStyleRes, styleRes, trackingProvider, footerAd, liveBlogViewModel, playerListener, videoEnabled);

                break;
            case VIEW_TYPE_CURTAIN:
                view = inflater.inflate(curtainLayoutRes, parent, false);
                viewHolder = new CurtainViewHolder(view);
                break;
            case VIEW_TYPE_ERROR:
                view = inflater.inflate(errorLayoutRes, parent, false);
                viewHolder = new DummyViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof ArticleBodyViewHolder) {
            ((ArticleBodyViewHolder)holder).releaseResources();
        }
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof ArticleBodyViewHolder) {
            final ArticleBodyViewHolder bodyViewHolder = (ArticleBodyViewHolder)holder;

            final ViewTreeObserver viewTreeObserver = bodyViewHolder.contentView.getViewTreeObserver();
            // One-shot listener: on the first global layout after attach it removes itself and
            // asks the body content view for one more layout pass.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing a listener from an observer that is no longer alive throws
                    // IllegalStateException, so removal is skipped in that case.
                    if (viewTreeObserver.isAlive()) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                    bodyViewHolder.contentView.requestLayout();
                }
            });

        } else if (holder instanceof CurtainViewHolder) {
            CurtainViewHolder curtainViewHolder = (CurtainViewHolder)holder;
            View animatedView = curtainViewHolder.shineView;
            // The isAnimating flag keeps a reattach from restarting an animation that is already
            // running.
            if (!curtainViewHolder.isAnimating) {
                animatedView.clearAnimation();
                animatedView.startAnimation(curtainViewHolder.shineAnimation);
                curtainViewHolder.isAnimating = true;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CurtainViewHolder) {
            CurtainViewHolder curtainViewHolder = (CurtainViewHolder)holder;
            // Clearing the flag on detach lets the next attach start the shine again.
            if (curtainViewHolder.isAnimating) {
                curtainViewHolder.shineView.clearAnimation();
                curtainViewHolder.isAnimating = false;
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Body holders free their resources whenever they go back to the pool, matching the
        // release in onFailedToRecycleView.
        super.onViewRecycled(holder);

        if (holder instanceof ArticleBodyViewHolder) {
            ((ArticleBodyViewHolder)holder).releaseResources();
        }
    }
}
