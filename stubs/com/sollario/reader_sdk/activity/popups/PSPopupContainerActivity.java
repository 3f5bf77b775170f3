// Stand-in for com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.activity.popups;

/** The newsstand's reader activity for popup editions. */
public class PSPopupContainerActivity extends PopupContainerActivity {
}
