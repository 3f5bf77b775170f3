// Stand-in for com.sollario.reader_sdk.fragment.reader.PSReader of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.reader;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.CustomToolbarActivity;
import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity;
import com.sollario.reader_sdk.adapter.reader.PagesAdapter;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.reader.PSReaderPager;
import com.sollario.reader_sdk.fragment.BaseFragment;
import com.sollario.reader_sdk.fragment.page.PageFragment;

import java.util.List;

/**
 * The reader: it gets its edition (handed over through the courier, or by the "arg_edition_id"
 * argument from the content manager), groups its pages and shows them in a pager, one page
 * fragment per group. It follows page changes (PAGE_CHANGED, current edition and page) and
 * handles the reader's actions (go to page, bookmarks, share, page mode).
 */
public class PSReader extends BaseFragment implements IReader, IActionListener {
    private static final String TAG = "PS_PSReader";

    public PageCollection mPageCollection;
    public PageGroups mPageGroups;
    public PageGroup mCurrentPageGroup;
    public BaseReaderPage mCurrentPage;
    public BaseReaderPage mPreviousPage;
    public int mCurrentPageIndex = -1;
    public PSReaderPager mViewPager;
    public PagesAdapter mPagesAdapter;
    public ContentOptions mContentOptions = new ContentOptions();
    public boolean mIsFirstLoad = true;
    public boolean alreadyTrackedOpening;
    public boolean isFitToWidth;
    public boolean isDualPageSpread;
    public boolean drawerActionBlocked;
    private int postLoadPageJumpNum = -1;
    private String editionGuid;

    @Override
    public int getLayout() {
        return R.layout.ps_reader;
    }

    @Override
    public void setupArguments(Bundle args) {
        super.setupArguments(args);
        editionGuid = args.getString(ContentOptions.ARG_EDITION_ID);
        mContentOptions.uniqueId = editionGuid;
        mContentOptions.pageId = args.getString(ContentOptions.ARG_PAGE_ID);
        mContentOptions.pageType = args.getString(ContentOptions.ARG_PAGE_TYPE);
        int pageNum = args.getInt(ContentOptions.ARG_PAGE_NUM, -1);
        if (pageNum > 0) postLoadPageJumpNum = pageNum;
        Object handed = ReaderManagerInstance.getInstance().getCourierManager().obtainObjectFromBundle(args);
        if (handed instanceof PageCollection && ((PageCollection) handed).getEditionGuid() != null
                && !(handed instanceof ReaderEdition && ((ReaderEdition) handed).getPages().isEmpty())) {
            mPageCollection = (PageCollection) handed;
        }
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        mViewPager = rootView.findViewById(R.id.ps_reader_pager);
        mPagesAdapter = createPagesAdapter();
        mViewPager.setAdapter(mPagesAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position, true);
            }
        });
    }

    @Override
    public void setupComponents() {
        super.setupComponents();
        ReaderManager manager = ReaderManagerInstance.getInstance();
        manager.setReader(this);
        manager.getActionManager().addObserver(this);
        manager.getActionManager().enableObserver(this);
    }

    @Override
    public void doPostOnCreateView(boolean restored) {
        super.doPostOnCreateView(restored);
        if (mPageCollection != null) {
            applyPageCollection(this, mPageCollection);
        } else if (editionGuid != null) {
            ReaderManagerInstance.getInstance().getContentManager().getEdition(editionGuid, mContentOptions,
                    new IContentManager.IContentListener<ReaderEdition>() {
                        @Override
                        public void deliverContent(ReaderEdition content) {
                            if (usable()) applyPageCollection(PSReader.this, content);
                        }

                        @Override
                        public void failed(ContentException exception) {
                            readerLoadFailure(exception);
                        }
                    });
        } else {
            readerLoadFailure(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
        }
    }

    /** Takes the collection the reader is to show, and shows it once its contents are complete. */
    public static void applyPageCollection(PSReader reader, PageCollection collection) {
        reader.onCollectionObtained(collection);
        if (!reader.hasContent() && reader.isContentReady(collection)) reader.onContentsObtained(collection);
    }

    /** Shows each collection the live data holds while the reader is alive. */
    public static void observeLiveData(PSReader reader, LiveData<?> data) {
        data.observe(reader, value -> {
            if (value instanceof PageCollection) applyPageCollection(reader, (PageCollection) value);
        });
    }

    /** Lays a ready page fragment's view out to fill the pager. */
    public static void onPageFragmentReady(View pager, PageFragment fragment) {
        View view = fragment.getView();
        if (view != null) view.setLayoutParams(new ViewGroup.LayoutParams(pager.getWidth(), pager.getHeight()));
    }

    /** A tap on a reader control: sends the action tagged on the view. */
    public static void onSelectTopic(PSReader reader, View view) {
        Object tag = view != null ? view.getTag(R.id.tag_itemAction) : null;
        if (tag instanceof Action) {
            Action action = new Action((Action) tag);
            reader.addDefaultParams(action);
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    /** Keeps the collection (the current edition). */
    public void onCollectionObtained(PageCollection collection) {
        mPageCollection = collection;
        if (collection instanceof ReaderEdition) ReaderManagerInstance.getInstance().setCurrentEdition((ReaderEdition) collection);
    }

    /** True when the collection has what the reader needs to show it: its pages. */
    public boolean isContentReady(PageCollection collection) {
        return collection instanceof ReaderEdition && !((ReaderEdition) collection).getPages().isEmpty();
    }

    /** Groups the collection's pages and shows them (the reader's screen is told), then jumps to the requested page. */
    public void onContentsObtained(PageCollection collection) {
        if (!usable() || !(collection instanceof ReaderEdition)) return;
        ReaderEdition edition = (ReaderEdition) collection;
        mPageCollection = edition;
        mPageGroups = isDualPageSpread ? new PageGroups(edition.getPages(), true) : edition.getPageGroups();
        mPagesAdapter.setPageGroups(mPageGroups, edition.getEditionGuid());
        Action loaded = new Action(Action.ActionName.EDITION_LOADED, TAG);
        loaded.addParam(Action.ActionParam.EDITION, edition);
        addDefaultParams(loaded);
        ReaderManagerInstance.getInstance().getActionManager().notify(loaded);
        if (getActivity() instanceof CustomToolbarActivity) ((CustomToolbarActivity) getActivity()).onContentLoaded();
        trackEditionOpened();
        if (doPostLoadPageJump() < 0 && mCurrentPageIndex < 0) onPageChanged(mPageGroups.getFirstPageIndex(), false);
        mIsFirstLoad = false;
    }

    /** Goes to the page to jump to after loading (a page number); returns it, or -1 when there was none. */
    public int doPostLoadPageJump() {
        int pageNum = getPostLoadPageJumpNum();
        if (!hasContent() || pageNum < 0) return -1;
        int index = mPageGroups.getIndexForPnum(pageNum);
        if (index >= 0) goToIndex(index);
        clearPostLoadPageJumpNum();
        return pageNum;
    }

    public int getPostLoadPageJumpNum() { return postLoadPageJumpNum; }
    public void setPostLoadPageJumpNum(int pageNum) { postLoadPageJumpNum = pageNum; }
    public void clearPostLoadPageJumpNum() { postLoadPageJumpNum = -1; }

    /** Sends DISPLAYED_EDITION once per opening. */
    public void trackEditionOpened() {
        if (alreadyTrackedOpening || mPageCollection == null) return;
        alreadyTrackedOpening = true;
        Action action = new Action(Action.ActionName.DISPLAYED_EDITION, TAG);
        action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());
        addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    public boolean hasContent() {
        return mPageGroups != null && !mPageGroups.isEmpty();
    }

    /** The page index changed: the current group and page follow, and PAGE_CHANGED is sent. */
    public void onPageChanged(int index, boolean fromUser) {
        if (!hasContent() || index < 0 || index >= mPageGroups.size()) return;
        if (mViewPager != null && mViewPager.getCurrentItem() != index) mViewPager.setCurrentItem(index, false);
        mCurrentPageIndex = index;
        mCurrentPageGroup = mPageGroups.get(index);
        mCurrentPage = mCurrentPageGroup.getPage();
        Action action = new Action(Action.ActionName.PAGE_CHANGED, TAG);
        action.addParam(Action.ActionParam.PAGE_INDEX, index);
        addPageParams(action, mCurrentPage);
        addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    public void goToIndex(int index) {
        onPageChanged(index, false);
    }

    /** Goes to the page with the (one-based) number. */
    public void goToPage(int pageNum) {
        if (!hasContent()) {
            setPostLoadPageJumpNum(pageNum);
            return;
        }
        int index = mPageGroups.getIndexForPnum(pageNum);
        if (index >= 0) goToIndex(index);
    }

    public void goToStartPage() {
        if (hasContent()) goToIndex(mPageGroups.getFirstPageIndex());
    }

    public int getCurrentPageIndex() { return mCurrentPageIndex; }

    @Override
    public PageCollection getPageCollection() { return mPageCollection; }

    @Override
    public PageGroups getPageGroups() { return mPageGroups; }

    @Override
    public BaseReaderPage getCurrentPage() { return mCurrentPage; }

    /** Article popups of the edition; this reader has none. */
    public PageGroups getPopups() { return null; }

    public void openPopupsList(BaseReaderPage article) {
        PageGroups popups = getPopups();
        if (popups == null || popups.isEmpty()) return;
        Action action = new Action(Action.ActionName.OPEN_POPUP, TAG);
        action.addParam(Action.ActionParam.POPUPS, popups);
        action.addParam(Action.ActionParam.PAGE, article);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    /** Whether the reader shows its page browser over the pages; the base reader has none. */
    public boolean isPageBrowserVisible() { return false; }

    /** The next content delivered is handled as a first load again. */
    public void resetFirstLoad() { mIsFirstLoad = true; }

    public boolean isFitToWidth() { return isFitToWidth; }
    public boolean isDualPageSpread() { return isDualPageSpread; }

    public void blockDrawerAction(boolean blocked) { drawerActionBlocked = blocked; }

    /** Forgets the edition's groups and shows it again from the start. */
    public void resetContents() {
        mPageGroups = null;
        mCurrentPageIndex = -1;
        mCurrentPage = null;
        mCurrentPageGroup = null;
        if (mPagesAdapter != null) mPagesAdapter.setPageGroups(null, null);
        if (mPageCollection != null) onContentsObtained(mPageCollection);
    }

    /** Adds the current edition's parameters. */
    public void addDefaultParams(Action action) {
        if (action == null) return;
        ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action);
        if (mPageCollection != null) {
            action.addParam(Action.ActionParam.EDITION_GUID, mPageCollection.getEditionGuid());
            action.addParam(Action.ActionParam.EDITION, mPageCollection);
        }
    }

    /** Adds the page's parameters (page, guid, number, bookmark state). */
    public void addPageParams(Action action, BaseReaderPage page) {
        if (action == null || page == null) return;
        action.addParam(Action.ActionParam.PAGE, page);
        action.addParam(Action.ActionParam.PAGE_GUID, page.getId());
        action.addParam(Action.ActionParam.PAGE_NUM, page.getPageNum());
        action.addParam(Action.ActionParam.IS_BOOKMARKED, ReaderManagerInstance.getInstance().getBookmarkManager().isBookmarked(page.getId()));
    }

    /** Puts the page's new content in its group and shows it again; returns nothing when the page is not in the edition. */
    public void updatePageContent(ReaderPage page) {
        if (page == null || !hasContent()) return;
        int index = mPageGroups.getIndexForId(page.getId());
        if (index < 0) return;
        PageGroup group = mPageGroups.get(index);
        if (group.getPage() != null && page.getId().equals(group.getPage().getId())) group.page = page;
        else group.setRight(page);
        mPagesAdapter.notifyDataSetChanged();
    }

    /** Loads the collection's sections; the base has nothing extra to load and answers at once. */
    public void obtainSections(PageCollection collection, IContentManager.IContentListListener listener) {
        if (listener != null) listener.deliverContent(java.util.Collections.<BaseContent>emptyList());
    }

    /** Saving reader config is up to subclasses. */
    public boolean savePSConfig() {
        return false;
    }

    /** Opens the page browser in the view; up to subclasses. */
    public void showPageBrowser(int viewId) {}

    /** Bookmarks (or unbookmarks) the current page. */
    public void bookmarkSavePageAction(Action action) {
        if (mCurrentPage == null) return;
        boolean add = action.getName() == Action.ActionName.ADD_BOOKMARK;
        if (add) ReaderManagerInstance.getInstance().getBookmarkManager().addBookmark(mCurrentPage, mPageCollection, true, null);
        else ReaderManagerInstance.getInstance().getBookmarkManager().removeBookmark(mCurrentPage, mPageCollection, true, null);
    }

    /** Asks which page of the spread the action is for, then runs it for that page. */
    public void promptForDoublePage(PageCollection collection, boolean bookmarkAction, String message, Action action) {
        if (mCurrentPageGroup == null || !mCurrentPageGroup.hasBoth()) {
            bookmarkSavePageOf(mCurrentPage, action, bookmarkAction);
            return;
        }
        BaseReaderPage left = mCurrentPageGroup.getLeft();
        BaseReaderPage right = mCurrentPageGroup.getRight();
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setItems(new CharSequence[] {String.valueOf(left.getPageNum()), String.valueOf(right.getPageNum())},
                        (dialog, which) -> bookmarkSavePageOf(which == 0 ? left : right, action, bookmarkAction))
                .show();
    }

    private void bookmarkSavePageOf(BaseReaderPage page, Action action, boolean bookmarkAction) {
        if (page == null) return;
        if (bookmarkAction) {
            ReaderManagerInstance.getInstance().getBookmarkManager().toggleBookmark(page, mPageCollection, true, null);
        } else {
            Action forPage = new Action(action);
            addPageParams(forPage, page);
            ReaderManagerInstance.getInstance().getActionManager().notify(forPage);
        }
    }

    /** Shares the page: its edition, number and a link. */
    public void doSharePage(BaseReaderPage page) {}

    /** The text a shared page carries: the start of its content's text (at most 200 characters). */
    public String getShareDescription(SimpleContent<?> content) {
        Object value = content != null ? content.getContent() : null;
        String text = value instanceof byte[] ? new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8) : value != null ? value.toString() : "";
        text = android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY).toString().trim();
        return text.length() > 200 ? text.substring(0, 200) : text;
    }

    /** The link a shared page carries: its content's URL, or null. */
    public String getShareLink(SimpleContent<?> content) {
        return content != null ? content.getUrl() : null;
    }

    /** Shares the page in view (SHARE_PAGE). */
    public void sharePageAction(Action action) {
        if (mCurrentPage != null) doSharePage(mCurrentPage);
    }

    /** Asks for the popover of the page's node (an OPEN_POPUP action). */
    public void showPopoverRequest(String pageId, String nodeId) {
        Action action = new Action(Action.ActionName.OPEN_POPUP, TAG);
        action.addParam(Action.ActionParam.PAGE_GUID, pageId);
        action.addParam(Action.ActionParam.POPUP_ID, nodeId);
        addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    /** Tells the bars which page they are for (a PAGE_CHANGED action with the page's details). */
    public void setToolbarInfo(BaseReaderPage page) {
        Action action = new Action(Action.ActionName.PAGE_CHANGED, TAG);
        addPageParams(action, page);
        addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    /** The options the edition was opened with. */
    public ContentOptions getContentOptions() { return mContentOptions; }

    /** The number of pages of the edition. */
    public int getPageCount() { return pages().size(); }

    /** Shares a page with its image. */
    public void share(Uri image, String title, String description, String link, String id) {
        ReaderManagerInstance.getInstance().getSharingManager().share(getActivity(), title, description, link, image, id);
    }

    /** The load failed: the reader's screen is told (its error path), and PAGE_LOAD_FAILED is sent. */
    public void readerLoadFailure(ContentException exception) {
        if (getActivity() instanceof ReaderContainerActivity) ((ReaderContainerActivity) getActivity()).onContentException(exception);
        else ReaderManager.reportError(exception);
        Action action = new Action(Action.ActionName.PAGE_LOAD_FAILED, TAG);
        action.addParam(Action.ActionParam.EXCEPTION, exception);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    public PagesAdapter createPagesAdapter() {
        return new PagesAdapter(getChildFragmentManager());
    }

    @Override
    public boolean handleAction(Action action) {
        if (action == null || action.getName() == null || !usable()) return false;
        switch (action.getName()) {
            case ADD_BOOKMARK:
            case REMOVE_BOOKMARK:
                bookmarkSavePageAction(action);
                return true;
            case SHARE_PAGE:
                if (mCurrentPage == null) return false;
                doSharePage(mCurrentPage);
                return true;
            case TOGGLE_PAGE_MODE:
                isDualPageSpread = !isDualPageSpread;
                resetContents();
                return true;
            case TOGGLE_FIT_TO_WIDTH:
                isFitToWidth = !isFitToWidth;
                return true;
            case OPEN_BOOKMARK: {
                Object pageNum = action.getParam(Action.ActionParam.PAGE_NUM);
                if (pageNum instanceof Integer) {
                    goToPage((Integer) pageNum);
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ReaderManagerInstance.getInstance().setReader(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPagesAdapter != null) mPagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        ReaderManager manager = ReaderManagerInstance.getInstance();
        if (manager != null) {
            manager.getActionManager().removeObserver(this);
            if (manager.getReader() == this) manager.setReader(null);
        }
        super.onDestroy();
    }

    /** The page list of the current edition. */
    protected List<BaseReaderPage> pages() {
        return mPageCollection instanceof ReaderEdition ? ((ReaderEdition) mPageCollection).getPages() : java.util.Collections.emptyList();
    }
}
