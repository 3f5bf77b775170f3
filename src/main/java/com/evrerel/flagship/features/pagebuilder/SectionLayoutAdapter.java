/*
 * Turns page-builder items into measured grid cells and serves them to a RecyclerView. Each item's
 * type string maps to a ViewType whose ordinal is both the RecyclerView view type and the index
 * used to build a holder. To size a cell, measureCell borrows a holder from the shared recycled
 * pool or creates one, binds the item off-screen and measures it; the create*Cell methods then
 * turn that size into a CellInfo rectangle. GridCalcRunnable walks a PageIterator one cell per
 * posted step, emitting partial lists that end in a progress cell and then the full list. The list
 * held in cells drives the adapter's count, ids, view types and binds.
 */
package com.evrerel.flagship.features.pagebuilder;

import util.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.holders.AdBigBoxViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.BorderViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.BreakingNewsViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LabelViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.ListCardViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveImageViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveVideoBarViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveVideoViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.LiveblogViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.ProgressViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.StoryListAdViewHolder;
import com.evrerel.flagship.features.pagebuilder.holders.StoryViewHolder;
import com.evrerel.flagship.features.sections.SectionApplication;
import com.evrerel.flagship.features.sections.model.FeatureItem;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.ItemType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;

public class SectionLayoutAdapter extends SectionLayoutView.Adapter implements GridCellFactory {

    /**
     * Two families of types are folded into one key before the lookup: any type containing "card"
     * becomes the list-card key, and any containing "ad/leaderboard" becomes the leaderboard key,
     * with the card check first. For example "ad/leaderboard-top" maps to TYPE_AD_LEADERBOARD,
     * while a string containing both substrings maps to TYPE_LIST_CARD. Unmatched strings fall to
     * TYPE_NONE. Because an empty type returns early, TYPE_PROGRESS, whose key is empty, is never
     * chosen for an item.
     */
    public static int viewTypeFor(Item item) {
        if (item == null || TextUtils.isEmpty(item.getItemType())) {
            return ViewType.TYPE_NONE.ordinal();
        }

        String itemType = item.getItemType();
        if (itemType.contains("card")) {
            itemType = ViewType.TYPE_LIST_CARD.toString();
        } else if (itemType.contains("ad/leaderboard")) {
            itemType = ViewType.TYPE_AD_LEADERBOARD.toString();
        }
        ViewType type = ViewType.TYPE_NONE;
        for (ViewType t : ViewType.values()) {
            if (t.toString().equals(itemType)) {
                type = t;
                break;
            }
        }
        return type.ordinal();
    }
    
    /**
     * Each constant's ordinal is the view type id handed to RecyclerView and is read back with
     * values()[viewType], so inserting or reordering constants changes every id. key is the item
     * type string matched by viewTypeFor and returned by toString; poolSize caps how many recycled
     * holders of that type the pool keeps.
     */
    public enum ViewType {
        TYPE_BREAKING("page/breaking-news-bar"),
        TYPE_LIVE_VIDEO("posttv/live-main"),
        TYPE_LIVE_VIDEO_BAR("posttv/live-bar"),
        TYPE_PROGRESS(""),
        TYPE_HOMEPAGE_STORY(ItemType.HOMEPAGE_STORY.toString(), 20),
        TYPE_STORY("story"),
        TYPE_BANNER("banner"),
        TYPE_LIVE_BLOG_PRIME_TIME("prime-time/promo"),
        TYPE_LIVE_IMAGE("live-image"),
        TYPE_ELECTIONS_LIVE_IMAGE("elections-2016/general-staging"),
        TYPE_LIST_CARD("list_card"),
        TYPE_AD_FLEX("ad/flex"),
        TYPE_AD_RIGHT_RAIL("ad/right-rail-ads"),
        TYPE_AD_LEADERBOARD("ad/leaderboard-hp", 10),
        TYPE_AD_BIG_BOX("ad/flex-app"),
        TYPE_AD_NATIVE("ad_native"),
        TYPE_BORDER_HORIZONTAL("border_horizontal", 30),
        TYPE_BORDER_VERTICAL("border_vertical"),
        TYPE_CHAIN(ItemType.CHAIN.toString()),
        TYPE_COLUMN(ItemType.COLUMN.toString()),
        TYPE_AD_STORY_LIST(ItemType.AD_STORY_LIST.toString()),
        TYPE_STORY_LIST_STORY(ItemType.STORY_LIST_STORY.toString(), 20),
        TYPE_LABEL("label"),
        TYPE_DYNAMIC_VIEW(ItemType.DYNAMIC.toString()),
        TYPE_SCOREBOARD("sports/scoreboard"),
        TYPE_OLYMPICS_MEDALS("olympics/medals"),
        TYPE_NONE("none");

        public final String key;
        public final int poolSize;

        /**
         * Constants built without an explicit size get a pool limit of 5.
         */
        ViewType(String keyName) {
            key = keyName;
            this.poolSize = 5;
        }

        ViewType(String keyName, int size) {
            key = keyName;
            this.poolSize = size;
        }

        @Override
        public final String toString() {
            return key;
        }
    }

    public final RecyclerView recyclerView;

    public final LayoutInflater inflater;

    /**
     * Pixel width given to vertical border cells, read from the cell_border_size_vertical
     * dimension and used as their exact measuring width.
     */
    public final int borderSize;

    /**
     * Raw list of SectionLayoutView.CellInfo in adapter order; getItems hands out this same list,
     * and the count, ids, view types and binds all read it by position.
     */
    public ArrayList cells = new ArrayList();

    public final SectionLayoutView.Environment environment;

    public PageBuilderAPIResponse pageResponse;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Width used to measure the progress cell that GridCalcRunnable appends.
     */
    public int columnWidth;
    public int rowHeight;

    /**
     * Big-box ad views keyed by the adapter position they were last bound at; filled in
     * onBindViewHolder and emptied by releaseAdViews.
     */
    public final SparseArray<View> adBigBoxViews = new SparseArray<View>();
    public boolean loading;
    /**
     * Unsubscribed and cleared when the adapter is detached from its RecyclerView.
     */
    public Subscription subscription;

    public SectionLayoutAdapter(RecyclerView recyclerView, SectionLayoutView.Environment environment) {
        super();
        Context context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        // The limits are set at construction, so measureCell and normal recycling share the same
        // per-type caps.
        if (recyclerView.getRecycledViewPool() != null) {
            primeRecycledPool(recyclerView.getRecycledViewPool());
        }
        // The extension returns null for every request, so lookups go on to the recycled pool or
        // to creating a holder.
        recyclerView.setViewCacheExtension(
                new RecyclerView.ViewCacheExtension() {
                    @Override
                    public View getViewForPositionAndType(RecyclerView.Recycler recycler, int position, int type) {
                        return null;
                    }
                });

        inflater = LayoutInflater.from(context);
        borderSize = context.getResources().getDimensionPixelSize(R.dimen.cell_border_size_vertical);
        this.environment = environment;
        // Stable ids come from getItemId.
        setHasStableIds(true);
    }

    /**
     * Binds the item to a pooled or newly created holder of the given type and measures it.
     * @param cellType type of cell, as returned by getItemViewType
     * @param viewHeight exact cell height, or 0 to use the height from the view's layout params
     * @return the measured width and height
     */
    public final int[] measureCell(Item item, int cellType, int viewWidth, int viewHeight) {
        int[] retval = {0, 0};

        // Borrowing from the pool the RecyclerView itself uses avoids inflating a layout for each
        // measurement when a holder of that type is free; a miss goes through createViewHolder,
        // which calls onCreateViewHolder.
        SectionLayoutView.VH vh = (SectionLayoutView.VH) recyclerView.getRecycledViewPool().getRecycledView(cellType);
        if (vh == null) {
            vh = createViewHolder(recyclerView, cellType);
        }

        try {
            View view = vh.itemView;
            vh.bound = true;
            vh.environment = environment;
            vh.position = viewWidth;

            vh.bind(item, 0);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
            // A spec of 0 is UNSPECIFIED mode, letting the view take the height it wants; this is
            // used when no height is given and the layout params are absent or hold a negative
            // value such as MATCH_PARENT or WRAP_CONTENT.
            int heightSpec = 0;
            if (viewHeight != 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY);
            } else {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null && lp.height >= 0) {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
                }
            }
            view.measure(widthSpec, heightSpec);
            // The holder goes back to the pool before its measured size is read; for
            // TYPE_AD_BIG_BOX, whose limit is 0, the pool keeps none, so each measurement of that
            // type creates a new holder.
            recyclerView.getRecycledViewPool().putRecycledView(vh);

            retval[0] = view.getMeasuredWidth();
            // A cell without width is treated as empty
            int height = view.getMeasuredWidth() > 0 ? view.getMeasuredHeight() : 0;
            retval[1] = height;

            return retval;
        } finally {
            vh.recycle();
            vh.bound = false;
            vh.environment = null;
        }
    }

    @Override
    public final ArrayList getItems() {
        return cells;
    }

    @Override
    public final int getBorderSize() {
        return borderSize;
    }

    /**
     * Applies each ViewType's poolSize as that type's pool limit, then overwrites the big-box
     * limit with 0, replacing its default of 5. A null pool is ignored.
     */
    public static void primeRecycledPool(RecyclerView.RecycledViewPool pool) {
        if (pool != null) {
            for (ViewType type : ViewType.values()) {
                pool.setMaxRecycledViews(type.ordinal(), type.poolSize);
            }
            // Big box ad holders are never kept in the pool.
            pool.setMaxRecycledViews(ViewType.TYPE_AD_BIG_BOX.ordinal(), 0);
        }
    }

    /**
     * Asynchronously, one grid cell at a time, emits the new items list to the subscriber
     */
    public class GridCalcRunnable implements Runnable {
        public final Subscriber subscriber;
        public final int columns;
        public final Handler handler;
        public final PageIterator iterator;
        /**
         * Every cell taken from the iterator so far, in order; partial emissions send copies of
         * it, and the final emission sends this list itself.
         */
        public final ArrayList pending = new ArrayList();
        /**
         * While set, progress emissions wait until a cell whose cellId equals it appears; it is
         * cleared at the first match, so every later cell is eligible.
         */
        public String typeFilter;
        /**
         * Row limit recorded at the last eligible cell; a new progress emission needs the current
         * limit to be greater.
         */
        public int lastRow = 0;

        public GridCalcRunnable(Handler handler, PageIterator iterator, Subscriber subscriber, int columns, String typeFilter) {
            this.handler = handler;
            this.iterator = iterator;
            this.subscriber = subscriber;
            this.columns = columns;
            this.typeFilter = typeFilter;
        }
        /**
         * Each call handles one cell and reposts itself through handler, spreading a long page
         * over many message-loop turns instead of one long block. Once the subscriber has
         * unsubscribed, the next call returns without reposting, which ends the chain.
         */
        @Override
        public final void run() {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            if (iterator.hasNext()) {
                SectionLayoutView.CellInfo cellInfo = (SectionLayoutView.CellInfo) iterator.next();
                pending.add(cellInfo);
                if (typeFilter == null || typeFilter.equals(cellInfo.cellId)) {
                    // maxRows is the iterator's current layout bottom divided by columns. With
                    // columns 3 and bottom 1200 it is 400; after that emission lastRow is 400, so
                    // the next one waits until bottom reaches 1203, giving 401.
                    int maxRows = (iterator.layout.bottom / columns);
                    // While the filter is still active, the cell's rectTop plus columns must also
                    // lie within the bottom.
                    if (lastRow < maxRows && (typeFilter == null || (cellInfo.rectTop + columns) <= iterator.layout.bottom)) {
                        // A copy is emitted so cells added to pending later do not change a list
                        // the subscriber already holds.
                        ArrayList progressItem = new ArrayList(pending);
                        int top = iterator.layout.bottom;
                        int progressType = ViewType.TYPE_PROGRESS.ordinal();
                        // The progress cell is measured at columnWidth with no fixed height and
                        // placed at the current bottom, from x 0 to its measured width.
                        int[] dim = measureCell(null, progressType, columnWidth, 0);
                        progressItem.add(new SectionLayoutView.CellInfo("id:progress", progressType, null, 0, top, dim[0], top + dim[1]));
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(progressItem);
                        }
                    }
                    lastRow = maxRows;
                    typeFilter = null;
                }
                handler.post(this);
            } else {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(pending);
                }
                subscriber.onCompleted();
            }
        }
    }

    /**
     * The rectangle starts at (rectLeft, rectTop) and ends at that point plus the measured size:
     * with rectLeft 10, rectTop 100 and a measured 300 by 80 the cell spans (10,100) to (310,180).
     * A zero-width measurement gives a zero-height cell.
     */
    @Override
    public final SectionLayoutView.CellInfo createCell(Item item, int rectLeft, int rectTop, int rectWidth, String cellId) {
        int viewType = viewTypeFor(item);
        int dim[] = measureCell(item, viewType, rectWidth, 0);
        return new SectionLayoutView.CellInfo(cellId, viewType, item, rectLeft, rectTop, rectLeft + dim[0], rectTop + dim[1]);
    }

    /**
     * Same as createCell, but always measured and typed as TYPE_LABEL whatever the item's own
     * type.
     */
    @Override
    public final SectionLayoutView.CellInfo createLabelCell(Item label, int rectLeft, int rectTop, int rectWidth, String cellId) {
        int viewType = ViewType.TYPE_LABEL.ordinal();
        int dim[] = measureCell(label, viewType, rectWidth, 0);
        return new SectionLayoutView.CellInfo(cellId, viewType, label, rectLeft, rectTop, rectLeft + dim[0], rectTop + dim[1]);
    }

    /**
     * Measured as a TYPE_BORDER_HORIZONTAL holder at rectWidth; its id is built by
     * StringUtils.appendSuffix from cellId and a bottom-border marker.
     */
    @Override
    public final SectionLayoutView.CellInfo createBottomBorderCell(Item item, int rectLeft, int rectTop, int rectWidth, String cellId) {
        int viewType = ViewType.TYPE_BORDER_HORIZONTAL.ordinal();
        int dim[] = measureCell(item, viewType, rectWidth, 0);
        return new SectionLayoutView.CellInfo(StringUtils.appendSuffix(cellId, "id:bottomborder"), viewType, item, rectLeft, rectTop, rectLeft + dim[0], rectTop + dim[1]);
    }

    /**
     * Vertical borders are measured the other way round: width fixed at borderSize and height
     * forced to rectHeight, so a non-zero rectHeight gives a borderSize by rectHeight cell. With
     * rectHeight 0 the height falls back to the layout params or the view's own measurement.
     */
    @Override
    public final SectionLayoutView.CellInfo createVerticalBorderCell(Item item, int rectLeft, int rectTop, int rectHeight, String cellId) {
        int viewType = ViewType.TYPE_BORDER_VERTICAL.ordinal();
        @SuppressWarnings("SuspiciousNameCombination") int[] dim = measureCell(item, viewType, borderSize, rectHeight);
        return new SectionLayoutView.CellInfo(StringUtils.appendSuffix(cellId, "id:verticalborder"), viewType, item, rectLeft, rectTop, rectLeft + dim[0], rectTop + dim[1]);
    }

    @Override
    public final int getItemCount() {
        return cells.size();
    }

    /**
     * @return a stable id of the item at the given position in the Adapter.
     */
    @Override
    public final long getItemId(int position) {
        // Only a HomepageStory carrying video media gets a content-based id: the hash of its
        // caption, URL, stream URL and YouTube id joined together, where any null part is appended
        // as the text "null". Every other cell uses its position, so its id moves when cells
        // shift.
        SectionLayoutView.CellInfo cellInfo = (SectionLayoutView.CellInfo) cells.get(position);
        Item item = cellInfo.item;

        Integer id = null;
        if (item instanceof HomepageStory) {
            HomepageStory story = (HomepageStory) item;
            FeatureItem feature = story.getItem();
            if (feature != null &&
                    feature.getMedia() != null &&
                    feature.getMedia().getVideo() != null) {
                StringBuilder sb = new StringBuilder().
                        append(feature.getMedia().getCaption()).
                        append(feature.getMedia().getUrl()).
                        append(feature.getMedia().getVideo().getStreamUrl()).
                        append(feature.getMedia().getVideo().getYouTubeId());
                id = sb.toString().hashCode();
            }
        }
        if (id != null) {
            return id.longValue();
        }
        return position;
    }

    @Override
    public final int getItemViewType(int positionId) {
        return ((SectionLayoutView.CellInfo) cells.get(positionId)).cellType;
    }

    /**
     * viewType must be a ViewType ordinal. Types without a case, such as TYPE_NONE, TYPE_BANNER or
     * TYPE_CHAIN, and big-box ads while ads are disabled (through the break), all reach the end
     * and get an empty View in a base VH. The story, list-card and ad cases cast environment to
     * DefaultEnvironment, so they need that environment type.
     */
    @Override
    public final SectionLayoutView.VH onCreateViewHolder(ViewGroup parentView, int viewType) {
        Context context = parentView.getContext();
        View view;
        ViewType type = ViewType.values()[viewType];

        switch(type) {
            case TYPE_BREAKING:
                view = inflater.inflate(R.layout.breaking_news_overlay, parentView, false);
                return new BreakingNewsViewHolder(view);

            case TYPE_LIVE_VIDEO:
                view = inflater.inflate(R.layout.live_video_overlay, parentView, false);
                return new LiveVideoViewHolder(view);

            case TYPE_LIVE_VIDEO_BAR:
                // Uses the same overlay layout as the live video, held by the bar holder instead.
                view = inflater.inflate(R.layout.live_video_overlay, parentView, false);
                return new LiveVideoBarViewHolder(view);

            case TYPE_PROGRESS:
                view = inflater.inflate(R.layout.grid_progress_item, parentView, false);
                return new ProgressViewHolder(view);

            case TYPE_HOMEPAGE_STORY:
            case TYPE_STORY:
                view = inflater.inflate(R.layout.grid_cell_story, parentView, false);
                return new StoryViewHolder(StoryViewHolder.StoryType.HOMEPAGE, view,
                        ((SectionLayoutView.DefaultEnvironment) environment).headlinesIcon);

            case TYPE_LIVE_BLOG_PRIME_TIME:
                view = inflater.inflate(R.layout.sf_module_live_blog, parentView, false);
                SectionLayoutView.VH liveblogHolder = new LiveblogViewHolder(view);
                return liveblogHolder;

            case TYPE_LIVE_IMAGE:
            case TYPE_ELECTIONS_LIVE_IMAGE:
                view = inflater.inflate(R.layout.sf_module_live_elections_map, parentView, false);
                return new LiveImageViewHolder(view);
            case TYPE_LIST_CARD:
                view = inflater.inflate(R.layout.sf_list_card, parentView, false);
                return new ListCardViewHolder(view,
                        ((SectionLayoutView.DefaultEnvironment) environment).headlinesIcon);

            case TYPE_AD_BIG_BOX: {
                Context app = context.getApplicationContext();
                if (app instanceof SectionApplication) {
                    if (((SectionApplication)app).isAdsDisabled()) {
                        break;
                    }
                }
                AdView adView = ((SectionLayoutView.DefaultEnvironment)environment).sectionLayoutView
                        .adViewFactory.createBigBoxAd(parentView);
                return new AdBigBoxViewHolder(adView);
            }

            case TYPE_AD_STORY_LIST: {
                AdView adView = ((SectionLayoutView.DefaultEnvironment)environment).
                        sectionLayoutView.adViewFactory.createStoryListAd(parentView);
                return new StoryListAdViewHolder(adView);
            }

            case TYPE_STORY_LIST_STORY:
                view = inflater.inflate(R.layout.grid_cell_story, parentView, false);
                return new StoryViewHolder(StoryViewHolder.StoryType.STORY_LIST, view,
                        ((SectionLayoutView.DefaultEnvironment) environment).headlinesIcon);

            case TYPE_BORDER_HORIZONTAL:
            case TYPE_BORDER_VERTICAL:
                view = inflater.inflate(R.layout.sf_border_item, parentView, false);
                return new BorderViewHolder(view, type == ViewType.TYPE_BORDER_HORIZONTAL);

            case TYPE_LABEL:
                view = inflater.inflate(R.layout.grid_cell_label, parentView, false);
                return new LabelViewHolder(view);
        }
        view = new View(parentView.getContext());
        return new SectionLayoutView.VH(view);
    }

    /**
     * onViewRecycled skips big-box holders, so this method and the replacement step in
     * onBindViewHolder are where this class recycles them; afterwards the position map is empty.
     */
    public final void releaseAdViews() {
        if (adBigBoxViews != null) {
            // Release ads.
            for (int i = 0; i < adBigBoxViews.size(); ++i) {
                int key = adBigBoxViews.keyAt(i);
                // get the object by the key.
                View view = adBigBoxViews.get(key);
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                if (vh instanceof AdBigBoxViewHolder) {
                    ((AdBigBoxViewHolder) vh).recycle();
                }
            }
            adBigBoxViews.clear();
        }
    }

    /**
     * The holder receives the environment and its CellInfo before bind runs, and bind gets the
     * real adapter position, unlike the 0 used when measuring.
     */
    @Override
    public final void onBindViewHolder(SectionLayoutView.VH holder, int position) {
        SectionLayoutView.VH vh = (SectionLayoutView.VH) holder;
        vh.environment = environment;

        SectionLayoutView.CellInfo cellInfo = (SectionLayoutView.CellInfo) cells.get(position);
        vh.cellInfo = cellInfo;
        Item item = cellInfo.item;

        vh.bind(item, position);

        if (vh instanceof AdBigBoxViewHolder) {
            View view = ((AdBigBoxViewHolder) vh).adView.getView();
            // Ad views are stored by adapter position. A later bind at the same position with a
            // different view recycles the earlier view, unless it is bound elsewhere, before
            // replacing its entry.
            View previous = adBigBoxViews.get(position);
            if (previous != null && previous != view) {
                RecyclerView.ViewHolder previousHolder = recyclerView.getChildViewHolder(previous);
                if (previousHolder instanceof AdBigBoxViewHolder
                        && previousHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    ((AdBigBoxViewHolder) previousHolder).recycle();
                }
            }
            adBigBoxViews.put(position, view);
        }
    }

    /**
     * Any stored subscription is unsubscribed and the field cleared, so a later attach starts with
     * none.
     */
    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Other holders are reset and lose their environment; big-box holders return before super is
     * called and are released through releaseAdViews or a replacing bind instead.
     */
    @Override
    public final void onViewRecycled(SectionLayoutView.VH holder) {
        // Big box ad holders are left untouched when recycled.
        SectionLayoutView.VH vh = (SectionLayoutView.VH)holder;
        if (vh instanceof AdBigBoxViewHolder) {
            return;
        }
        super.onViewRecycled(vh);
        vh.recycle();
        vh.environment = null;
    }

}
