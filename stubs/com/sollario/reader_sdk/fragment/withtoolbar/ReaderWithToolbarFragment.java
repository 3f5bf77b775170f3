// Stand-in for com.sollario.reader_sdk.fragment.withtoolbar.ReaderWithToolbarFragment of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.withtoolbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.menu.PSMenuDrawer;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.fragment.reader.PSReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A reader with its bars and side menu: the reader fragment goes into reader_fragment_target, the
 * header and footer bars into ps_header_container / ps_footer_container, and the menu into the
 * layout's ps_menu_drawer. Page changes refresh the bars' states.
 */
public abstract class ReaderWithToolbarFragment extends BaseFragment implements IActionListener {
    public static final String TAG = "PS_ReaderWithToolbarFragment";

    public PSReader mReaderFragment;
    /** The options the screen was opened with (its arguments, see ContentOptions.fromBundle). */
    public ContentOptions mInitialContentOptions = new ContentOptions();
    /** The edition last opened by loadContent. */
    public ReaderEdition mCurrentEdition;
    public PSNavigationBarView mHeaderNavBar;
    public PSNavigationBarView mFooterNavBar;
    public PSMenuDrawer mMenuDrawer;
    /** The screen's root view. */
    public View mBaseView;
    /** Told when an edition has been opened in the reader (or could not be); by default the screen itself. */
    public ReaderLoadListener mLoadListener = new ReaderLoadListener() {
        @Override
        public void onLoaded(Intent data) {
            onContentLoaded();
        }

        @Override
        public void onFailed(ContentException exception) {
            onContentException(exception);
        }
    };
    /** The edition, page number and article the screen was asked to open (arguments "arg_edition_id", "arg_pagenum", "arg_article_id"). */
    public String mRequestedEditionGuid;
    public int mRequestedPnum = -1;
    public String mRequestedArticleGuid;
    /** True while a page browser is shown over the reader. */
    public boolean isPageBrowserVisible;
    /** Whether the header bar shows a back button. */
    public boolean mBackBtnInToolbar;
    /** Whether the footer bar starts hidden. */
    public boolean hideFooterOnSetup = true;
    /** True while touches on the reader are to be reported to the host (e.g. during loading). */
    public boolean shouldFlagTouchEvent;
    /** Runs work on the UI thread. */
    public Handler mUiHandler = new Handler(Looper.getMainLooper());

    /** Sets the reader container's layout params. */
    public static void applyLayoutParams(ReaderWithToolbarFragment fragment, ViewGroup.LayoutParams params) {
        View target = fragment.mRootView != null ? fragment.mRootView.findViewById(fragment.getReaderFragmentTarget()) : null;
        if (target != null) target.setLayoutParams(params);
    }

    /** Puts the toolbar view into the header container. */
    public static void setupToolbarView(ReaderWithToolbarFragment fragment, View toolbar) {
        View container = fragment.mRootView != null ? fragment.mRootView.findViewById(R.id.ps_header_container) : null;
        if (container instanceof ViewGroup && toolbar != null && toolbar.getParent() == null) ((ViewGroup) container).addView(toolbar, 0);
    }

    /** A tap on a reader control: sends the action tagged on the view. */
    public static void onSelectTopic(ReaderWithToolbarFragment fragment, View view) {
        Object tag = view != null ? view.getTag(R.id.tag_itemAction) : null;
        if (tag instanceof Action) {
            Action action = new Action((Action) tag);
            action.setOrigin(TAG);
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.ps_reader_with_toolbar;
    }

    public int getReaderFragmentTarget() {
        return R.id.reader_fragment_target;
    }

    public IConfigNavigationBar getConfigHeaderNavBar() { return null; }

    public IConfigNavigationBar getConfigFooterNavBar() { return null; }

    public IConfigMenu getConfigMenu() { return null; }

    /** The header config as the engine applies it to the bar. */
    public IConfigNavigationBar getPSHeaderConfig() { return getConfigHeaderNavBar(); }

    /** A failure in the reader screen: reported. */
    public void onContentException(ContentException exception) {
        ReaderManager.reportError(exception);
    }

    public BaseReaderPage getCurrentPage() {
        return mReaderFragment != null ? mReaderFragment.getCurrentPage() : null;
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        mInitialContentOptions = ContentOptions.fromBundle(args);
        if (args != null) {
            mRequestedEditionGuid = args.getString(ContentOptions.ARG_EDITION_ID, mRequestedEditionGuid);
            mRequestedPnum = args.getInt(ContentOptions.ARG_PAGE_NUM, mRequestedPnum);
            mRequestedArticleGuid = args.getString("arg_article_id", mRequestedArticleGuid);
        }
    }

    /** The reader fragment shown, or null. */
    public PSReader getReaderFragment() {
        return mReaderFragment;
    }

    public PSNavigationBarView getFooterNavBar() {
        return mFooterNavBar;
    }

    public void showNavBar() {
        if (mHeaderNavBar != null) mHeaderNavBar.show();
    }

    public void showFooterNavBar() {
        if (mFooterNavBar != null) mFooterNavBar.show();
    }

    public void hideFooterNavBar(boolean animate) {
        if (mFooterNavBar != null) mFooterNavBar.hide();
    }

    /** Opens the requested edition (mRequestedEditionGuid) with the requested page, once the screen is set up. */
    public void loadContent() {
        if (TextUtils.isEmpty(mRequestedEditionGuid)) return;
        ContentOptions options = new ContentOptions(mInitialContentOptions);
        if (mRequestedPnum > 0) options.pageNum = mRequestedPnum;
        ReaderManagerInstance.getInstance().getContentManager().getEdition(mRequestedEditionGuid, options, new com.sollario.reader_sdk.component.content.IContentManager.IContentListener<ReaderEdition>() {
            @Override
            public void deliverContent(ReaderEdition edition) {
                if (usable() && edition != null) loadContent(edition, options, mLoadListener);
            }

            @Override
            public void failed(ContentException exception) {
                onContentException(exception);
            }
        });
    }

    /** The reader has shown the opened edition's content. */
    public void onContentLoaded() {
        refreshControls(getCurrentPage(), null, null);
    }

    /** Shows a page browser (or bookmarks browser) over the reader and tells the observers with the action. */
    public void onBrowseRequested(Fragment browser, Action action) {
        isPageBrowserVisible = true;
        getChildFragmentManager().beginTransaction().replace(R.id.pageBrowser_container, browser).addToBackStack(null).commit();
        if (action != null) ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    /** Opens the fragment class in a screen of its own (FragmentHolderActivity) with the options as its arguments. */
    public void loadFragmentHolder(Activity activity, Class<?> fragmentClass, String title, Bundle options) {
        Intent intent = new Intent(activity, com.sollario.reader_sdk.activity.FragmentHolderActivity.class);
        if (options != null) intent.putExtras(options);
        intent.putExtra(com.sollario.reader_sdk.activity.FragmentHolderActivity.EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if (!TextUtils.isEmpty(title)) intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        mBaseView = rootView;
        View drawer = rootView.findViewById(R.id.ps_menu_drawer);
        if (drawer instanceof PSMenuDrawer) mMenuDrawer = (PSMenuDrawer) drawer;
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        setupHeader();
        setupFooter();
        setupMenu();
        ReaderManager manager = ReaderManagerInstance.getInstance();
        manager.getActionManager().addObserver(this);
        manager.getActionManager().enableObserver(this);
    }

    public void setupHeader() {
        setupHeaderNavBar(getConfigHeaderNavBar(), true, false);
    }

    public void setupFooter() {
        mFooterNavBar = buildBar(mFooterNavBar, R.id.ps_footer_container, getConfigFooterNavBar(), true);
        if (hideFooterOnSetup && mFooterNavBar != null) mFooterNavBar.hide();
    }

    public void setupMenu() {
        if (mMenuDrawer != null) mMenuDrawer.setup(getConfigMenu());
    }

    public void setupHeaderNavBar(IConfigNavigationBar config, boolean refreshItems, boolean animate) {
        setupHeaderNavBar(config, refreshItems, animate, true, true);
    }

    /** Builds the header bar from the config; show makes it visible, rebuild makes a new bar view. */
    public void setupHeaderNavBar(IConfigNavigationBar config, boolean refreshItems, boolean animate, boolean show, boolean rebuild) {
        mHeaderNavBar = buildBar(rebuild ? null : mHeaderNavBar, R.id.ps_header_container, config, refreshItems);
        if (mHeaderNavBar != null && show) mHeaderNavBar.show();
    }

    private PSNavigationBarView buildBar(PSNavigationBarView bar, int containerId, IConfigNavigationBar config, boolean refresh) {
        View container = mRootView != null ? mRootView.findViewById(containerId) : null;
        if (!(container instanceof ViewGroup) || config == null) return bar;
        if (bar == null) {
            ((ViewGroup) container).removeAllViews();
            bar = new PSNavigationBarView(requireContext(), null);
            ((ViewGroup) container).addView(bar);
            refresh = true;
        }
        if (refresh) bar.setup(config, null);
        return bar;
    }

    public void hideNavBar(boolean animate) {
        if (mHeaderNavBar != null) mHeaderNavBar.hide();
        if (mFooterNavBar != null) mFooterNavBar.hide();
    }

    /**
     * Opens the edition: a reader fragment (the options' fragment class, else PSReader) gets the
     * edition and page as arguments and goes into the reader target.
     */
    public void loadContent(ReaderEdition edition, ContentOptions options, ReaderLoadListener listener) {
        try {
            mCurrentEdition = edition;
            ContentOptions opts = options != null ? options : new ContentOptions();
            Class<?> readerClass = opts.fragmentClass != null ? opts.fragmentClass : PSReader.class;
            FragmentManager fm = getChildFragmentManager();
            Fragment fragment = fm.getFragmentFactory().instantiate(requireContext().getClassLoader(), readerClass.getName());
            Bundle args = new Bundle();
            args.putString(ContentOptions.ARG_EDITION_ID, edition.getEditionGuid());
            opts.writeTo(args);
            ReaderManagerInstance.getInstance().getCourierManager().passObjectViaBundle(args, edition, edition.getEditionGuid());
            fragment.setArguments(args);
            fm.beginTransaction().replace(getReaderFragmentTarget(), fragment).commitNow();
            setReader(fragment instanceof IReader ? (IReader) fragment : null);
            if (listener != null) listener.onLoaded(null);
        } catch (RuntimeException e) {
            ContentException ce = new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
            ReaderManager.reportError(ce);
            if (listener != null) listener.onFailed(ce);
        }
    }

    public void setReader(IReader reader) {
        mReaderFragment = reader instanceof PSReader ? (PSReader) reader : null;
    }

    /** Page changes refresh the bars for the new page; CLOSE_VIEW goes back; OPEN_CUSTOM_MENU opens the menu. */
    @Override
    public boolean handleAction(Action action) {
        if (action == null || action.getName() == null || !usable()) return false;
        switch (action.getName()) {
            case PAGE_CHANGED:
                refreshControls(getCurrentPage(), null, null);
                return false;
            case CLOSE_VIEW:
                onBackPressed();
                return true;
            case OPEN_CUSTOM_MENU:
                if (mMenuDrawer == null) return false;
                mMenuDrawer.openDrawer();
                return true;
            default:
                return false;
        }
    }

    /** Brings the bars up to date for the page: the page's actions and states, plus the ones given. */
    public void refreshControls(BaseReaderPage page, List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        List<Action> allActions = actions != null ? new ArrayList<>(actions) : new ArrayList<>();
        List<PSConfigItemState.ITEM_STATE> allStates = states != null ? new ArrayList<>(states) : new ArrayList<>();
        if (page != null) {
            Action request = new Action(Action.ActionName.PAGE_CHANGED, TAG);
            if (mReaderFragment != null) mReaderFragment.addPageParams(request, page);
            ActionStateHolder holder = createPageChangedActions(request, request.getParams());
            if (holder != null && holder.mActions != null && holder.mStates != null) {
                allActions.addAll(holder.mActions);
                allStates.addAll(holder.mStates);
            }
        }
        onStateChanged(allActions, allStates);
    }

    /** The bar states a page change sets: the bookmark toggle is active for a bookmarked page. */
    public ActionStateHolder createPageChangedActions(Action request, HashMap<Action.ActionParam, Object> params) {
        ActionStateHolder holder = new ActionStateHolder();
        holder.mActions = new ArrayList<>();
        holder.mStates = new ArrayList<>();
        Action bookmark = new Action(Action.ActionName.ADD_BOOKMARK, TAG);
        bookmark.setParams(params);
        holder.mActions.add(bookmark);
        boolean bookmarked = params != null && Boolean.TRUE.equals(params.get(Action.ActionParam.IS_BOOKMARKED));
        holder.mStates.add(bookmarked ? PSConfigItemState.ITEM_STATE.ACTIVE : PSConfigItemState.ITEM_STATE.DEFAULT);
        return holder;
    }

    /** Tells the bars (TOOLBAR_CHANGED with the actions as CONTENT and the states as STATE) to show the new states. */
    public void onStateChanged(List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        Action changed = new Action(Action.ActionName.TOOLBAR_CHANGED, TAG);
        changed.addParam(Action.ActionParam.CONTENT, actions);
        changed.addParam(Action.ActionParam.STATE, states);
        if (mHeaderNavBar != null) mHeaderNavBar.handleAction(changed);
        if (mFooterNavBar != null) mFooterNavBar.handleAction(changed);
        ReaderManagerInstance.getInstance().getActionManager().notify(changed);
    }

    /** Back: closes the menu, else pops the child back stack, else closes the screen. */
    public void onBackPressed() {
        if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen()) {
            mMenuDrawer.closeDrawer();
        } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public boolean savePSConfig() {
        return false;
    }

    @Override
    public void onDestroy() {
        ReaderManager manager = ReaderManagerInstance.getInstance();
        if (manager != null) manager.getActionManager().removeObserver(this);
        if (mMenuDrawer != null) mMenuDrawer.onDestroy();
        super.onDestroy();
    }
}
