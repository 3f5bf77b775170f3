// Stand-in for com.sollario.reader_sdk.activity.reader.ReaderContainerActivity of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.activity.reader;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.BaseToolbarActivity;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.reader.PSReader;

/**
 * The activity ReaderManager.loadReader opens: it shows the reader fragment named by the
 * "arg_fragment_class" extra (else PSReader) for the edition in the extras, in the layout id named
 * by "arg_layout_id" (else reader_fragment_target). mInitialContentOptions holds the options of
 * the extras, mCurrentEdition the edition opened (the reader manager's current edition when its guid
 * is the extras' one), mReaderFragment the reader shown. Content delivered to its content-load
 * callback (an edition fetched for it) becomes the current edition and is shown in the reader.
 */
public class ReaderContainerActivity extends BaseToolbarActivity {
    public static final String TAG = "PS_ReaderContainerActivity";

    public int mReaderTarget = R.id.reader_fragment_target;
    public ContentOptions mInitialContentOptions = new ContentOptions();
    public ReaderEdition mCurrentEdition;
    public PSReader mReaderFragment;
    /** The edition, page number and article the extras ask for ("arg_edition_id", "arg_pagenum", "arg_article_guid"). */
    public String mRequestedEditionGuid;
    public int mRequestedPnum = -1;
    public String mRequestedArticleGuid;
    /** The font size adjuster, when the reader shows one. */
    public FontAdjusterView mFontAdjuster;
    /** Shows and hides the read-aloud view, when the reader has one. */
    public TTSViewProvider mTTSViewProvider;

    /** The read-aloud view of the reader. */
    public interface TTSViewProvider {
        boolean isTTSVisible();

        void hideTTS();
    }

    /** Sets the reader container's layout params. */
    public static void applyLayoutParams(ReaderContainerActivity activity, ViewGroup.LayoutParams params) {
        View target = activity.findViewById(activity.mReaderTarget);
        if (target != null) target.setLayoutParams(params);
    }

    /** A tap on a toolbar item: as in BaseToolbarActivity. */
    public static void onSelectTopic(ReaderContainerActivity activity, View view) {
        BaseToolbarActivity.onSelectTopic(activity, view);
    }

    @Override
    public int getLayout() {
        return R.layout.ps_activity_reader;
    }

    {
        mContentLoadCallback = new LoadingCallback() {
            @Override
            public void deliverContent(IContent content) {
                if (content instanceof ReaderEdition) mCurrentEdition = (ReaderEdition) content;
                showReader();
            }

            @Override
            public void exception(ContentException e) {
                onContentException(e);
            }
        };
    }

    @Override
    public void setupArguments() {
        super.setupArguments();
        Bundle extras = getIntent().getExtras();
        int target = extras != null ? extras.getInt(ContentOptions.ARG_LAYOUT_ID, 0) : 0;
        if (target != 0 && findViewById(target) != null) mReaderTarget = target;
        mInitialContentOptions = ContentOptions.fromBundle(extras);
        if (extras != null) {
            mRequestedEditionGuid = extras.getString(ContentOptions.ARG_EDITION_ID);
            mRequestedPnum = extras.getInt(ContentOptions.ARG_PAGE_NUM, -1);
            mRequestedArticleGuid = extras.getString("arg_article_guid");
        }
        ReaderManager manager = ReaderManagerInstance.getInstance();
        ReaderEdition current = manager != null ? manager.getCurrentEdition() : null;
        if (current != null && current.getEditionGuid() != null && current.getEditionGuid().equals(mInitialContentOptions.uniqueId)) {
            mCurrentEdition = current;
        }
    }

    /** A failure in the reader screen: reported, and the reader is told the edition could not be opened. */
    public void onContentException(ContentException exception) {
        ReaderManager.reportError(exception);
        if (!isFinishing()) new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.error_load_reader).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void loadContent() {
        showReader();
    }

    /** Shows the reader fragment of the extras, unless one is shown already. */
    private void showReader() {
        Fragment existing = getSupportFragmentManager().findFragmentById(mReaderTarget);
        if (existing != null) {
            mReaderFragment = existing instanceof PSReader ? (PSReader) existing : null;
            return;
        }
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        try {
            String className = extras.getString(ContentOptions.ARG_FRAGMENT_CLASS, PSReader.class.getName());
            Fragment reader = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
            reader.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(mReaderTarget, reader).commit();
            mReaderFragment = reader instanceof PSReader ? (PSReader) reader : null;
        } catch (RuntimeException e) {
            onContentException(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        ReaderManager manager = ReaderManagerInstance.getInstance();
        if (manager != null) {
            com.sollario.reader_sdk.component.action.Action action =
                    new com.sollario.reader_sdk.component.action.Action(com.sollario.reader_sdk.component.action.Action.ActionName.READER_BACK_BUTTON_PRESSED, TAG);
            manager.getActionManager().notify(action);
        }
        super.onBackPressed();
    }
}
