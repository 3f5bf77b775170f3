// Stand-in for com.sollario.reader_sdk.activity.BaseToolbarActivity of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.activity;

import android.view.View;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;

/** A reader activity with a plain toolbar whose items send the actions tagged on them. */
public abstract class BaseToolbarActivity extends CustomToolbarActivity {

    /** A tap on a toolbar item: sends the item's tagged action, or goes back when it has none. */
    public static void onSelectTopic(BaseToolbarActivity activity, View view) {
        Object tag = view != null ? view.getTag(R.id.tag_itemAction) : null;
        if (tag instanceof Action) {
            Action action = new Action((Action) tag);
            action.setOrigin(activity.getClass().getSimpleName());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        } else {
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
