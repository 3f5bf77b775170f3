// Stand-in for com.sollario.reader_sdk.component.navigation.PSNavigationBarView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;

import java.util.List;

/**
 * A header or footer bar built from its config: one view per item (text items show their label,
 * image items their image URL, "search" items show the search title as text, other types go to
 * handleUnexpectedType). Tapping an item sends the action of its current state.
 */
public class PSNavigationBarView extends LinearLayout {
    /** Whether the bar is showing. */
    public enum NavBar_LifeCycle { VISIBLE, HIDDEN }

    /** Told when the bar has been built and when an item is tapped. */
    public interface INavigationBarListener {
        default void onNavigationBarReady(PSNavigationBarView bar) {}

        default void onItemTapped(IConfigItem item, PSConfigItemState state) {}
    }

    public View mRootView;
    public ViewGroup mItemContainer;
    public ProgressBar mProgressBar;
    public AppBarLayout mAppBarLayout;
    public IConfigNavigationBar mConfig;
    public INavigationBarListener mListener;
    /** Items still being set up. */
    public int mWaitingCount;
    public NavBar_LifeCycle lifeCycleState = NavBar_LifeCycle.VISIBLE;
    /** The text of the bar's "search" item, or null when it has none. */
    public TextView mSearchTitle;

    public PSNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getLayout() {
        return R.layout.ps_navigation_bar;
    }

    /** Inflates the layout; its ps_navigationBar_items (else the root) holds the items. */
    protected void init(Context context) {
        mRootView = LayoutInflater.from(context).inflate(getLayout(), this, true);
        View items = mRootView.findViewById(R.id.ps_navigationBar_items);
        mItemContainer = items instanceof ViewGroup ? (ViewGroup) items : this;
    }

    public IConfigNavigationBar getNavBarConfig() { return mConfig; }

    /** The bar's progress bar (downloads in progress), if its layout has one. */
    public ProgressBar getProgressBar() { return mProgressBar; }

    /** Marks the bar as built (or not), whether or not its items came from a config. */
    public void setLoaded(boolean loaded) {
        if (loaded) mWaitingCount = 0;
    }

    /** The view holding the items. */
    public ViewGroup getItemsContainer() { return mItemContainer; }

    /** The text view of the bar's "search" item (the search title), or null. */
    public TextView getSearchTitle() { return mSearchTitle; }

    /** The line under the bar (ps_navigationBar_keyline in the layout), if any. */
    public View getKeyline() { return mRootView.findViewById(R.id.ps_navigationBar_keyline); }

    public void removeAllItems() {
        mSearchTitle = null;
        mItemContainer.removeAllViews();
    }

    /** Sets the bar's height in pixels. */
    public void updateHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) return;
        params.height = height;
        setLayoutParams(params);
    }

    /** Applies the config's look to the bar: its background and, when given, its height. */
    public void applyConfigParams(IConfigNavigationBar config, Float height) {
        applyBackgroundToAppBarLayout(config);
        setBackgroundColor(getBackgroundColour(config));
        if (height != null && height > 0) updateHeight(Math.round(height));
    }

    /** Builds the bar's items from the config. */
    public void setup(IConfigNavigationBar config, INavigationBarListener listener) {
        mConfig = config;
        mListener = listener;
        mItemContainer.removeAllViews();
        applyBackgroundToAppBarLayout(config);
        setBackgroundColor(getBackgroundColour(config));
        PSConfigNavigationBarItems items = config != null ? config.getItems() : null;
        if (items != null) {
            mWaitingCount = items.getItemCount();
            setupItems(mItemContainer, new SparseArray<>(), items.items);
        }
        if (listener != null) listener.onNavigationBarReady(this);
    }

    public void setNavBarConfig(IConfigNavigationBar config) {
        setup(config, mListener);
    }

    /** Adds a view for each item (with its current state) to the container. */
    protected void setupItems(ViewGroup container, SparseArray<PSConfigItemState> delayedItemsCache, List<IConfigItem> items) {
        if (items == null) return;
        for (IConfigItem item : items) {
            PSConfigItemState state = item.getCurrentConfigItemState();
            PSNavigationBarItemView view;
            String type = item.getType();
            if ("text".equals(type) || "label".equals(type)) {
                view = setupTextNaviItem(item, state);
            } else if ("search".equals(type)) {
                view = setupTextNaviItem(item, state);
                if (view.getContentView() instanceof TextView) mSearchTitle = (TextView) view.getContentView();
            } else if ("image".equals(type) || "icon".equals(type) || "button".equals(type)) {
                view = setupImageNaviItem(item, state, null);
            } else {
                view = handleUnexpectedType(item, state, delayedItemsCache, null);
            }
            if (view == null) continue;
            setupNaviItemLayoutParams(view, item, state);
            setupNaviItemContentViewLayoutParams(view, item, state);
            view.setTag(R.id.tag_itemConfig, item);
            view.setOnClickListener(v -> onItemTapped(item));
            container.addView(view);
            mWaitingCount--;
        }
    }

    private void onItemTapped(IConfigItem item) {
        PSConfigItemState state = item.getCurrentConfigItemState();
        if (mListener != null) mListener.onItemTapped(item, state);
        if (state != null && state.action != null && ReaderManagerInstance.getInstance() != null) {
            Action action = new Action(state.action);
            action.setOrigin(getClass().getSimpleName());
            action.addParam(Action.ActionParam.MEDIA_OBJECT, item);
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    protected PSNavigationBarItemView setupTextNaviItem(IConfigItem item, PSConfigItemState state) {
        PSNavigationBarItemTextView view = new PSNavigationBarItemTextView(getContext(), null);
        View content = view.getContentView();
        if (content instanceof TextView && state != null) {
            ((TextView) content).setText(state.label);
            if (state.textColor != 0) ((TextView) content).setTextColor(state.textColor);
        }
        return view;
    }

    protected PSNavigationBarItemView getImageViewForType(IConfigItem item) {
        return new PSNavigationBarItemImageView(getContext(), null);
    }

    protected PSNavigationBarItemView setupImageNaviItem(IConfigItem item, PSConfigItemState state, PSNavigationBarItemView view) {
        PSNavigationBarItemView imageItem = view != null ? view : getImageViewForType(item);
        View content = imageItem.getContentView();
        ReaderManager manager = ReaderManagerInstance.getInstance();
        if (content instanceof ImageView && state != null && manager != null) {
            manager.getImageManager().loadImage((ImageView) content, state.url);
            content.setContentDescription(state.label);
        }
        return imageItem;
    }

    /** Types the bar doesn't know: shown as text when the state has a label, else left out. */
    protected PSNavigationBarItemView handleUnexpectedType(IConfigItem item, PSConfigItemState state, SparseArray<PSConfigItemState> delayedItemsCache, PSNavigationBarItemView view) {
        if (state != null && state.label != null) return setupTextNaviItem(item, state);
        mWaitingCount--;
        return null;
    }

    protected void setupNaviItemLayoutParams(PSNavigationBarItemView view, IConfigItem item, PSConfigItemState state) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (state != null) {
            params.leftMargin = state.mMarginLeft;
            params.rightMargin = state.mMarginRight;
        }
        view.setLayoutParams(params);
    }

    protected void setupNaviItemContentViewLayoutParams(PSNavigationBarItemView view, IConfigItem item, PSConfigItemState state) {
        View content = view.getContentView();
        if (content != null && state != null && state.backgroundColor != 0) content.setBackgroundColor(state.backgroundColor);
    }

    /** True when the item's shown state no longer matches its current state. */
    protected boolean checkUnhandledDisplayChange(IConfigItem item, PSConfigItemState state) {
        return item != null && item.getCurrentConfigItemState() != state;
    }

    protected void applyBackgroundToAppBarLayout(IConfigNavigationBar navigationBar) {
        if (mAppBarLayout != null) mAppBarLayout.setBackgroundColor(getBackgroundColour(navigationBar));
    }

    protected int getBackgroundColour(IConfigNavigationBar navigationBar) {
        return navigationBar != null && navigationBar.getSettings() != null ? navigationBar.getSettings().backgroundColor : 0;
    }

    /** TOOLBAR_CHANGED rebuilds the bar; other actions are not for the bar. */
    public boolean handleAction(Action action) {
        if (action != null && action.getName() == Action.ActionName.TOOLBAR_CHANGED && mConfig != null) {
            setup(mConfig, mListener);
            return true;
        }
        return false;
    }

    public void show() {
        setVisibility(VISIBLE);
        lifeCycleState = NavBar_LifeCycle.VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
        lifeCycleState = NavBar_LifeCycle.HIDDEN;
    }

    /** Hides the bar (at once; the stand-in does not animate). */
    public void hideToolbar(boolean animate) {
        hide();
    }

    /** Shows the left items again in the states their items are now in (the keys are their indexes). */
    public void updateLeftStates(SparseArray<Object> states) {
        updateStates(states, 0);
    }

    public void updateMiddleStates(SparseArray<Object> states) {
        PSConfigNavigationBarItems items = mConfig != null ? mConfig.getItems() : null;
        updateStates(states, items != null ? items.left.size() : 0);
    }

    public void updateRightStates(SparseArray<Object> states) {
        PSConfigNavigationBarItems items = mConfig != null ? mConfig.getItems() : null;
        updateStates(states, items != null ? items.left.size() + items.middle.size() : 0);
    }

    private void updateStates(SparseArray<Object> states, int offset) {
        if (states == null) return;
        for (int i = 0; i < states.size(); i++) {
            View child = mItemContainer.getChildAt(offset + states.keyAt(i));
            Object item = child != null ? child.getTag(R.id.tag_itemConfig) : null;
            if (!(item instanceof IConfigItem) || !(child instanceof PSNavigationBarItemView)) continue;
            PSConfigItemState state = ((IConfigItem) item).getCurrentConfigItemState();
            View content = ((PSNavigationBarItemView) child).getContentView();
            if (state == null || content == null) continue;
            if (content instanceof TextView) {
                ((TextView) content).setText(state.label);
                if (state.textColor != 0) ((TextView) content).setTextColor(state.textColor);
            } else if (content instanceof ImageView && ReaderManagerInstance.getInstance() != null) {
                ReaderManagerInstance.getInstance().getImageManager().loadImage((ImageView) content, state.url);
            }
            content.setEnabled(state.enabled);
        }
    }

    /** Sets the bar's layout params. */
    public static void applyLayoutParams(PSNavigationBarView bar, ViewGroup.LayoutParams params) {
        bar.setLayoutParams(params);
    }
}
