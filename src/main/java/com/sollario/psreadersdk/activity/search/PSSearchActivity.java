/*
 * Shows search results in a RecyclerView, with a tab bar that decides whether a search is limited
 * to one edition. A query can arrive in three ways: an ACTION_SEARCH intent, a DO_SEARCH action
 * from the SDK action manager, or a tab change that re-runs the header's current query. Each of
 * these ends in doSearch, which shows the progress bar and asks the content manager for results
 * through contentListener. That listener either reports an error or hands the list to postResults,
 * which posts it to mUiHandler so the adapter and load callback are updated there. doSearch relies
 * on contentListener from setupComponents and on mTabLayout, and showing results needs the adapter
 * from setupViews; most methods catch every Throwable and report it as a ContentException tagged
 * "PS_PSSearchActivity".
 */
package com.sollario.psreadersdk.activity.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sollario.psreadersdk.adapter.search.PSSearchAdapter;
import com.sollario.psreadersdk.widget.ItemOffsetDecoration;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.TabbedToolbarActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.listener.ContentActivityCallback;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.SearchResult;
import com.sollario.reader_sdk.util.PSUtils;
import com.pdftron.pdf.tools.R;

import java.util.HashMap;
import java.util.List;

/**
 * Class for displaying search results in a list.
 */
public class PSSearchActivity extends TabbedToolbarActivity implements IActionListener {

    /**
     * Index of the tab that means "search within this edition"; doSearch compares the selected tab
     * position with it to build the boolean scope flag.
     */
    public static final int DEFAULT_INDEX = 0;

    public RecyclerView recyclerView;
    public PSSearchAdapter adapter;
    /**
     * Created in setupComponents and passed to every getSearchResults call; it stays null until
     * then.
     */
    public IContentManager.IContentListListener contentListener;
    /**
     * Taken from the "arg_edition_id" extra when present, otherwise set to a fixed fallback
     * string; it is sent with every search request.
     */
    public String editionId;


    /**
     * Method called when the Content Manager has loaded our content
     */
    @Override
    public final void onContentLoaded() {
        // Hides the progress bar that doSearch shows before each request.
        hideProgressBar();
    }

    /**
     * Method called to load our content - signals the content load callback that loading has not completed yet
     */
    @Override
    public final void loadContent() {
        try {
            if (mContentLoadCallback != null) {
                // Passing false tells the callback loading has not finished; applySearchResults
                // later passes true once results are shown.
                mContentLoadCallback.loaded(false);
            }

        } catch (Throwable t) {
            // Errors are reported here instead of being rethrown, so a failure never stops the
            // activity; the same pattern repeats in the methods below.
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Called when our navigation bar has been loaded
     */
    @Override
    public final void onNavBarLoaded(boolean success) {

    }

    /**
     * Method for hooking into Activities onCreate to pickup a possible search intent
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Handling the launch intent here means a search that started this activity runs on first
        // creation, not only on later intents.
        handleIntent(intent);
    }

    /**
     * Method for hooking into Activities onNewIntent to pickup a possible search intent
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // setIntent is needed so later getIntent calls, such as the one in setupArguments, see
            // this newest intent rather than the one that launched the activity.
            setIntent(intent);
            handleIntent(intent);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    public final void handleIntent(Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                // Calling equalsIgnoreCase on the constant makes a null action simply not match.
                if (Intent.ACTION_SEARCH.equalsIgnoreCase(action)) {
                    String query = intent.getStringExtra(SearchManager.QUERY);
                    // Null or empty queries are ignored, so no progress bar is shown and no
                    // request is made.
                    if (!TextUtils.isEmpty(query)) {
                        doSearch(query);
                    }
                }
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Method to post results back to our UI thread for displaying
     *
     * @param results -Our search results to display
     */
    public final void postResults(final List<SearchResult> results) {
        try {
            // With no handler, nothing is posted, so the adapter and the load callback are not
            // updated for this result set.
            if (mUiHandler != null) {
                // Posting makes the adapter change and toast run on mUiHandler's thread, whatever
                // thread the content manager used to deliver the results.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The static method receives the activity explicitly, because it reads
                        // that activity's adapter and callback fields.
                        PSSearchActivity.applySearchResults(PSSearchActivity.this, results);
                    }
                });
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Method for processing all search results
     *
     * @param activity -The activity displaying the results
     * @param results -Our search results to display
     */
    public static void applySearchResults(PSSearchActivity activity, List<SearchResult> results) {
        try {
            if (results != null) {
                // The adapter receives the list exactly as delivered; a null result reaches it as
                // null through the else branch.
                activity.adapter.setItems(results);
            } else {
                activity.adapter.setItems(null);
            }

            // The whole list is refreshed at once, because the new list may share nothing with the
            // previous one.
            activity.adapter.notifyDataSetChanged();

            if (activity.mContentLoadCallback != null) {
                // Marks loading as complete for the callback that loadContent earlier told was
                // still loading.
                activity.mContentLoadCallback.loaded(true);
            }

            // Null and empty lists both produce the "no results" toast; a list with one or more
            // items shows none.
            if (results == null || results.isEmpty()) {
                PSUtils.displayToast(activity, activity.getString(R.string.search_results_none));
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    public final void doSearch(final String query) {
        try {
            // Shown before the request; it is hidden again by onContentLoaded or by the error
            // branch in contentListener.
            showProgressBar();

            // The third argument is true only when tab 0 is selected. For example, with tab 1
            // selected it is false, so switching tabs changes the scope of the next search.
            ReaderManagerInstance.getInstance().getContentManager().getSearchResults(query, editionId, mTabLayout.getSelectedTabPosition() == DEFAULT_INDEX, contentListener);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final void updateTheme() {
        super.updateTheme();
        try {
            // A textColor of 0 is treated as unset, so the adapter keeps its current colour. A
            // null adapter, before setupViews has run, is skipped.
            if (getConfigSettings() != null && adapter != null && getConfigSettings().textColor != 0) {
                adapter.setTextColour(getConfigSettings().textColor);
                adapter.notifyDataSetChanged();
            }

        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final void doPostOnResume(boolean wasPaused) {
        super.doPostOnResume(wasPaused);
        try {
            // The observer is enabled on every resume and disabled in onPause, so actions reach
            // this activity only between those two calls.
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final IConfigNavigationBar getConfigHeaderNavBar() {
        // The header, footer and settings are all read from the search section of the reader
        // configuration.
        return getConfig().getSearch().getHeader();
    }

    @Override
    public final IConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getSearch().getFooter();
    }

    @Override
    public final PSConfigGenericViewSettings getConfigSettings() {
        return getConfig().getSearch().getSettings();
    }

    /**
     * Method for reading the arguments passed to our Activity
     */
    @Override
    public final void setupArguments() {
        super.setupArguments();

        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Null and empty ids count as absent and fall through to the fallback below.
                    String ePubId = bundle.getString("arg_edition_id", null);
                    if (!TextUtils.isEmpty(ePubId)) {
                        editionId = ePubId;
                        // Returning here skips the fallback, so the tab selection is left as it is
                        // whenever a real edition id was passed.
                        return;
                    }
                }
            }

            // Without an edition id, tab 1 is selected, so searches run with the scope flag false
            // rather than limited to an edition.
            editionId = "&amp;pbid=YOUR_PUBLICATION_ID";
            TabLayout.Tab tab = mTabLayout.getTabAt(1);
            if (tab != null) {
                tab.select();
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Method for creating object references in our Activity
     */
    @Override
    public final void setupComponents() {
        super.setupComponents();
        try {
            // Registered once here and removed in onDestroy; onPause and doPostOnResume only
            // toggle it between disabled and enabled.
            ReaderManagerInstance.getInstance().getActionManager().addObserver(this);

            //Setup search results listener
            contentListener = new IContentManager.IContentListListener() {

                @Override
                public void contentLoaded(List<SearchResult> results, Throwable throwable) {
                    // A failed search is reported and the progress bar hidden. Only a successful
                    // search reaches postResults, so only it can show the "no results" toast.
                    if (throwable != null) {
                        ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
                        exception.setInternalException(throwable);
                        ReaderManager.reportError(exception);
                        // The results path is not taken on failure, so the progress bar must be
                        // hidden here or it would stay visible.
                        hideProgressBar();
                        return;
                    }
                    // The results list, which may be null or empty, goes through postResults so it
                    // is applied on mUiHandler.
                    postResults(results);
                }

                @Override
                public Handler getHandler() {
                    // Exposes the activity's UI handler to the content manager through the
                    // listener interface.
                    return mUiHandler;
                }
            };
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Method for linking up our view objects to the Activity
     */
    @Override
    public final void setupViews() {
        super.setupViews();
        try {
            // The list view comes from the app's own layout resources, matching getLayout.
            recyclerView = (RecyclerView) findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.recyclerView);
            // Item changes are not expected to change the RecyclerView's own size, which lets
            // layout passes skip re-measuring it.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            //Create our listener for detecting single taps
            View.OnClickListener itemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearchResult(v);
                }
            };

            IImageManager imageManager = ReaderManagerInstance.getInstance().getImageManager();
            IEndpointManager endpointManager = ReaderManagerInstance.getInstance().getEndpointManager();
            // The adapter's publicationId is the search_height dimension in pixels written as a
            // decimal string; for example, 120 px gives "120".
            String publicationId = Integer.toString(getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.search_height));
            String pageNumString = getString(com.spreedinc.providers.talrotia.ladailynews.R.string.search_page);
            adapter = new PSSearchAdapter(itemListener);
            adapter.imageManager = imageManager;
            adapter.endpointManager = endpointManager;
            adapter.publicationId = publicationId;
            adapter.pageLabel = pageNumString;
            adapter.imageOptions = new ImageOptions();
            // Shown while a result's image is loading or missing.
            adapter.imageOptions.placeholderResource = com.sollario.reader_sdk.R.drawable.cover_placeholder;

            // Adds vertical spacing of double_offset pixels plus a divider between rows.
            recyclerView.addItemDecoration(new ItemOffsetDecoration(0,
                    getResources().getDimensionPixelSize(com.sollario.reader_sdk.R.dimen.double_offset), false));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            // The same colour rule as in updateTheme, applied here before the adapter is attached.
            if (getConfigSettings() != null && getConfigSettings().textColor != 0) {
                adapter.setTextColour(getConfigSettings().textColor);
            }

            recyclerView.setAdapter(adapter);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Called when our content has been updated
     */
    @Override
    public final void onContentUpdated() {
    }

    @Override
    public final void onDestroy() {
        try {
            // The observer is removed before super.onDestroy so no action is delivered to an
            // activity that is being torn down.
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        try {
            // Disabled before super.onPause, which stops actions reaching a paused activity until
            // doPostOnResume enables it again.
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(this);
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
        super.onPause();
    }

    @Override
    public final int getLayout() {
        return com.spreedinc.providers.talrotia.ladailynews.R.layout.demo_search_activity;
    }

    @Override
    public final void onFirstLoad() {
        try {
            // When no edition id is set, tab 0's view gets a TabTouchListener, the fallback id is
            // used and tab 1 is selected. Otherwise tab 0 is selected, limiting searches to the
            // edition.
            if (editionId == null) {
                TabLayout.Tab tab = mTabLayout.getTabAt(0);
                tab.view.setOnTouchListener(new TabTouchListener(this));
                editionId = "&amp;pbid=YOUR_PUBLICATION_ID";
                tab = mTabLayout.getTabAt(1);
                tab.select();
            } else {
                TabLayout.Tab tab = mTabLayout.getTabAt(0);
                tab.select();
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        try {
            // The query to re-run is read from the header's search title view; an empty title
            // means no search.
            TextView textView = mHeaderNavBar.getSearchTitle();
            if (textView != null && !TextUtils.isEmpty(textView.getText())) {
                // Double quotes are removed before searching; for example, a title of "tax"
                // becomes tax, which is then run again under the newly selected tab's scope.
                doSearch(textView.getText().toString().replace("\"", ""));
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    public final void openSearchResult(View view) {
        try {
            // Only views whose tag is a SearchResult are handled; any other tag makes the tap do
            // nothing.
            Object object = view.getTag();
            if (object instanceof SearchResult) {
                SearchResult searchResult = (SearchResult) object;

                // The reader is opened only when this activity was launched from the reader or
                // single-reader mode is on; otherwise a tap has no effect.
                if (mWasLoadedFromReader || ReaderManagerInstance.getInstance().getUseSingleReaderInstance()) {

                    ContentOptions options = new ContentOptions();
                    // The result's page number is passed so the reader opens at the page where the
                    // match was found.
                    options.pageNum = searchResult.getPageNum();

                    ReaderManagerInstance.getInstance().loadReader(this, searchResult.getId(), options, new ContentActivityCallback() {
                        @Override
                        public void error(Throwable throwable) {
                            // A reader that fails to load shows a toast instead of reporting a
                            // ContentException.
                            PSUtils.displayToast(PSSearchActivity.this, getString(R.string.error_load_reader));
                        }
                    });
                }
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final boolean handleAction(Action action) {
        try {
            // A null action skips the switch and returns false below.
            if (action != null) {
                Action.ActionName actionName = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();

                switch (actionName) {
                    case CLOSE_VIEW: {
                        // Closing runs the normal back navigation, which finishes or pops this
                        // screen like the back button.
                        onBackPressed();

                        Log.d("PS_" + PSSearchActivity.class.getSimpleName(), "Action: " + actionName);
                        return true;
                    }
                    case DO_SEARCH: {
                        // DO_SEARCH is reported as handled even when the QUERY parameter is
                        // missing or not a String, in which case no search runs.
                        if (params != null) {
                            Object object = params.get(Action.ActionParam.QUERY);
                            if (object instanceof String) {
                                String query = (String) object;
                                doSearch(query);
                            }
                        }

                        Log.d("PS_" + PSSearchActivity.class.getSimpleName(), "Action: " + actionName);
                        return true;
                    }
                    case NOT_SUPPORTED: {
                        //Do custom processing on action or call handleNotSupported(..) to route via default logic
                        ReaderManagerInstance.getInstance().getActionManager().handleNotSupported(PSSearchActivity.this, action);
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, "PS_" + PSSearchActivity.class.getSimpleName());
            exception.setInternalException(t);
            ReaderManager.reportError(exception);
        }

        // Reached for a null action, for action names not listed in the switch, and after any
        // caught exception; false tells the action manager the action was not handled here.
        return false;

    }
}
