// Stand-in for com.sollario.reader_sdk.activity.popups.PopupContainerActivity of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.activity.popups;

import com.sollario.reader_sdk.activity.reader.ReaderContainerActivity;

/** The reader activity for popup (article) editions. */
public class PopupContainerActivity extends ReaderContainerActivity {
    public static final String TAG = "PS_PopupContainerActivity";
}
