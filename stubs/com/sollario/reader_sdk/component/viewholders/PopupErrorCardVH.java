// Stand-in for com.sollario.reader_sdk.component.viewholders.PopupErrorCardVH of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.sollario.reader_sdk.R;

/** The error card of a popup (article) page. */
public class PopupErrorCardVH extends ErrorCardVH {
    public PopupErrorCardVH(ViewGroup parent, View.OnClickListener dismissListener, View.OnClickListener refreshListener) {
        super(parent, dismissListener, refreshListener);
    }

    @Override
    public int getErrorCardLayout() {
        return R.layout.ps_error_card_popup;
    }
}
