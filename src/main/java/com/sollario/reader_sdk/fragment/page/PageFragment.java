/*
 * Abstract base fragment that loads one page or a two-page spread (a PageGroup) and shows it, with
 * a delayed progress bar, an error card and page-view reporting. onViewCreated calls the
 * subclass's loadContent(), which is expected to reach loadContent(listener). That checks the
 * unique id and runs loadContentNow on the PSThreadManager page-process pool. From there the path
 * is loadPage, then getPage (a database lookup), then loadPageContent, then getPageContent for
 * each side, before the listener is called. Every failure goes through the onPageLoadFailed
 * overloads, which post the error card to mUIHandler, log to Crashlytics and notify mPageCallback.
 * mContent, mPageProcessFuture and mPostLoadPageView are shared between the worker callbacks and
 * the lifecycle methods.
 */
package com.sollario.reader_sdk.fragment.page;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollario.downloads.components.BaseError;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.PageCallback;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.PageGroup;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH;
import com.sollario.reader_sdk.fragment.ActionContentFragment;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.NetworkUtils;
import com.pdftron.pdf.tools.R;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Future;

/**
 * Subclasses supply the content view, the unique id, the no-argument loadContent, loading from a
 * File and the print dialog. The rest of the load and error flow lives here.
 */
public abstract class PageFragment extends ActionContentFragment<PageGroup> {

    /**
     * Passed as the source of every ContentException raised in this class. getLogTag exposes it
     * statically.
     */
    private static final String TAG = "PS_PageFragment";

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Receives onPageLoaded and onPageLoadFailed. It is nulled in onDestroy, so async results that
     * arrive later skip the callback.
     */
    public PageCallback mPageCallback;
    /**
     * When null, checkValidUniqueId always passes.
     */
    public Listener_UniqueIdChecker mUniqueIdChecker;

    /**
     * Looked up in setupViews. When null, showing and hiding the error card do nothing and
     * mErrorCardVH is never created.
     */
    protected FrameLayout mErrorContainer;
    protected ProgressBar mProgressBar;
    protected ErrorCardVH mErrorCardVH;

    /**
     * Read from the "arg_edition_id" argument in setupArguments.
     */
    protected String mEditionGuid;
    /**
     * Read from "arg_last_modified". Bundle.getLong yields 0 when the key is absent.
     */
    protected long mLastModified;

    /**
     * Only cleared and removed here: onDestroyView drops it from mHandler if it was posted there.
     */
    protected Runnable mPageRunnable;
    /**
     * Handle to the background load submitted by loadContent(listener). onDestroyView cancels it
     * with interruption, and loadCompleted clears it.
     */
    protected Future<?> mPageProcessFuture;

    /**
     * True while a page-viewed action is owed. doOnPostResume sets it, and loadCompleted consumes
     * it once mContent exists.
     */
    protected boolean mPostLoadPageView = false;

    public interface Listener_UniqueIdChecker {
        String getCurrentUniqueId();
    }

    /**
     * Checks whether the unique id this page was loaded for still matches the current one
     * @return false if both ids are set and differ
     */
    public boolean checkValidUniqueId() {
        // Returns false only when both ids are non-empty and differ, compared ignoring case. For
        // example, "ABC" against "abc" is still valid, and an empty id on either side passes. A
        // thrown exception is reported and treated as valid.
        try {
            if (mUniqueIdChecker != null) {
                String currentUniqueId = mUniqueIdChecker.getCurrentUniqueId();
                String loadedUniqueId = getUniqueId();
                if (!TextUtils.isEmpty(currentUniqueId) && !TextUtils.isEmpty(loadedUniqueId) && !currentUniqueId.equalsIgnoreCase(loadedUniqueId)) {
                    //the unique id we've used to find content is different to the latest unique id
                    //return from here to not proceed with a refresh of this now old unique id
                    return false;
                }
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
        // Reached whenever no mismatch was found, including when the checker is missing.
        return true;
    }
    /**
     * Factory hook so a subclass can supply a different error card; setupViews calls it with the
     * dismiss and refresh listeners.
     */
    public ErrorCardVH createErrorCardVH(ViewGroup parent, View.OnClickListener errorCardTappedListener, View.OnClickListener errorCardRefreshListener) {
        return new ErrorCardVH(parent, errorCardTappedListener, errorCardRefreshListener);
    }
    /**
     * Builds a PAGE_VIEWED action carrying the action manager's default params and the whole page
     * group. Publication guid, publication name and URL are added only when the page has a
     * non-empty publication guid.
     */
    public Action createPageViewedAction() {
        Action returnAction = new Action(Action.ActionName.PAGE_VIEWED, TAG);
        ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(returnAction);
        returnAction.addParam(Action.ActionParam.PAGE, mContent);
        try {
            if (ReaderManagerInstance.getInstance() != null) {
                // Any exception from this block is reported and the action is still returned with
                // whatever params were already added.
                String loadedPubGuid = mContent.getPage().getPubGuid();
                if (!TextUtils.isEmpty(loadedPubGuid)) {
                    returnAction.addParam(Action.ActionParam.PUBLICATION_GUID, loadedPubGuid);

                    returnAction.addParam(Action.ActionParam.PUBLICATION_NAME, ReaderManagerInstance.getInstance().getPublicationNameFromGuid(loadedPubGuid));
                    if (mContent != null && mContent.getPage() != null) {
                        returnAction.addParam(Action.ActionParam.URI, mContent.getPage().getUrl());
                    }
                }
            }
        }
        catch (Throwable t) {
            ContentException ee = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            ee.setInternalException(t);
            ReaderManager.reportError(ee);
        }
        return returnAction;
    }
    /**
     * Reports the page view when resuming with content loaded, otherwise defers it until loading completes
     */
    @Override
    public void doOnPostResume(boolean fromBackground) {
        super.doOnPostResume(fromBackground);
        // Reports immediately only when returning from background with content already loaded. In
        // every other case the view is deferred, so it is reported once, after loading, by
        // loadCompleted.
        if (fromBackground && mContent != null) {
            onPageViewed();
        }
        else {
            mPostLoadPageView = true;
        }
    }

    /**
     * Default returns null, which makes showErrorCardNow fall back to the offline icon.
     */
    public Drawable getErrorIcon(BaseError error) {
        return null;
    }

    /**
     * Treats the edition guid as a URI and appends the asset path as an encoded segment, returning
     * only the path part. For example, "abc" and "p1.pdf" give "abc/p1.pdf".
     */
    public String getFullPath(String editionGuid, String assetPath) {
        return Uri.withAppendedPath(Uri.parse(editionGuid), assetPath).getPath();
    }

    public abstract View getContentView();

    public abstract String getUniqueId();

    @Override
    public String getItemId() {
        // For a spread with both pages, the id is the left and right ids joined by
        // PSUtils.insertSeparator. If the group reports both but the right page is null, the left
        // id is used. Single-page groups, an empty mContent and exceptions fall back to the
        // superclass id.
        try {
            if (mContent != null) {
                PageGroup pageGroup = mContent;
                IContent leftPage = pageGroup.getLeft();
                if (leftPage != null) {
                    String leftPageId = leftPage.getId();
                    if (pageGroup.hasBoth()) {
                        IContent rightPage = pageGroup.getRight();
                        if (rightPage != null) {
                            return PSUtils.insertSeparator(leftPageId, rightPage.getId());
                        }
                        return leftPageId;
                    }
                }
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
        return super.getItemId();
    }

    public long getLastModified() {
        return mLastModified;
    }

    /**
     * The callback will be updated with a page group representing the content being retrieved, if successful
     * @param pageId the ID of the page to load
     * @param pageListener the listener that should be called back if the page was successfully retrieved
     */
    public void getPage(String pageId, final IContentManager.IContentListener<PageGroup> pageListener) {
        try {
            if (usable()) {
                // The page id and this fragment's page type select the row, and getUniqueId scopes
                // the database lookup.
                ContentOptions options = new ContentOptions();
                options.pageId = pageId;
                options.pageType = getPageTypeDef();
                ReaderManagerInstance.getInstance().getContentManager().getPageFromDb(getUniqueId(), options, new IContentManager.IContentListener<BaseReaderPage>() {
                    @Override
                    public void failed(ContentException exception) {
                        try {
                            if (pageListener != null) {
                                pageListener.failed(exception);
                            }
                        }
                        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
                    }

                    @Override
                    public void deliverContent(BaseReaderPage content) {

                        try {
                            if (content != null) {
                                // Wraps the single page in a group. The flag is false only for
                                // page number 1 and true for every other page number.
                                PageGroup group = new PageGroup(content, content.getPageNum() != 1);
                                if (pageListener != null) {
                                    pageListener.deliverContent(group);
                                }
                            }
                            else {
                                // A lookup that returns no page is reported to the listener as
                                // INVALID_ARTICLES.
                                if (pageListener != null) {
                                    pageListener.failed(new ContentException(ContentException.Reason.INVALID_ARTICLES, TAG));
                                }
                            }
                        }
                        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
                    }
                });
            }
            else {
                ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
                e.setInternalException(new Exception("Called getPage() when not usable()"));
                onPageLoadFailed(e);
            }
        }
        catch (Throwable t) {
            onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Callback for a single page, will be updated with page content
     * @param page the BaseReaderPage object for whom content is requested
     * @param pageContentListener the listener that should be called back once retrieved
     */
    public void getPageContent(final BaseReaderPage page, final IContentManager.IContentListener<BaseReaderPage> pageContentListener) {
        // When the page already holds content, it is delivered at once on the calling thread.
        // Otherwise the content manager fetches it, and the result is attached to mContent before
        // the listener receives the original page object.
        try {
            if (page != null) {
                if (page.getPageContent() == null) {
                    // Raw listener type; it is handed to getPageContent on the content manager
                    // with the page type from getPageTypeDef.
                    IContentManager.IContentListener downloadContentListener = new IContentManager.IContentListener<SimpleContent<?>>() {
                        @Override
                        public void failed(ContentException exception) {
                            try {
                                if (pageContentListener != null) {
                                    pageContentListener.failed(exception);
                                }
                            }
                            catch (Throwable t) {
                                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t));}
                        }

                        @Override
                        public void deliverContent(SimpleContent<?> content) {
                            try {
                                // mContent must already be set when content arrives. If it or the
                                // content is null, the failure goes to onPageLoadFailed with
                                // UNKNOWN and pageContentListener is never called.
                                if (content != null && mContent != null) {
                                    if (TextUtils.isEmpty(content.getId())) {
                                        // Content that arrives without an id takes the id of the
                                        // current page group before being added.
                                        content.setId(mContent.getId());
                                    }
                                    mContent.addContent(content);
                                    if (pageContentListener != null) {
                                        pageContentListener.deliverContent(page);
                                    }
                                }
                                else {
                                    onPageLoadFailed(new ContentException(ContentException.Reason.UNKNOWN, getLogTag()));
                                }
                            }
                            catch (Throwable t) {
                                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t));}
                        }
                    };
                    ReaderManagerInstance.getInstance().getContentManager().getPageContent(page, getPageTypeDef(), downloadContentListener);
                }
                else {
                    if (pageContentListener != null) {
                        pageContentListener.deliverContent(page);
                    }
                }
            }
            else {
                // A null page shows the error card with INVALID_PAGES instead of calling the
                // listener.
                ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
                e.setInternalException(new Exception("getPageContent: page content is null"));
                onPageLoadFailed(e);
            }
        }
        catch (Exception e) {
            // Only Exceptions are caught here; they go to the Throwable overload, which wraps them
            // as EXCEPTION.
            onPageLoadFailed(e);
        }
    }

    /**
     * Requests the left and right pages independently. After each side succeeds, the group is
     * delivered only if pageGroup.hasContent() is true, so delivery follows whichever side
     * completes while that holds, and for a spread it can happen more than once. The listener is
     * called without a null check, so callers must pass one.
     */
    public void getPageContent(final PageGroup pageGroup, final IContentManager.IContentListener<PageGroup> pageContentListener) {
        try {
            if (pageGroup.hasLeft()) {
                getPageContent(pageGroup.getLeft(), new IContentManager.IContentListener<BaseReaderPage>() {
                    @Override
                    public void failed(ContentException exception) {
                        // A failure on either side goes straight to the listener. With a spread,
                        // one side may fail while the other still delivers.
                        pageContentListener.failed(exception);
                    }

                    @Override
                    public void deliverContent(BaseReaderPage content) {
                        try {
                            if (pageGroup.hasContent()) {
                                pageContentListener.deliverContent(pageGroup);
                            }
                        } catch (Throwable t) {
                            // Exceptions thrown by the listener are only printed, not reported.
                            t.printStackTrace();
                        }
                    }
                });

            }
            if (pageGroup.hasRight()) {
                getPageContent(pageGroup.getRight(), new IContentManager.IContentListener<BaseReaderPage>() {
                    @Override
                    public void failed(ContentException exception) {
                        pageContentListener.failed(exception);
                    }

                    @Override
                    public void deliverContent(BaseReaderPage content) {
                        try {
                            if (pageGroup.hasContent()) {
                                pageContentListener.deliverContent(pageGroup);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Throwable t) {
            // Throws before any request, such as a null pageGroup, end here as an
            // EXCEPTION-wrapped failure.
            onPageLoadFailed(t);
        }
    }

    public String getPageTypeDef() {
        // mPageType is inherited state; the database lookup and the content download both use it.
        return mPageType;
    }

    public void hideErrorCard() {
        try {
            // Posts to the UI thread so it can be called from worker callbacks. The posted step
            // checks usable() again because the fragment may change before it runs.
            if (usable() && mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideErrorCardNow();
                    }
                });
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    private void hideErrorCardNow() {
        try {
            // Skips the visibility change when the container is already GONE.
            if (usable() && mErrorContainer != null && mErrorContainer.getVisibility() != View.GONE) {
                mErrorContainer.setVisibility(View.GONE);
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    public void hideProgressBar() {
        try {
            // The delayed show is removed first, so a show still pending within its 1500 ms delay
            // cannot reappear after this hide. A failure here is handled without an error card.
            if (usable() && mUIHandler != null) {
                mUIHandler.removeCallbacks(mProgressVisibleRunner);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBarNow();
                    }
                });
            }
        }
        catch (Throwable t) { onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t), false);}
    }

    private void hideProgressBarNow() {
        try {
            // Unlike the error card, this does not check usable(). It only needs the view
            // reference, which onDestroyView nulls.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    /**
     * Callback for when the page content has been loaded
     * Reports a page view that was deferred until now
     */
    @Override
    public void loadCompleted() {
        // Clearing the future marks that no background load is running. A deferred page view is
        // reported only once content exists.
        super.loadCompleted();
        mPageProcessFuture = null;
        if (mContent != null && mPostLoadPageView) {
            mPostLoadPageView = false;
            onPageViewed();
        }
    }

    /**
     * Invoked from onViewCreated, onErrorCardRefreshed and update.
     */
    @Override
    public abstract void loadContent();

    public void loadContent(IContentManager.IContentListener<PageGroup> contentListener) {
        try {
            // Schedules the spinner with its default delay before the load starts, so quick loads
            // that hide it in time never show it.
            showProgressBar();
            boolean usable = checkValidUniqueId();
            if (usable) {
                Runnable loadContentRunner = () -> loadContentNow(contentListener);
                // The future is kept so onDestroyView can cancel the task if the view goes away
                // mid-load.
                mPageProcessFuture = PSThreadManager.getInstance().submitPageProcessTask(loadContentRunner);
            }
            else {
                ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
                // Reached only when checkValidUniqueId returned false, so the message always reads
                // "canProceed:false".
                e.setInternalException(new Exception("canProceed:" + usable));
                onPageLoadFailed(e);
            }
        }
        catch (Throwable t) { onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));}
    }

    /**
     * Runs on the page-process worker thread. It takes one of three paths: load the content of an
     * existing group, fetch the group by mContentId first, or fail with INVALID_PAGES when neither
     * is available.
     */
    private void loadContentNow(final IContentManager.IContentListener contentListener) {
        if (mContent != null) {
            loadPageContent(mContent,contentListener);
        }
        else if (!TextUtils.isEmpty(mContentId)) {
            loadPage(mContentId, new IContentManager.IContentListener<PageGroup>() {
                @Override
                public void failed(ContentException exception) {
                    try {
                        onPageLoadFailed(exception);
                    }
                    catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t)); }
                }

                @Override
                public void deliverContent(PageGroup content) {
                    try {
                        if (content != null) {
                            // Stored before fetching page content, because getPageContent for a
                            // single page attaches its download into mContent and fails if it is
                            // null.
                            mContent = content;
                            loadPageContent(mContent,contentListener);
                        }
                        else {
                            ContentException ce = new ContentException(ContentException.Reason.INVALID_PAGES,getLogTag());
                            ce.setInternalException(new Exception("Failed to deliver content"));
                            onPageLoadFailed(ce);
                        }
                    }
                    catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t)); }
                }
            });
        }
        else {
            ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
            e.setInternalException(new Exception("Content ID is null or empty"));
            onPageLoadFailed(e);
        }
    }

    /**
     * Loads the page with the given id and passes it on to the listener
     * @param pageListener an interface whose methods will be called if this call was successful
     */
    public void loadPage(String pageId, final IContentManager.IContentListener<PageGroup> pageListener) {
        // Wraps getPage and forwards both outcomes. An empty id goes to onPageLoadFailed instead
        // of the listener, and exceptions here are only reported.
        try {
            if (!TextUtils.isEmpty(pageId)) {
                getPage(pageId, new IContentManager.IContentListener<PageGroup>() {
                    @Override
                    public void failed(ContentException exception) {
                        try {
                            if (pageListener != null) {
                                pageListener.failed(exception);
                            }
                        }
                        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t)); }
                    }

                    @Override
                    public void deliverContent(PageGroup content) {
                        try {
                            if (pageListener != null) {
                                pageListener.deliverContent(content);
                            }
                        }
                        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t)); }
                    }
                });
            }
            else {
                ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
                e.setInternalException(new Exception("Content ID is null or empty when calling loadPage()"));
                onPageLoadFailed(e);
            }
        }
        catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Starts processing of loading downloaded content of pages
     * @param pageGroup the overall page group which represents this position in the grid
     * @param contentListener an interface whose methods will be called by getPageContent
     */
    public void loadPageContent(PageGroup pageGroup, final IContentManager.IContentListener<PageGroup> contentListener) {
        // On failure, when either page URL contains "lm", each present page's URL is rewritten by
        // PSUtils.stripLastModified, using a date converted from that page's last-modified time.
        // The load is then retried against mContent rather than the pageGroup argument. Otherwise
        // the failure goes to onPageLoadFailed.
        try {
            if (pageGroup != null) {
                getPageContent(pageGroup, new IContentManager.IContentListener<PageGroup>() {
                    @Override
                    public void failed(ContentException e) {
                        try {
                            // && binds tighter than ||, so this reads as "left present and
                            // contains lm" or "right present and contains lm".
                            if (mContent.getLeft() != null && mContent.getLeft().getUrl().contains("lm") || mContent.getRight() != null && mContent.getRight().getUrl().contains("lm")) {
                                if (mContent.getLeft() != null) {
                                    String date = PSUtils.convertTimeStampToDate(mContent.getLeft().getLastModified());
                                    String newUrl = PSUtils.stripLastModified(mContent.getLeft().getUrl(), date);
                                    mContent.getLeft().setUrl(newUrl);
                                }
                                if (mContent.getRight() != null) {
                                    String date = PSUtils.convertTimeStampToDate(mContent.getRight().getLastModified());
                                    String newUrl = PSUtils.stripLastModified(mContent.getRight().getUrl(), date);
                                    mContent.getRight().setUrl(newUrl);
                                }

                                // The retry goes through the same failure handler, so it repeats
                                // for as long as either rewritten URL still contains "lm".
                                loadPageContent(mContent,contentListener);
                            }
                            else {
                                onPageLoadFailed(e);
                            }
                        }
                        catch (Throwable t) {
                            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t));
                        }
                    }

                    @Override
                    public void deliverContent(PageGroup content) {
                        try {
                            if (contentListener != null) {
                                // Successful groups go only to contentListener; progress and
                                // completion handling is left to whoever receives them.
                                contentListener.deliverContent(content);
                            }
                        } catch (Throwable t) {
                            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t));
                        }
                    }
                });
            }
            else {
                ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
                // A null group produces this INVALID_PAGES failure and shows the error card.
                e.setInternalException(new Exception("pageGroup is not a pagegroup"));
                onPageLoadFailed(e);
            }
        }
        catch (Throwable t) { onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    public abstract void loadPageContent(File content);

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The error card receives every configuration change after the fragment's own handling.
        super.onConfigurationChanged(newConfig);
        try {
            if (mErrorCardVH != null) {
                mErrorCardVH.onConfigurationChanged(newConfig);
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    @Override
    public void onDestroy() {
        // Drops views, callbacks and runnables, so async callbacks that finish after destruction
        // find null references and skip their UI work.
        mUniqueIdChecker = null;
        mPageCallback = null;
        mErrorContainer = null;
        mErrorCardVH = null;
        mPageRunnable = null;
        mProgressBar = null;
        mPageProcessFuture = null;
        mProgressVisibleRunner = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        try {
            if (mPageProcessFuture != null) {
                // Passing true interrupts the worker if the load is already running.
                mPageProcessFuture.cancel(true);
            }
            // Pending page and progress runnables are removed before the view is torn down, so
            // neither touches a destroyed view.
            mHandler.removeCallbacks(mPageRunnable);
            mUIHandler.removeCallbacks(mProgressVisibleRunner);
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
        super.onDestroyView();
        // Nulled after super.onDestroyView, so hideProgressBarNow and mProgressVisibleRunner find
        // no view to change.
        mProgressBar = null;
    }

    /**
     * Empty hook; setupViews routes taps on the error container here.
     */
    public void onErrorCardTapped(View errorView) {}
    /**
     * Dismissing only hides the card and does not retry the load.
     */
    public void onErrorCardDismissed(View errorView) {
        try {
            if (usable()) {
                hideErrorCard();
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    /**
     * Retries by re-running the subclass's full load through loadContent().
     */
    public void onErrorCardRefreshed(View errorView) {
        try {
            loadContent();
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    /**
     * Success path for subclasses. The callback is notified first, then the spinner is hidden,
     * then loadCompleted clears the future and reports any deferred page view.
     */
    public void onPageContentLoaded(IContent content) {
        try {
            if (mPageCallback != null) {
                mPageCallback.onPageLoaded(content);
            }
            hideProgressBar();
            loadCompleted();
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    public void onPageLoadFailed() {
        try {
            // A null argument resolves to the ContentException overload, whose two-argument form
            // substitutes an UNKNOWN reason for display.
            onPageLoadFailed(null);
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    public void onPageLoadFailed(Throwable t) {
        try {
            // Wraps any throwable as EXCEPTION and reports it to ReaderManager before the normal
            // failure handling with the error card.
            ContentException new_exception = new ContentException(ContentException.Reason.EXCEPTION, TAG, t);
            ReaderManager.reportError(new_exception);
            onPageLoadFailed(new_exception);
        }
        catch (Throwable t2) {
            t2.printStackTrace();
        }
    }
    public void onPageLoadFailed(ContentException e) {
        try {
            // Defaults to showing the error card; the progress bar paths pass false instead.
            onPageLoadFailed(e, true);
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }
    public void onPageLoadFailed(ContentException e, boolean showErrorCard) {
        try {
            // The UNKNOWN substitute is used only for the card and for Crashlytics. reportError
            // and mPageCallback still receive the original e, which may be null.
            ContentException exception = e;
            if (exception == null) {
                exception = new ContentException(ContentException.Reason.UNKNOWN, TAG);
            }
            if (showErrorCard) {
                showErrorCard(exception);
                BaseError error = exception.getError();
                if (error != null) {
                    // Crashlytics is touched only when at least one Firebase app is initialised;
                    // otherwise getInstance would fail.
                    if (!FirebaseApp.getApps(getContext()).isEmpty()) {
                        FirebaseCrashlytics.getInstance().log(error.name() + " from " + exception.getSource());
                    }
                }
                // The inner cause is recorded in preference to the wrapper, so Crashlytics groups
                // by the real exception.
                Throwable throwable = exception;
                if (exception.getInternalException() != null) {
                    throwable = exception.getInternalException();
                }
                if (!FirebaseApp.getApps(getContext()).isEmpty()) {
                    FirebaseCrashlytics.getInstance().recordException(throwable);
                }
            }
            reportError(e);
            // These steps run whether or not the card is shown, so the spinner always stops and
            // the callback always hears about the failure.
            hideProgressBar();
            if (mPageCallback != null) {
                mPageCallback.onPageLoadFailed(e);
            }
        }
        catch (Throwable t) {
            // Even when the handling above throws, the callback is still told about the failure.
            if (mPageCallback != null) {
                mPageCallback.onPageLoadFailed(e);
            }
        }
    }
    /**
     * Notifies the action manager that this page has been viewed
     */
    public void onPageViewed() {
        // Sends the action from createPageViewedAction and logs the concrete subclass name with
        // the group id. Any exception, including a null mContent, is only reported.
        try {
            ReaderManagerInstance.getInstance().getActionManager().notify(createPageViewedAction());
            if (!FirebaseApp.getApps(getContext()).isEmpty()) {
                FirebaseCrashlytics.getInstance().log(getClass().getSimpleName() + ".onPageViewed: " + mContent.getId());
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Loading starts as soon as the view exists, after the superclass's own view setup.
        super.onViewCreated(view, savedInstanceState);
        try {
            loadContent();
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    /**
     * Override to bring up the print dialog / canvas
     */
    public abstract void printPage(SimpleContent<?> pageContent);

    /**
     * Prints only when the device has the printing system feature; otherwise it shows a short
     * toast. A null group or null page instead shows an INVALID_PAGES error card.
     */
    public void printPage() {
        try {
            if (mContent != null) {
                if (mContent.getPage() != null) {
                    if (getActivity().getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PRINTING)) {
                        printPage(mContent.getPage().getPageContent());
                    }
                    else {
                        Toast.makeText(getActivity(), com.sollario.reader_sdk.R.string.error_print_featureNotAvailable, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
                    e.setInternalException(new Exception("Page is null when trying to print"));
                    onPageLoadFailed(e);
                }
            } else {
                ContentException e = new ContentException(ContentException.Reason.INVALID_PAGES, TAG);
                e.setInternalException(new Exception("Content is null when trying to print"));
                onPageLoadFailed(e);
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));}
    }

    public String translateNetworkError(NetworkResponse error) {
        // Returns an empty string for a null response. A status of 503 gives the localized error
        // text followed by " - HTTP503".
        String errorMessage = "";
        try {
            if (error != null) {
                errorMessage = getString(R.string.error) + " - HTTP" + error.statusCode;
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
        return errorMessage;
    }

    public String translateException( BaseError exception) {
        try {
            PSLanguageTranslations translations = PSLanguageTranslations.getInstance();
            // Only the offline case is translated: content unavailable or a connection error while
            // no network is available. The translated no-internet text is preferred, with a string
            // resource as the fallback.
            if ((DownloadErrorHolder.DownloadError.CONTENT_UNAVAILABLE.equals(exception) || ContentException.Reason.CONNECTION_ERROR.equals(exception)) && !NetworkUtils.isNetworkAvailable(getActivity())) {
                if (translations != null && !TextUtils.isEmpty(translations.noInternet)) {
                    return translations.noInternet;
                }
                else {
                    return getString(com.spreedinc.providers.talrotia.ladailynews.R.string.No_Internet_Connection);
                }
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
        // Every other error shows its enum name, for example "CONTENT_UNAVAILABLE" while the
        // network is up; a null error gives an empty string.
        return exception != null ? exception.name() : "";
    }

    /**
     * Only prints the stack trace locally and ignores null. It is separate from
     * ReaderManager.reportError, which the rest of this class uses.
     */
    public void reportError(ContentException exception) {
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    @Override
    public void setupArguments(Bundle args) {
        // Argument errors still go through onPageLoadFailed, which shows the error card.
        super.setupArguments(args);
        try {
            mEditionGuid = args.getString("arg_edition_id");
            mLastModified = args.getLong("arg_last_modified");
        }
        catch (Throwable t) { onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    @Override
    public void setupViews(View rootView) {
        // The card is built only when the layout has an error container, so mErrorCardVH stays
        // null otherwise. The delayed spinner is scheduled at the end in every case.
        super.setupViews(rootView);
        try {
            mProgressBar = (ProgressBar) rootView.findViewById(com.sollario.reader_sdk.R.id.progress_bar);
            mErrorContainer = (FrameLayout) rootView.findViewById(com.sollario.reader_sdk.R.id.error_container);
            if (mErrorContainer != null) {
                // A tap on the container goes to onErrorCardTapped, while the card's own dismiss
                // and refresh controls go to the listeners built next.
                mErrorContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            onErrorCardTapped(v);
                        }
                        catch (Throwable t) { reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t)); }
                    }
                });

                View.OnClickListener dismissListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            onErrorCardDismissed(v);
                        }
                        catch (Throwable t) { reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t)); }
                    }
                };
                View.OnClickListener refreshListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            onErrorCardRefreshed(v);
                        }
                        catch (Throwable t) { reportError(new ContentException(ContentException.Reason.EXCEPTION, getLogTag(), t)); }
                    }
                };
                mErrorCardVH = createErrorCardVH(mErrorContainer,dismissListener, refreshListener);
                mErrorCardVH.setupErrorCard();
            }
            showProgressBar();
        }
        catch (Throwable t) { onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    public void showErrorCard(ContentException error) {
        try {
            if (usable() && mUIHandler != null) {
                // Posted to the UI thread, with the same re-check of usable() as hiding.
                mUIHandler.post(() -> showErrorCardNow(error));
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    private void showErrorCardNow(ContentException error) {
        try {
            // Skipped while the container is already visible, so the first error shown stays until
            // the card is hidden.
            if (usable() && mErrorContainer != null && mErrorContainer.getVisibility() != View.VISIBLE && error != null) {
                boolean debugMode = PSUtils.isDebug();

                String title = "";
                String description = "";

                HashMap args = error.getParams();
                if (args != null) {
                    if (args.containsKey("arg_error")) {
                        Object objectError = args.get("arg_error");
                        if (objectError instanceof VolleyError) {
                            VolleyError volleyError = ((VolleyError) objectError);

                            // In debug mode a Volley error that has an HTTP response shows its
                            // status, for example "<error text> - HTTP404". Otherwise the reason
                            // is translated.
                            String translatedError = debugMode && volleyError.networkResponse != null ? translateNetworkError(volleyError.networkResponse) : translateException(error.getError());
                            if (!TextUtils.isEmpty(translatedError)) {
                                title += translatedError;
                            }
                            if (!TextUtils.isEmpty(volleyError.getMessage())) {
                                // Entries are separated by CRLF.
                                description += volleyError.getMessage() + "\r\n";
                            }
                            if (volleyError.getCause() != null) {
                                description += volleyError.getCause().toString() + "\r\n";
                            }
                        }
                        else if (objectError instanceof BaseError) {
                            String translatedError = translateException(error.getError());
                            if (!TextUtils.isEmpty(translatedError)) {
                                title += translatedError;
                            }
                        }
                    }
                    else {
                        String translatedError = translateException(error.getError());
                        if (!TextUtils.isEmpty(translatedError)) {
                            title += translatedError;
                        }
                    }
                    if (args.containsKey("arg_url")) {
                        // A URL in the params replaces the description built so far rather than
                        // adding to it.
                        description = args.get("arg_url").toString() + "\r\n";
                    }
                }
                else {
                    //no underlying error params, so use the reason and the page url
                    String translatedError = translateException(error.getError());
                    if (!TextUtils.isEmpty(translatedError)) {
                        title += translatedError;
                    }
                    // Without params, the description is the current page's URL when one is
                    // loaded.
                    if (mContent != null && mContent.getPage() != null) {
                        description += mContent.getPage().getUrl();
                    }
                }

                // Falls back to the generic error string when no translation produced text.
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.error);
                }

                if (mErrorCardVH.getCardTitleView() != null) {
                    mErrorCardVH.getCardTitleView().setText(title);
                }
                // The description, which holds raw messages and URLs, is shown only in debug
                // builds.
                if (debugMode) {
                    mErrorCardVH.getCardDescriptionView().setText(description);
                }

                Drawable iconDrawable = getErrorIcon(error.getError());
                if (iconDrawable == null) {
                    // Subclasses can pick an icon per error via getErrorIcon; null falls back to
                    // the offline icon.
                    iconDrawable = getContext().getDrawable(com.sollario.reader_sdk.R.drawable.ic_error_offline);
                }
                mErrorCardVH.getIcon().setImageDrawable(iconDrawable);

                // Set last, so a failure while filling the card leaves it hidden and a later error
                // can still show it.
                mErrorContainer.setVisibility(View.VISIBLE);
            }
        }
        catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
    }

    public void showProgressBar() {
        // The default is delayed, so brief loads avoid flashing the spinner.
        showProgressBar(true);
    }

    /**
     * Makes the progress bar visible; posted by showProgressBar
     */
    protected Runnable mProgressVisibleRunner = new Runnable() {
        @Override
        public void run() {
            try {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
            catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
        }
    };

    public void showProgressBar(boolean delay) {
        try {
            if (mUIHandler != null) {
                if (delay) {
                    // The spinner appears only if it has not been cancelled within 1500 ms.
                    mUIHandler.postDelayed(mProgressVisibleRunner, 1500);
                }
                else {
                    mUIHandler.post(mProgressVisibleRunner);
                }
            }
        }
        catch (Throwable t) { onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t), false); }
    }

    public void updateOrientation() {
        try {
            Configuration configuration = getResources().getConfiguration();
            int orientation = configuration.orientation;
        }
        catch (Throwable t) { onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t), false); }
    }

    @Override
    public boolean update(PageGroup replacementContent) {
        // The superclass decides whether the replacement was accepted. Only then is the page
        // reloaded, and the same flag is returned.
        boolean updated = super.update(replacementContent);
        if (updated) {
            try {
                updateOrientation();
                loadContent();
            }
            catch (Throwable t) { ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t)); }
        }
        return updated;
    }
}
