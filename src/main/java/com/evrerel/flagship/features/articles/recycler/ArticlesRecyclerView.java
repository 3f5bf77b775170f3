/*
 * RecyclerView that pages through articles. initialize reads the styled attributes and builds the
 * layout manager, the card padding decoration and the ArticleRecyclerAdapter, then wires them
 * together. It must run before any setter here, since those setters write through adapter or
 * layoutManager. Touch dispatch keeps the layout manager's blockAutoScrolling on during a touch
 * unless the move is long and mostly horizontal, and turns it off on release; a fling fast enough
 * on the x axis becomes showNext or showPrevious. Saved state holds the article ids, night mode
 * and the current page's inner scroll; restoring rebuilds the list from the ids and hands the
 * inner scroll to the adapter for its next bind.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.ArticleData;
import com.evrerel.flagship.features.articles.ArticleManager;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleBodyViewHolder;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.washingtonpost.android.articles.R;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class ArticlesRecyclerView extends RecyclerView {
    /**
     * Obtained in the constructor, then read and recycled in initialize; a recycled TypedArray
     * cannot be read again, so initialize can only read it once.
     */
    public final TypedArray styledAttributes;

    public ArticlesLayoutManager layoutManager;
    public ArticleRecyclerAdapter adapter;

    public int curtainLayoutRes;
    public int errorLayoutRes;
    public int itemStyleRes;
    public int bodyLayoutRes;

    /**
     * Set on ACTION_DOWN. It is null before the first touch, so ACTION_MOVE skips the swipe check
     * until then.
     */
    public Point touchDownPoint;
    public int minSwipeDistance;
    public int minFlingVelocity;
    /**
     * Largest dy/dx ratio still treated as a swipe; the default is .45.
     */
    public float swipeRatio;

    public ArticlesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArticlesRecyclerView, 0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownPoint = new Point((int)event.getX(), (int)event.getY());
            // Auto scrolling is blocked as soon as a finger goes down.
            layoutManager.blockAutoScrolling = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The release is dispatched first, so any fling it triggers is handled while still
            // blocked; auto scrolling is turned back on only afterwards.
            boolean result = super.dispatchTouchEvent(event);
            layoutManager.blockAutoScrolling = false;
            return result;
        }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchDownPoint != null) {
                float dx = Math.abs(touchDownPoint.x - event.getX());
                float dy = Math.abs(touchDownPoint.y - event.getY());
                // For example, dx 150 and dy 30 give 0.2, which is below .45, and 150 is above the
                // default 100 px, so auto scrolling is unblocked. With dx 0 the ratio is Infinity
                // or NaN, both comparisons fail, and it stays blocked.
                float slideRatio = dy / dx;

                // Only a long, mostly horizontal move counts as a swipe between articles
                if (dx > minSwipeDistance && slideRatio < swipeRatio) {
                    layoutManager.blockAutoScrolling = false;
                } else {
                    layoutManager.blockAutoScrolling = true;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof SwipeableLayoutManager) {
            SwipeableLayoutManager swipeLayoutManager = (SwipeableLayoutManager)layoutManager;

            // super.fling is never called on this branch, so RecyclerView's own fling scroll never
            // runs; a page change comes only from the layout manager.
            if (Math.abs(velocityX) >= minFlingVelocity) {
                // Positive x velocity shows the next page and negative shows the previous one;
                // slower flings change nothing.
                if (velocityX > 0) {
                    swipeLayoutManager.showNext();
                } else {
                    swipeLayoutManager.showPrevious();
                }
            }

            return false;
        } else {
            return super.fling(velocityX, velocityY);
        }
    }

    public ArticlesLayoutManager getArticlesLayoutManager() {
        return layoutManager;
    }

    public ArticleRecyclerAdapter getArticlesAdapter() {
        return adapter;
    }

    /**
     * Returns NO_POSITION when the layout manager has no current view.
     */
    public int getCurrentPosition() {
        int position = NO_POSITION;
        View topChild = layoutManager.getCurrentView();
        if (topChild != null) {
            position = layoutManager.getPosition(topChild);
        }
        return position;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other state type is ignored entirely, including the superclass state.
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState)state;
            ArticleViewState viewState = savedState.viewState;

            // Order matters: the position and savedViewState are set before setArticles, so the
            // notifyDataSetChanged it triggers rebinds the current page with the saved inner
            // scroll.
            super.onRestoreInstanceState(savedState.superState);
            setCurrentPosition(viewState.articlePosition);
            adapter.savedViewState = viewState;
            setArticles(Arrays.asList(savedState.articleIds));
            setNightMode(savedState.nightMode);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Ids are copied in adapter order, so after a restore each page returns to the same
        // position.
        ArrayList<ArticleData> articles = new ArrayList<>(adapter.articles);
        String[] articleIds = new String[articles.size()];

        for (int i = 0; i < articleIds.length; i++) {
            articleIds[i] = articles.get(i).articleId;
        }

        View currentView = layoutManager.getCurrentView();
        // Looks the current view up again by its own position; when there is no current view,
        // NO_POSITION yields null and a default view state.
        View articleView = layoutManager.findViewByPosition(currentView != null ? layoutManager.getPosition(currentView) : NO_POSITION);
        ArticleViewState viewState;
        if (articleView == null) {
            viewState = new ArticleViewState();
        } else {
            ViewHolder viewHolder = layoutManager.recyclerView.getChildViewHolder(articleView);
            if (viewHolder instanceof ArticleBodyViewHolder) {
                ArticleBodyViewHolder bodyViewHolder = (ArticleBodyViewHolder)viewHolder;
                ArticleContentView contentView = bodyViewHolder.contentView;
                int bodyItemPosition = 0;
                int bodyItemOffset;
                // Inner scroll is taken from the first attached child of the article's own content
                // list; an empty list saves position 0 and offset 0.
                if (contentView.getChildCount() > 0) {
                    View firstChild = contentView.getChildAt(0);
                    int decoratedTop = contentView.getLayoutManager().getDecoratedTop(firstChild);
                    bodyItemPosition = contentView.getChildViewHolder(firstChild).getAdapterPosition();
                    // Decorated top is negated into a positive offset. For example, a top of -120
                    // means the list is scrolled 120 px into that item and is saved as 120, which
                    // the adapter later passes to scrollBy.
                    bodyItemOffset = -decoratedTop;
                } else {
                    bodyItemOffset = 0;
                }
                viewState = new ArticleViewState(bodyViewHolder.getAdapterPosition(), bodyItemPosition, bodyItemOffset);
            } else {
                viewState = new ArticleViewState();
            }
        }

        return new SavedState(super.onSaveInstanceState(), viewState, articleIds, adapter.nightMode);
    }

    public void setActionShareCallback(ArticleShareCallback shareCallback) {
        adapter.shareCallback = shareCallback;
    }

    public void setAdInjector(AdInjector adInjector) {
        adapter.adInjector = adInjector;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
            // Anything other than an ArticleRecyclerAdapter fails this cast. A null adapter is
            // ignored, so the adapter cannot be cleared through this method.
            this.adapter = (ArticleRecyclerAdapter)adapter;
            // Overwrites the adapter's styleRes with bodyLayoutRes each time an adapter is set.
            this.adapter.styleRes = bodyLayoutRes;
            super.setAdapter(adapter);
        }
    }

    public void setArticleItemsProvider(ArticleItemsClickProvider articleItemsProvider) {
        adapter.articleItemsProvider = articleItemsProvider;
    }

    public void setArticleLoadErrorListener(OnArticleLoadErrorListener articleLoadErrorListener) {
        adapter.articleLoadErrorListener = articleLoadErrorListener;
    }

    public void setArticleLoadedListener(OnArticleLoadedListener articleLoadedListener) {
        adapter.articleLoadedListener = articleLoadedListener;
    }

    public void setArticleManager(Observable<? extends ArticleManager> articleManager) {
        adapter.articleManager = articleManager;
    }

    /**
     * The list is replaced and the adapter is notified, so every page is rebound for the new
     * list.
     */
    public void setArticles(List<String> articleIds) {
        // Fresh ArticleData entries replace the old ones, so loaded slideshows are dropped and
        // every page goes back to a curtain until it loads again.
        adapter.articles.clear();
        for (String articleId : articleIds) {
            ArticleData articleData = new ArticleData();
            articleData.articleId = articleId;
            adapter.articles.add(articleData);
        }
        adapter.notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        adapter.currentPosition = position;

        // Try to scroll to the specified position with smooth scroll if it is visible
        boolean isPositionVisible = false;
        // Only attached children are checked, so an item that is not laid out counts as not
        // visible.
        int count = layoutManager.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = layoutManager.getChildAt(i);

            if (layoutManager.getPosition(child) == position) {
                isPositionVisible = true;
                break;
            }
        }

        if (isPositionVisible) {
            // A visible target is scrolled to smoothly. Otherwise the layout manager stores it as
            // a pending position and jumps to it on the next layout.
            layoutManager.recyclerView.smoothScrollToPosition(position);
        } else {
            layoutManager.pendingScrollPosition = position;
            layoutManager.requestLayout();
        }
    }

    public void setFooterAd(FooterAd footerAd) {
        adapter.footerAd = footerAd;
    }

    public void setIsArticle(boolean isArticle) {
        adapter.isArticle = isArticle;
    }

    public void setNightMode(boolean nightMode) {
        // Rebinds only when the value changes and the list is not empty.
        if (adapter.nightMode != nightMode) {
            adapter.nightMode = nightMode;

            if (!adapter.articles.isEmpty()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setSelectionEnabled(boolean isEnabled) {
        // Only attached children are updated; holders in the pool or created later do not get this
        // value.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewHolder viewHolder = getChildViewHolder(child);

            if (viewHolder instanceof ArticleBodyViewHolder) {
                ((ArticleBodyViewHolder)viewHolder).contentView.setSelectionEnabled(isEnabled);
            }
        }
    }

    public void setShouldBypassCache(boolean shouldBypassCache) {
        adapter.shouldBypassCache = shouldBypassCache;
    }

    public void setTrackingProvider(ArticleTracker tracker) {
        adapter.trackingProvider = tracker;
    }

    public final void initialize(AnimatedImageLoader imageLoader, LiveBlogViewModel liveBlogViewModel, boolean videoEnabled) {
        try {
            // Indexes refer to entries of R.styleable.ArticlesRecyclerView; the app resource given
            // as the second argument is used when an attribute is absent.
            curtainLayoutRes = styledAttributes.getResourceId(2, com.spreedinc.providers.talrotia.ladailynews.R.layout.item_article_curtain);
            errorLayoutRes = styledAttributes.getResourceId(4, com.spreedinc.providers.talrotia.ladailynews.R.layout.item_article_error);
            itemStyleRes = styledAttributes.getResourceId(1, com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleItemsStyle);
            // Falls back to the field's current value, which is 0 on the first call.
            bodyLayoutRes = styledAttributes.getResourceId(5, bodyLayoutRes);
            bodyLayoutRes = styledAttributes.getResourceId(5, bodyLayoutRes);
            // Defaults are a .45 ratio and 100 px of horizontal travel.
            swipeRatio = styledAttributes.getFloat(0, .45f);
            minSwipeDistance = styledAttributes.getDimensionPixelSize(3, 100);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            styledAttributes.recycle();
        }

        Context context = getContext();
        layoutManager = new ArticlesLayoutManager();
        layoutManager.viewCache = new SparseArray<>();
        // pendingScrollPosition starts at -1, the same value as NO_POSITION.
        layoutManager.pendingScrollPosition = -1;
        layoutManager.layoutOffset = 0;
        layoutManager.viewInfo = new ArticlesLayoutManager.ViewInfo();
        layoutManager.scrollState = 0;
        layoutManager.context = context;
        setLayoutManager(layoutManager);

        int hor = getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.article_card_padding_hor);
        int vert = getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.article_card_padding_vert);
        CardItemPaddingDecoration decoration = new CardItemPaddingDecoration();
        decoration.horizontalPadding = hor;
        decoration.verticalPadding = vert;
        addItemDecoration(decoration);

        CustomTrinityPlayerListener listener = new CustomTrinityPlayerListener();
        // The layout manager is registered as a player listener, and the adapter passes this
        // listener to every article body holder.
        listener.listeners.add(layoutManager);

        // bodyLayoutRes is passed as the adapter's styleRes here, and setAdapter assigns it again.
        adapter = new ArticleRecyclerAdapter(getContext(), bodyLayoutRes, listener, videoEnabled);
        // Two horizontal card paddings plus the container margin. For example, a padding of 16 and
        // a margin of 8 give 40.
        int contentMargin = hor * 2 + getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.article_card_container_margin);
        adapter.contentMargin = contentMargin;
        setAdapter(adapter);

        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

        adapter.curtainLayoutRes = curtainLayoutRes;
        adapter.errorLayoutRes = errorLayoutRes;
        adapter.itemStyleRes = itemStyleRes;
        // Auto scrolling starts blocked until a touch sequence releases it.
        layoutManager.blockAutoScrolling = true;
        adapter.imageLoader = imageLoader;
        adapter.liveBlogViewModel = liveBlogViewModel;
    }

    /**
     * Implemented by a layout manager that changes pages itself; fling hands the page change to it
     * instead of scrolling.
     */
    public interface SwipeableLayoutManager {
        void showNext();
        void showPrevious();
    }

    /**
     * Parcel layout: superclass state, id count, ids, view state, then night mode as a byte. The
     * reading constructor must follow the same order.
     */
    public static class SavedState implements Parcelable {

        public final Parcelable superState;
        public final String[] articleIds;
        public final boolean nightMode;
        public final ArticleViewState viewState;

        public SavedState(Parcelable superState, ArticleViewState viewState, String[] articleIds, boolean nightMode) {
            this.superState = superState;
            this.articleIds = articleIds;
            this.viewState = viewState;
            this.nightMode = nightMode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(superState, flags);
            // The count is written before the array so the reader can allocate an array of the
            // right length, which readStringArray requires.
            dest.writeInt(articleIds.length);
            dest.writeStringArray(articleIds);
            dest.writeParcelable(viewState, flags);
            // Stored as a byte, 1 for true and 0 for false, and read back as any nonzero value
            // meaning true.
            dest.writeByte((byte)(nightMode ? 1 : 0));
        }

        public SavedState(Parcel in) {
            ClassLoader classLoader = SavedState.class.getClassLoader();
            ClassLoader viewStateClassLoader = ArticleViewState.class.getClassLoader();

            // Reads in exactly the order writeToParcel wrote, using each type's own class loader
            // to rebuild the nested parcelables.
            superState = in.readParcelable(classLoader);
            articleIds = new String[in.readInt()];
            in.readStringArray(articleIds);
            viewState = in.readParcelable(viewStateClassLoader);
            nightMode = in.readByte() != 0;
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
