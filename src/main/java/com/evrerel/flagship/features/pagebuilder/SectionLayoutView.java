/*
 * Hosts a section page as a vertical stack: a container for popups sits on top and a RecyclerView
 * fills the rest. Page responses, scroll events and the RecyclerView's measured size each feed
 * their own subject. These are combined and turned into layouts for SectionLayoutObserver, so any
 * one of them changing re-runs layout. Cells reach loaders, listeners, night mode and popup
 * removal only through the DefaultEnvironment handed to the adapter. View state travels in
 * SavedState: column width, row height and night mode go into a Parcel, and the restored page
 * response is pushed back into the layout stream.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.fragments.ActivityResultObserver;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.pagebuilder.popup.PopupTracker;
import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.TrendingBarViewModel;
import com.evrerel.flagship.features.sections.model.BaseFeatureItem;
import com.evrerel.flagship.features.sections.model.BreakingNewsItemPageBuilder;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScreenSize;
import com.evrerel.flagship.features.sections.tracking.SectionTrackerFactory;
import com.evrerel.flagship.features.sections.tracking.SectionsTracker;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.wapocontent.ILoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.functions.Functions;
import rx.internal.operators.OnSubscribeCombineLatest;
import rx.subjects.PublishSubject;

/**
 * The popup container is added before the RecyclerView in the constructor, and that order is what
 * places popups above the list.
 */
public class SectionLayoutView extends LinearLayout implements ReadIndicator {
   public TrendingBarViewModel trendingBarViewModel;
   /**
    * A PublishSubject keeps no value, so only responses sent after the constructor subscribes
    * reach the layout stream. setPage and onRestoreInstanceState are its only feeders here.
    */
   public final PublishSubject<PageBuilderAPIResponse> layoutSubject = PublishSubject.create();
   public final RecyclerView recyclerView;
   /**
    * Holds the RecyclerView's measured width and height. The pipeline applies
    * distinctUntilChanged, so repeated measure passes at the same size, for example 1080 by 1700
    * twice, trigger layout only once.
    */
   public final PublishSubject<Pair<Integer, Integer>> sizeSubject = PublishSubject.create();
   public final PublishSubject scrollSubject = PublishSubject.create();
   /**
    * Created once and shared with the adapter. Because it is an inner class, it reads this view's
    * fields at call time.
    */
   public final SectionLayoutView.Environment environment;
   public final LinearLayout popupContainer;
   public final SectionLayoutAdapter adapter;
   public ILoader imageLoader;
   public AnimatedImageLoader animatedImageLoader;
   public String sectionUrl;
   public AdViewFactory adViewFactory;
   public PopupTracker popupTracker;
   public SectionLayoutView.OnArticleClickedListener articleClickListener;
   public SectionLayoutView.OnLiveVideoClickedListener liveVideoClickListener;
   public SectionLayoutView.OnLiveBlogClickListener liveBlogClickListener;
   public OnBreakingNewsClickedListener breakingNewsClickListener;
   public SectionLayoutView.OnSaveClickedListener saveClickListener;
   public SectionLayoutView.PopupCloseClickListener popupCloseClickListener;
   public SectionLayoutView.OnLabelClickListener labelClickListener;
   /**
    * Change this through setNightModeEnabled. Writing the field directly skips the background
    * change and the adapter rebind.
    */
   public boolean nightModeEnabled;
   /**
    * Reported to cells through Environment.isRefreshing.
    */
   public boolean isLoading = false;
   public boolean pendingRefresh = false;
   public boolean animationsEnabled = true;
   /**
    * Read in DefaultEnvironment.removeItem to build the id and page response passed to the popup
    * tracker.
    */
   public @Nullable ItemIdGenerator itemIdGenerator;
   public ScreenSize screenSize;

   public SectionLayoutView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs, 0);
      // Must exist before the adapter is built on a later line, because the adapter receives it at
      // construction.
      this.environment = new SectionLayoutView.DefaultEnvironment();
      // The default tracker answers false to shouldShowPopup, so no popup is shown until
      // setPopupTracker installs another one.
      this.popupTracker = new SectionLayoutView.EmptyPopupTracker();
      // The context must be a ViewModelStoreOwner, or this cast throws ClassCastException. Views
      // created from the same owner get the same TrendingBarViewModel instance.
      this.trendingBarViewModel = (TrendingBarViewModel)(new ViewModelProvider((ViewModelStoreOwner)context)).get(TrendingBarViewModel.class);
      // A transition exists only if one was set, for example through the attributes passed to
      // super. Type 4 is LayoutTransition.CHANGING, which also animates siblings when the popup
      // container changes size.
      if (this.getLayoutTransition() != null) {
         this.getLayoutTransition().enableTransitionType(4);
      }

      // Orientation 1 is VERTICAL, which stacks the popup container over the list.
      this.setOrientation(1);
      this.setWeightSum(1.0F);
      // The popup container is full width and only as tall as its content (-1, -2). Its own
      // LayoutTransition animates popups as they are added and removed.
      this.popupContainer = new LinearLayout(context);
      this.popupContainer.setOrientation(1);
      this.popupContainer.setLayoutParams(new LayoutParams(-1, -2));
      this.popupContainer.setLayoutTransition(new LayoutTransition());
      this.addView(this.popupContainer);
      // The list matches the parent in both directions and takes the space left below the popups.
      // The view framework saves a child's state only when the child has an id, so the id set here
      // is what lets the list's state be saved.
      this.recyclerView = new RecyclerView(context, (AttributeSet)null);
      this.recyclerView.setLayoutParams(new LayoutParams(-1, -1));
      this.recyclerView.setSaveEnabled(true);
      this.recyclerView.setId(R.id.section_layout_recycler);
      this.addView(this.recyclerView);
      this.adapter = new SectionLayoutAdapter(this.recyclerView, this.environment);
      this.recyclerView.setAdapter(this.adapter);
      // The bottom stub height is passed to the layout manager in pixels.
      int bottomStubHeight = context.getResources().getDimensionPixelOffset(R.dimen.bottom_stub_height);
      SectionLayoutManager layoutManager = new SectionLayoutManager(this.recyclerView, bottomStubHeight);
      this.recyclerView.setLayoutManager(layoutManager);
      // The view model is shared per owner, so this resets the scrolled flag and each new section
      // view starts as not scrolled.
      this.trendingBarViewModel.setScrolled(false);
      this.recyclerView.addOnScrollListener(new SectionScrollListener(this, layoutManager));
      // RecyclerView.onScrolled is only a hook and does not reach the listeners; the scroll
      // stream's first value comes from SectionScrollListener once the view is attached.
      this.recyclerView.onScrolled(0, 0);
      // Re-lays out the section whenever the page response, a scroll event or the measured size
      // changes. Nothing is emitted until all three subjects have produced at least once, which is
      // why SectionScrollListener reports the scroll state on attach and onMeasure feeds sizeSubject.
      Observable.create(new OnSubscribeCombineLatest(Arrays.asList(this.layoutSubject, this.scrollSubject.distinctUntilChanged(), this.sizeSubject.distinctUntilChanged()), Functions.fromFunc(new SectionLayoutCombiner())))
              .flatMap(new SectionLayoutFunction(this))
              .subscribe(new SectionLayoutObserver(this, layoutManager));
      this.trendingBarViewModel = (TrendingBarViewModel)(new ViewModelProvider((ViewModelStoreOwner)context)).get(TrendingBarViewModel.class);
   }

   private Animator getAnimator() {
      float[] values = {0.0F};
      return ObjectAnimator.ofFloat(this.popupContainer, "scaleY", values);
   }

   /**
    * A null factory is replaced with DefaultAdViewFactory, so adViewFactory is set after this
    * call. Until this call runs, the environment's getLoader and getAnimatedImageLoader return
    * null.
    */
   public final void configure(ILoader loader, AnimatedImageLoader animatedLoader, String url, @Nullable AdViewFactory factory) {
      this.animatedImageLoader = animatedLoader;
      this.sectionUrl = url;
      this.imageLoader = loader;
      if (factory == null) {
         factory = new SectionLayoutView.DefaultAdViewFactory();
      }

      this.adViewFactory = factory;
   }

   public ViewGroup getPopupContainer() {
      return this.popupContainer;
   }

   public PopupTracker getPopupTracker() {
      return this.popupTracker;
   }

   /**
    * The list's size is read only after super.onMeasure has measured the children. That size is
    * pushed on every pass, which also supplies the first size value the combined stream waits for.
    */
   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      Pair<Integer, Integer> size = new Pair<>(this.recyclerView.getMeasuredWidth(), this.recyclerView.getMeasuredHeight());
      this.sizeSubject.onNext(size);
   }

   /**
    * Any state that is not a SavedState goes to super unchanged. For a SavedState, the parent's
    * part is restored first, then the adapter fields are refilled from the bundle.
    */
   @Override
   public final void onRestoreInstanceState(Parcelable state) {
      if (!(state instanceof SectionLayoutView.SavedState)) {
         super.onRestoreInstanceState(state);
      } else {
         SectionLayoutView.SavedState savedState = (SectionLayoutView.SavedState)state;
         super.onRestoreInstanceState(savedState.superState);
         Bundle viewState = savedState.viewState;
         SectionLayoutAdapter sectionAdapter = this.adapter;

         if (viewState != null) {
            // If this key is absent, getSerializable yields null and the adapter's page response
            // is cleared.
            sectionAdapter.pageResponse = (PageBuilderAPIResponse)viewState.getSerializable("SectionLayoutAdapter.layout");
            ArrayList items = (ArrayList)viewState.getSerializable("SectionLayoutAdapter.items");
            // A missing item list becomes an empty list, so the adapter never ends up with null
            // cells. A missing width or height defaults to 0.
            if (items == null) {
               items = new ArrayList();
            }

            sectionAdapter.cells = items;
            sectionAdapter.columnWidth = viewState.getInt("SectionLayoutAdapter.width", 0);
            sectionAdapter.rowHeight = viewState.getInt("SectionLayoutAdapter.height", 0);
         }

         // This uses whatever response the adapter now holds, even when the bundle was null. A
         // non-null response is re-emitted so the page is laid out again once scroll and size
         // values exist.
         PageBuilderAPIResponse response = sectionAdapter.pageResponse;
         if (response != null) {
            this.layoutSubject.onNext(response);
         }

         // Applied last. It does nothing when the restored value matches the current one.
         this.setNightModeEnabled(savedState.nightModeEnabled);
      }

   }

   @Override
   public final Parcelable onSaveInstanceState() {
      // Column width and row height are stored only when the adapter has no subscription or its
      // subscription has ended. While one is active they are left out, and restore falls back to 0
      // for both.
      Parcelable superState = super.onSaveInstanceState();
      SectionLayoutAdapter sectionAdapter = this.adapter;
      // The 5 is only an initial capacity hint for the Bundle.
      Bundle viewState = new Bundle(5);
      Subscription subscription = sectionAdapter.subscription;
      if (subscription == null || subscription.isUnsubscribed()) {
         viewState.putInt("SectionLayoutAdapter.width", sectionAdapter.columnWidth);
         viewState.putInt("SectionLayoutAdapter.height", sectionAdapter.rowHeight);
      }

      boolean nightMode = this.nightModeEnabled;
      return new SectionLayoutView.SavedState(superState, viewState, nightMode);
   }

   public void setActivityContext(Fragment fragment) {
      // Passes this view to the observer and uses the fragment as the owner of the observation.
      ArticleReadStatusUtilsKt.articleReadStatus.observe(fragment, new ActivityResultObserver(this, 6));
   }

   public void setLabelClickListener(SectionLayoutView.OnLabelClickListener listener) {
      this.labelClickListener = listener;
   }

   /**
    * Returns early when the mode is unchanged, which avoids a full rebind. Otherwise it sets the
    * black or the regular section background and calls notifyDataSetChanged so every cell rebinds
    * and can read the new mode from the environment.
    */
   public void setNightModeEnabled(boolean enabled) {
      if (this.nightModeEnabled != enabled) {
         this.nightModeEnabled = enabled;
         int color;
         if (enabled) {
            color = this.getContext().getColor(R.color.background_black);
         } else {
            color = this.getContext().getColor(R.color.section_front_background);
         }

         this.setBackgroundColor(color);
         this.adapter.notifyDataSetChanged();
      }

   }

   public void setOnArticleClickedListener(SectionLayoutView.OnArticleClickedListener listener) {
      this.articleClickListener = listener;
   }

   public void setOnBreakingNewsClickedListener(OnBreakingNewsClickedListener listener) {
      this.breakingNewsClickListener = listener;
   }

   public void setOnLiveBlogClickListener(SectionLayoutView.OnLiveBlogClickListener listener) {
      this.liveBlogClickListener = listener;
   }

   public void setOnLiveVideoClickedListener(SectionLayoutView.OnLiveVideoClickedListener listener) {
      this.liveVideoClickListener = listener;
   }

   public void setOnSaveClickedListener(SectionLayoutView.OnSaveClickedListener listener) {
      this.saveClickListener = listener;
   }

   public void setPopupCloseClickListener(SectionLayoutView.PopupCloseClickListener listener) {
      this.popupCloseClickListener = listener;
   }

   /**
    * A null tracker is ignored and the current one is kept.
    */
   public void setPopupTracker(PopupTracker tracker) {
      if (tracker != null) {
         this.popupTracker = tracker;
      }
   }

   /**
    * The page appears only after the combined stream has also received a scroll value and a size
    * value.
    */
   public void setPage(PageBuilderAPIResponse page) {
      this.layoutSubject.onNext(page);
   }

   public void setScreenSize(ScreenSize size) {
      this.screenSize = size;
   }

   public void setLoading(boolean loading) {
      this.isLoading = loading;
   }

   /**
    * Installs the given pool and then primes it through the adapter's static helper.
    */
   public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
      this.recyclerView.setRecycledViewPool(pool);
      SectionLayoutAdapter.primeRecycledPool(pool);
   }

   public void setWebClickListener(SectionLayoutView.WebClickListener listener) {
   }

   public interface WebClickListener {
   }

   /**
    * writeToParcel and the Parcel constructor must handle the fields in the same order: parent
    * state, bundle, then night mode as an int.
    */
   public static class SavedState implements Parcelable {
      public static final Creator<SectionLayoutView.SavedState> CREATOR = new Creator() {
         @Override
         public final Object createFromParcel(Parcel parcel) {
            return new SectionLayoutView.SavedState(parcel);
         }

         @Override
         public final Object[] newArray(int size) {
            return new SectionLayoutView.SavedState[size];
         }
      };
      public final boolean nightModeEnabled;
      public final Parcelable superState;
      public final Bundle viewState;

      public SavedState(Parcel parcel) {
         // Both the parent state and the bundle are read with the class loader that loaded
         // RecyclerView's SavedState.
         ClassLoader classLoader = RecyclerView.SavedState.class.getClassLoader();
         this.superState = parcel.readParcelable(classLoader);
         this.viewState = parcel.readBundle(classLoader);
         // The boolean was written as 1 or 0, so any non-zero value reads back as true.
         this.nightModeEnabled = parcel.readInt() != 0;
      }

      public SavedState(Parcelable superState, Bundle viewState, boolean nightModeEnabled) {
         this.superState = superState;
         this.viewState = viewState;
         this.nightModeEnabled = nightModeEnabled;
      }

      @Override
      public final int describeContents() {
         // The parcel holds no file descriptors, so 0 is returned.
         return 0;
      }

      @Override
      public final void writeToParcel(Parcel parcel, int flags) {
         parcel.writeParcelable(this.superState, flags);
         parcel.writeBundle(this.viewState);
         parcel.writeInt(this.nightModeEnabled ? 1 : 0);
      }
   }

   /**
    * Base holder for section cells. bind and recycle do nothing here, so subclasses supply the
    * behaviour. Because bound is volatile, a write from one thread is visible to reads on other
    * threads.
    */
   public static class VH extends RecyclerView.ViewHolder {
      public SectionLayoutView.CellInfo cellInfo;
      public SectionLayoutView.Environment environment;
      public volatile boolean bound;
      public int position;

      public VH(View view) {
         super(view);
      }

      public void bind(Item item, int index) {
      }

      public void recycle() {
      }
   }

   /**
    * One laid-out cell: its type, item, id and the four edges of its rectangle. It is Serializable
    * because cell lists are read back from a Bundle with getSerializable. hasDivider and isLast
    * stay mutable while the other fields are final.
    */
   public static class CellInfo implements Serializable {
      public final int cellType;
      public final Item item;
      public final String cellId;
      public final int rectLeft;
      public final int rectTop;
      public final int rectRight;
      public final int rectBottom;
      public boolean hasDivider;
      public boolean isLast;

      public CellInfo(String cellId, int cellType, Item item, int rectLeft, int rectTop, int rectRight, int rectBottom) {
         this.cellId = cellId;
         this.cellType = cellType;
         this.item = item;
         this.rectLeft = rectLeft;
         this.rectTop = rectTop;
         this.rectRight = rectRight;
         this.rectBottom = rectBottom;
      }

      @Override
      public final String toString() {
         Locale locale = Locale.US;
         StringBuilder builder = new StringBuilder("rect: (").append(this.rectLeft).append(", ").append(this.rectTop).append(", ");
         builder.append(this.rectRight).append(", ").append(this.rectBottom).append("), type: ");
         return builder.append(this.cellType).append(", id: ").append(this.cellId).toString();
      }
   }

   /**
    * Used when configure gets a null factory. Both regular and feed ad slots get an EmptyAdView.
    */
   public static class DefaultAdViewFactory implements AdViewFactory {
      public DefaultAdViewFactory() {
      }

      @Override
      public final AdView createAdView(ViewGroup parent) {
         return new SectionLayoutView.EmptyAdView(parent.getContext());
      }

      @Override
      public final AdView createFeedAdView(ViewGroup parent) {
         return new SectionLayoutView.EmptyAdView(parent.getContext());
      }
   }

   /**
    * Loads nothing, and getView returns the view itself.
    */
   public static class EmptyAdView extends View implements AdView {
      public EmptyAdView(Context context) {
         super(context);
      }

      @Override
      public final void loadAd(BaseFeatureItem item, boolean first, boolean second, boolean third) {
      }

      @Override
      public final void onAdCleared() {
      }

      @Override
      public final void setAdViewListener(AdViewListener listener) {
         throw null;
      }

      @Override
      public final View getView() {
         return this;
      }
   }

   /**
    * Every method reads the outer view's fields when it is called. Listeners set after the adapter
    * was built therefore take effect at once. A callback without a listener is dropped, and
    * isSaved reports false.
    */
   public class DefaultEnvironment implements SectionLayoutView.Environment {
      public final HeadlinesIcon headlinesIcon;
      public final SectionLayoutView sectionLayoutView = SectionLayoutView.this;

      public DefaultEnvironment() {
         this.headlinesIcon = new HeadlinesIconProvider();
      }

      @Override
      public final boolean isSaved(String id) {
         OnSaveClickedListener listener = SectionLayoutView.this.saveClickListener;
         if (listener != null) {
            return listener.isSaved(id);
         }
         return false;
      }

      @Override
      public final ILoader getLoader() {
         return SectionLayoutView.this.imageLoader;
      }

      @Override
      public final AnimatedImageLoader getAnimatedImageLoader() {
         return SectionLayoutView.this.animatedImageLoader;
      }

      @Override
      public final void onLiveBlogClicked(String url) {
         OnLiveBlogClickListener listener = SectionLayoutView.this.liveBlogClickListener;
         if (listener != null) {
            listener.onLiveBlogClicked(url);
         }
      }

      @Override
      public final void onArticleClicked(String url, LinkType linkType, String secondUrl, LinkType secondLinkType, String source, boolean flag) {
         OnArticleClickedListener listener = SectionLayoutView.this.articleClickListener;
         if (listener != null) {
            listener.onArticleClicked(url, linkType, secondUrl, secondLinkType, source, flag);
         }
      }

      @Override
      public final void onSaveClicked(String id) {
         OnSaveClickedListener listener = SectionLayoutView.this.saveClickListener;
         if (listener != null) {
            listener.onSaveClicked(id);
         }
      }

      @Override
      public final void onSectionClicked(String section) {
         View view = SectionLayoutView.this;
         // Only a SectionActivity context can open a section. In any other context the click is
         // ignored.
         if (view.getContext() instanceof SectionActivity) {
            ((SectionActivity) view.getContext()).openSection(section);
         }
      }

      @Override
      public final void onLiveVideoClicked(Item item, String url) {
         OnLiveVideoClickedListener listener = SectionLayoutView.this.liveVideoClickListener;
         if (listener != null) {
            listener.onLiveVideoClicked(url);
         }
      }

      @Override
      public final void removeItem(Item item) {
         SectionLayoutView view = SectionLayoutView.this;
         ViewGroup container = view.popupContainer;
         boolean isBreakingNews = item instanceof BreakingNewsItemPageBuilder;
         int index = 0;
         if (isBreakingNews) {
            view.trendingBarViewModel.setBreakingNewsVisible(false);
         }
         // With 3 popups and a match at index 2, --childCount gives 2, so the duration is 300 ms.
         // A match at index 0 gives 1200 ms. The duration is set on this view's own transition,
         // not the popup container's.
         int childCount = container.getChildCount();
         while (index < childCount) {
            View child = container.getChildAt(index);
            if (!item.equals(child.getTag())) {
               index++;
               continue;
            }
            // The last popup in the container animates out faster
            if (view.getLayoutTransition() != null) {
               view.getLayoutTransition().setDuration(index == --childCount ? 300L : 1200L);
            }
            container.removeView(child);
            break;
         }
         // Passes the tracker the generator's page response and the id the generator builds for
         // the item.
         PopupTracker tracker = view.popupTracker;
         if (tracker != null) {
            ItemIdGenerator generator = view.itemIdGenerator;
            tracker.onPopupShown(generator.pageResponse, generator.idFor(item));
         }
         // The close listener is told after the tracker, whether or not a popup was removed.
         PopupCloseClickListener listener = view.popupCloseClickListener;
         if (listener != null) {
            listener.onPopupClose();
         }
      }

      @Override
      public final void onLabelClicked(String label, String fallback) {
         OnLabelClickListener listener = SectionLayoutView.this.labelClickListener;
         if (listener != null) {
            listener.onLabelClicked(TextUtils.isEmpty(label) ? fallback : label);
         }
      }

      @Override
      public final String getSectionUrl() {
         return SectionLayoutView.this.sectionUrl;
      }

      @Override
      public final boolean isNightModeEnabled() {
         return SectionLayoutView.this.nightModeEnabled;
      }

      @Override
      public final SectionsTracker getTracker() {
         return SectionTrackerFactory.create(SectionLayoutView.this.getContext());
      }

      @Override
      public final boolean isRefreshing() {
         return SectionLayoutView.this.isLoading;
      }

      @Override
      public final void onBreakingNewsClicked(Item item, String url) {
         OnBreakingNewsClickedListener listener = SectionLayoutView.this.breakingNewsClickListener;
         if (listener != null) {
            listener.onBreakingNewsClicked(url);
         }
      }
   }

   /**
    * This is the only way cells reach the hosting view. DefaultEnvironment forwards each call to
    * the matching listener or field.
    */
   public interface Environment {
      boolean isSaved(String id);

      AnimatedImageLoader getAnimatedImageLoader();

      void onLiveBlogClicked(String url);

      void onArticleClicked(String url, LinkType linkType, String secondUrl, LinkType secondLinkType, String source, boolean flag);

      void onSaveClicked(String id);

      void onSectionClicked(String section);

      void onLiveVideoClicked(Item item, String url);

      void removeItem(Item item);

      void onLabelClicked(String label, String fallback);

      String getSectionUrl();

      boolean isNightModeEnabled();

      SectionsTracker getTracker();

      boolean isRefreshing();

      void onBreakingNewsClicked(Item item, String url);

      ILoader getLoader();
   }

   /**
    * Installed by the constructor. shouldShowPopup is always false, and onPopupShown does nothing.
    */
   public static class EmptyPopupTracker implements PopupTracker {
      @Override
      public final void onPopupShown(PageBuilderAPIResponse response, String id) {
      }

      @Override
      public final boolean shouldShowPopup(PageBuilderAPIResponse response, String id) {
         return false;
      }
   }

   public interface PopupCloseClickListener {
      void onPopupClose();
   }

   public interface OnSaveClickedListener {
      boolean isSaved(String id);

      void onSaveClicked(String id);
   }

   public interface OnLiveVideoClickedListener {
      void onLiveVideoClicked(String url);
   }

   public interface OnLiveBlogClickListener {
      void onLiveBlogClicked(String url);
   }

   public interface OnLabelClickListener {
      void onLabelClicked(String label);
   }

   public interface OnArticleClickedListener {
      void onArticleClicked(String url, LinkType linkType, String secondUrl, LinkType secondLinkType, String source, boolean flag);
   }

   public interface OnBreakingNewsClickedListener {
      void onBreakingNewsClicked(String url);
   }

   public static class HeadlinesIconProvider implements HeadlinesIcon {
      @Override
      public final Drawable getIcon(Context context, String label, float scale) {
         if (!TextUtils.isEmpty(label) && label.equals(context.getString(R.string.subscriber_only))) {
            Drawable icon = context.getResources().getDrawable(R.drawable.subscriber_only_icon, null);
            int width = (int)((float)icon.getIntrinsicWidth() * scale);
            int height = (int)((float)icon.getIntrinsicHeight() * scale);
            icon.setBounds(0, 0, width, height);
            return icon;
         }

         return null;
      }
   }

   public abstract static class Adapter extends androidx.recyclerview.widget.RecyclerView.Adapter<VH> {
      /**
       * Subclasses expose their cell list as a raw ArrayList.
       */
      public abstract ArrayList getItems();
   }

   /**
    * Immutable carrier of a page response together with a screen size and a width and height.
    */
   public static class Trio {
      public final PageBuilderAPIResponse response;
      public final ScreenSize screenSize;
      public final int width;
      public final int height;

      public Trio(PageBuilderAPIResponse response, ScreenSize screenSize, int width, int height) {
         this.response = response;
         this.screenSize = screenSize;
         this.width = width;
         this.height = height;
      }
   }
}
