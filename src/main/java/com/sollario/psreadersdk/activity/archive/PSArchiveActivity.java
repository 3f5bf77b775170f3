/*
 * Shows a grid of reader editions for one publication and opens a chosen edition in the reader. On
 * each resume it re-enables itself as an action observer and loads the publication for the stored
 * or configured unique id, passing a date tag built from a shared calendar. updateEditions merges
 * a fetched list into the current one, then posts setupAdapter to the UI handler; setupAdapter
 * builds the adapter once and sizes the grid from the archive config or a resource default.
 * Toolbar actions arrive through handleAction, which can close the screen or show a month-and-year
 * date picker dialog. Most methods catch any Throwable and report it as a ContentException instead
 * of letting it propagate.
 */
package com.sollario.psreadersdk.activity.archive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.psreadersdk.adapter.archive.PSArchiveAdapter;
import com.sollario.psreadersdk.widget.ItemOffsetDecoration;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.CustomToolbarActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.util.PSUtils;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements IActionListener so the action manager can deliver toolbar and navigation actions to
 * handleAction while this activity is a registered and enabled observer.
 */
public class PSArchiveActivity extends CustomToolbarActivity implements IActionListener {

    /**
     * Insert position used when new editions are added in updateEditions.
     */
    public static final int defaultIndex = 0;
    private static final String TAG = "PS_PSArchiveActivity";

    /**
     * List shown by the grid. It is null until updateEditions first runs and assigns the fetched
     * list directly. After that, while both lists are non-null, it is merged in place.
     */
    public List<ReaderEdition> editions;
    public PSArchiveAdapter adapter;
    /**
     * Publication identifier. loadDefaultEdition fills it from the config manager when it is
     * empty, and loadPublication overwrites it on every call.
     */
    public String uniqueId;

    public RecyclerView recyclerView;

    public int selectedIndex = -1;
    public int lastIndex = -1;
    public int pageIndex = -1;
    /**
     * Built on the first showDatePicker call and kept, so later calls show the same dialog and the
     * same picker state.
     */
    public AlertDialog dialog;
    public DatePicker datePicker;

    // Date Tag
    public String selectedDate;

    // Currently selected date
    public final Calendar calendar = Calendar.getInstance();

    @Override
    public final int getLayout() {
        return R.layout.demo_archive_activity;
    }

    @Override
    public final boolean handleAction(Action action) {
        // Returns true only when the action was consumed here. A Throwable during dispatch forces
        // false and is reported, so the caller treats the action as unhandled.
        boolean handled = false;

        if (action != null) {
            try {
                Action.ActionName name = action.getName();
                HashMap<Action.ActionParam, Object> params = action.getParams();

                switch (name) {
                    case CLOSE_VIEW:
                        onBackPressed();
                        handled = true;
                        Log.d(TAG, "Action: " + name);
                        break;
                    case NOT_SUPPORTED:
                        handled = true;
                        ReaderManagerInstance.getInstance().getActionManager().handleNotSupported(this, action);
                        break;
                    case OPEN_CUSTOM_VIEW:
                        // OPEN_CUSTOM_VIEW is claimed only when the CUSTOM_VIEW param is the
                        // string "datePicker", compared ignoring case. Any other custom view
                        // leaves handled false.
                        if (params != null && params.size() > 0) {
                            Object custom = params.get(Action.ActionParam.CUSTOM_VIEW);
                            if (custom instanceof String) {
                                if ("datePicker".equalsIgnoreCase((String) custom)) {
                                    handled = true;
                                    // The toolbar view supplies the context the dialog is built
                                    // with.
                                    showDatePicker(mToolbar);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                handled = false;
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            }
        }
        return handled;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Column recalculation is posted to the recycler view's queue, so it runs after this
            // callback returns rather than during it.
            recyclerView.post(() -> {
                try {
                    updateLayoutColumns();
                } catch (Throwable e) {
                    ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    exception.setInternalException(e);
                    ReaderManager.reportError(exception);
                }
            });
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final void setupToolbar(boolean remove) {
        super.setupToolbar(remove);
        try {
            // Header and footer bars both come from the archive section of the config; the two
            // flags are passed unchanged to the base class.
            setupHeaderNavBar(getConfigHeaderNavBar(), false, true);
            setupFooterNavBar(getConfigFooterNavBar(), false, true);
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final PSConfigGenericViewSettings getConfigSettings() {
        return getConfig().getArchive().getSettings();
    }

    @Override
    public final IConfigNavigationBar getConfigHeaderNavBar() {
        return getConfig().getArchive().getHeader();
    }

    @Override
    public final IConfigNavigationBar getConfigFooterNavBar() {
        return getConfig().getArchive().getFooter();
    }

    /**
     * Left empty, so this screen wires no navigation bar toggle.
     */
    @Override
    public final void setupNavBarToggle(IConfigNavigationBar config) {
    }

    @Override
    public final void setupViews() {
        super.setupViews();
        try {
            recyclerView = findViewById(R.id.recyclerView);
            // Fixed size lets RecyclerView skip measuring itself again when the adapter contents
            // change.
            recyclerView.setHasFixedSize(true);

            // Offsets
            ItemOffsetDecoration decoration = new ItemOffsetDecoration(getResources().getDimensionPixelSize(com.sollario.reader_sdk.R.dimen.double_offset), getResources().getDimensionPixelSize(com.sollario.reader_sdk.R.dimen.quad_offset), false);
            // Item spacing comes from two dimension resources of the reader SDK.
            recyclerView.addItemDecoration(decoration);
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    public final void updateLayoutColumns() {
        // Does nothing until the adapter exists. The column count is read from
        // config.archive.settings.columns. A null anywhere along that chain, or a value of zero or
        // less, falls back to the archive_horizontal_count integer resource. For example, columns
        // = 0 uses the resource value, while columns = 3 gives three columns. Only
        // Resources.NotFoundException is caught here; other exceptions reach the caller.
        try {
            if (adapter != null) {
                int mColumnNumber = 0;
                PSConfig config = getConfig();
                if (config != null) {
                    PSConfigGenericView archive = config.archive;
                    if (archive != null) {
                        PSConfigGenericViewSettings settings = archive.settings;
                        if (settings != null) {
                            mColumnNumber = settings.columns;
                        }
                    }
                }

                if (mColumnNumber <= 0) {
                    mColumnNumber = getResources().getInteger(R.integer.archive_horizontal_count);
                }

                // Grid
                GridLayoutManager layoutManager = new GridLayoutManager(this, mColumnNumber);
                // Each call installs a new GridLayoutManager, replacing the previous one.
                recyclerView.setLayoutManager(layoutManager);

                // Rebinds all items so they lay out against the new column count.
                adapter.notifyDataSetChanged();
            }
        } catch (Resources.NotFoundException e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Content is requested by loadPublication and delivered through updateEditions instead.
     */
    @Override
    public final void loadContent() {
        // Do nothing
    }

    public final void setupAdapter() {
        try {
            // Every item click goes to openEdition with the clicked view.
            View.OnClickListener listener = this::openEdition;

            final List<ReaderEdition> editionsLocal = editions;
            // The adapter is created only once. Later calls reuse it and only recompute the
            // columns.
            if (adapter == null) {
                adapter = new PSArchiveAdapter(editionsLocal, listener);
                recyclerView.setAdapter(adapter);
            }
            adapter = (PSArchiveAdapter) adapter;
            updateLayoutColumns();

            // Call loader callback
            if (mContentLoadCallback != null) {
                // Notifies the base class's load callback, if one was set, passing handled =
                // false.
                mContentLoadCallback.loaded(false);
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    public final void loadDefaultEdition() {
        try {
            // Both branches call loadPublication. The empty check only decides whether uniqueId is
            // first filled from the config manager, so an id set earlier is reused on resume.
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = ReaderManagerInstance.getInstance().getConfigManager().getUniqueId();
                loadPublication(uniqueId);
            } else {
                loadPublication(uniqueId);
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    public final void loadPublication(final String uniqueId) {
        try {
            // Stored first, so the next loadDefaultEdition on resume requests the same
            // publication.
            this.uniqueId = uniqueId;

            // The progress bar is hidden by either loaded or exception in the callback below;
            // updated only logs.
            showProgressBar();

            //
            // Init callback we want to handle.
            //
            LoadingCallback callback = new LoadingCallback() {
                @Override
                public void loaded(boolean handled) {
                    Log.d(TAG, "Callback: Publication loaded.");
                    Log.d(TAG, " Is Activity Finishing: " + isFinishing());
                    hideProgressBar();
                }

                @Override
                public void exception(ContentException e) {
                    Log.d(TAG, "Callback: Failed to load publication" + (e != null ? ": " + e : ""));
                    ReaderManager.reportError(e);
                    hideProgressBar();
                }

                @Override
                public void updated(boolean handled) {
                    Log.d(TAG, "Callback: Publication updated.");
                }
            };
            // When no date tag exists yet, one is derived from the calendar, so the request always
            // carries a date string.
            if (TextUtils.isEmpty(selectedDate))
                resetDateToToday();

            //
            // Get publication start at current date.
            //
            ContentOptions options = new ContentOptions();
            options.uniqueId = uniqueId;
            // Requests the publication with downloaded set to TRUE and the dd/MM/yy date tag as
            // the date.
            options.downloaded = Boolean.TRUE;
            options.date = selectedDate;
            // The outcome is reported through the callback defined above.
            ReaderManagerInstance.getInstance().getContentManager().getPublication(options, callback);
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Opens the edition at the position tagged on the clicked view.
     *
     * @param v The view tied to the click listener that triggered the action
     */
    public final void openEdition(View v) {
        try {
            // The grid position is read from the view's tag_metaPosition tag, and a non-Integer
            // tag is ignored. An out-of-range position throws from editions.get and is reported by
            // the catch below.
            Object tag = v.getTag(com.sollario.reader_sdk.R.id.tag_metaPosition);
            if (tag instanceof Integer) {
                int position = (int) tag;
                final ReaderEdition edition = editions.get(position);
                // The reader is loaded only when this activity was opened from the reader or the
                // SDK uses a single reader instance. Otherwise the click does nothing.
                if (mWasLoadedFromReader || ReaderManagerInstance.getInstance().getUseSingleReaderInstance()) {
                    showProgressBar();
                    ContentOptions options = new ContentOptions();
                    // Tells the reader which layout id to load into.
                    options.layoutId = com.sollario.reader_sdk.R.id.reader_fragment_target;
                    ReaderManagerInstance.getInstance().loadReader(this, edition, options, new LoadingCallback() {
                        @Override
                        public void loaded(boolean handled) {
                            //Reader loaded
                            Log.d(TAG, "Callback: Publication loaded.");
                            Log.d(TAG, " Is Activity Finishing: " + isFinishing());
                            hideProgressBar();
                        }

                        @Override
                        public void exception(ContentException e) {
                            Log.d(TAG, "Callback: Failed to load publication" + (e != null ? ": " + e : ""));
                            hideProgressBar();
                            ReaderManager.reportError(e);
                        }

                        @Override
                        public void updated(boolean handled) {
                            Log.d(TAG, "Callback: Publication updated.");
                        }
                    });
                }
            }
        } catch (Throwable e) {
            // Reporting is wrapped in its own try, so a failure while building or reporting the
            // first error is reported again instead of leaving the click handler at that point.
            try {
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e);
                ReaderManager.reportError(exception);
            } catch (Throwable e2) {
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(e2);
                ReaderManager.reportError(exception);
            }
        }
    }

    @Override
    public final void onContentLoaded() {
        try {
            // Hide progress bar if being shown
            hideProgressBar();
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final void onContentUpdated() {
        // Do nothing
    }

    @Override
    public final void onNavBarLoaded(boolean fromOffline) {
        // Do nothing
    }

    @Override
    public final void onFirstLoad() {
        // Do nothing
    }

    @Override
    public final void doPostOnResume(boolean refreshedView) {
        // Runs on every resume, so the edition list is requested again each time the activity
        // comes back to the foreground, and the observer disabled in onPause is enabled again.
        super.doPostOnResume(refreshedView);
        try {
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(this);
            loadDefaultEdition();
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final void setupComponents() {
        super.setupComponents();
        try {
            //
            // Set observer to handle actions.
            //
            ReaderManagerInstance.getInstance().getActionManager().addObserver(this);
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public final void onPause() {
        try {
            // Disabled before super.onPause, so actions stop reaching handleAction while the
            // activity is paused.
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(this);
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        try {
            // Removed before super.onDestroy so the action manager drops this activity.
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(this);
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
        super.onDestroy();
    }

    public final void updateEditions(List<ReaderEdition> fetchedEditions) {
        // When both lists exist, local editions missing from the fetched list are dropped, fetched
        // editions already present are discarded, and the rest are added. The list is then sorted
        // in descending natural order. fetchedEditions is modified in place: after the first loop
        // it holds only new editions. Example: editions [A,B,C] and fetched [B,C,D]. A is marked
        // removable, and B and C are removed from fetched, leaving [D]. Removing A gives [B,C],
        // adding D gives [D,B,C], and that list is then sorted and reversed.
        try {
            //
            // Compare editions.
            //
            if (editions != null && fetchedEditions != null) {
                //
                // Editions already loaded, compare with fetched, add total editions.
                //

                // Temporary list to add old editions no longer available
                List<ReaderEdition> removable = new ArrayList<>();

                // Local map for check
                ArrayMap<Integer, ReaderEdition> fetchedMap = new ArrayMap<>();

                // Local check for changed data
                boolean changedEditions = false;

                //
                // Copy all fetched editions to check with.
                //
                for (int i = 0, len = fetchedEditions.size(); i < len; i++) {
                    ReaderEdition edition = fetchedEditions.get(i);
                    // Index-keyed copy taken before fetchedEditions is shrunk below, so lookups
                    // still see every fetched edition.
                    fetchedMap.put(i, edition);
                }

                //
                // Local pointer.
                //
                ReaderEdition localEdition;

                //
                // Loop all loaded editions.
                //
                for (int i = 0, len = editions.size(); i < len; i++) {
                    //
                    // Get current edition.
                    //
                    localEdition = editions.get(i);

                    // Matching uses containsValue and remove, both based on ReaderEdition.equals.
                    // If a fetched edition appears twice, only one copy is removed, so the other
                    // is still added.
                    if (fetchedMap.containsValue(localEdition)) {
                        //
                        // Remove match.
                        //
                        fetchedEditions.remove(localEdition);
                    } else {
                        //
                        // Local edition is old vs new fetched, remove later.
                        //
                        removable.add(localEdition);
                    }
                }

                //
                // Remove old editions.
                //
                for (ReaderEdition edition : removable) {
                    // Removing stale editions is a change, so the list is sorted again.
                    editions.remove(edition);
                    changedEditions = true;
                }

                //
                // Add all new editions, at beginning.
                //
                for (ReaderEdition edition : fetchedEditions) {
                    // Each new edition goes to the front; its final place is set by the sort
                    // below.
                    editions.add(defaultIndex, edition);
                    changedEditions = true;
                }

                //
                // Sort list if changed.
                //
                if (changedEditions) {
                    // Sorting ascending and then reversing gives descending natural order, but
                    // only when something was removed or added.
                    Collections.sort(editions);
                    Collections.reverse(editions);
                }
            } else {
                //
                // First set of editions, assign fetched editions.
                //
                editions = fetchedEditions;
            }

            //
            // Update adapter if list has data.
            //
            if (editions != null && editions.size() > 0) {
                //
                // Ensure UI thread.
                //
                mUiHandler.post(this::setupAdapter);
            } else {
                // Reached when the merged list is empty or null, for example on a first call with
                // a null or empty fetched list. The spinner is hidden because setupAdapter will
                // not run.
                hideProgressBar();
                PSUtils.displayToast(this, "No editions", Toast.LENGTH_LONG);
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    public final void showDatePicker(View target) {
        // The picker is initialised from this shared calendar only when the dialog is first built;
        // later calls show the existing dialog.
        Calendar cal = calendar;
        try {
            if (dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(target.getContext());

                if (datePicker == null) {
                    LayoutInflater inflater = (LayoutInflater) target.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    datePicker = (DatePicker) inflater.inflate(R.layout.dialog_datepicker, null);
                }
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new TabTouchListener(this, 0));
                // A maximum of the current time stops dates after today from being selected.
                datePicker.setMaxDate(System.currentTimeMillis());

                // Hide the day column of the system date picker
                int id = Resources.getSystem().getIdentifier("day", "id", "android");
                View mDay = datePicker.findViewById(id);
                if (mDay != null) {
                    mDay.setVisibility(View.GONE);
                }

                builder.setView(datePicker);
                // Button labels come from library string resources; the listeners are constructed
                // with the index values shown.
                builder.setNegativeButton(getString(com.pdftron.pdf.tools.R.string.cancel), new ActionRunnable(0));
                builder.setNeutralButton(getString(com.pdftron.pdf.tools.R.string.clear), new DialogButtonListener(this, 0));
                builder.setPositiveButton(getString(com.pdftron.pdf.tools.R.string.ok), new DialogButtonListener(this, 1));

                dialog = builder.create();
            }
            // Shown on every call, on both the first-build and the reuse path.
            dialog.show();
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }

    public final void resetDateToToday() {
        try {
            // Formats the shared calendar's current value, not the system clock, as a two-digit
            // day, month and year joined by slashes, with an English locale.
            String date = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(calendar.getTime());
            // The comparison ignores case. selectedDate is assigned only when the new string
            // differs, so an equal value leaves it unchanged.
            if (!date.equalsIgnoreCase(selectedDate)) {
                selectedDate = date;
            }
        } catch (Throwable e) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(e);
            ReaderManager.reportError(exception);
        }
    }
}
