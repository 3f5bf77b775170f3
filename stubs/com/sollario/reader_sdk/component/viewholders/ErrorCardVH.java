// Stand-in for com.sollario.reader_sdk.component.viewholders.ErrorCardVH of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.viewholders;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.reader_sdk.R;

/**
 * The error card of a page: a title, a description, an icon, and dismiss and refresh buttons. It is
 * inflated into its container by setupErrorCard().
 */
public class ErrorCardVH {
    public final ViewGroup mParent;
    public final View.OnClickListener mDismissListener;
    public final View.OnClickListener mRefreshListener;
    public View mRootView;
    public TextView mTextView;
    public TextView mDescriptionView;
    public ImageView mIcon;

    public ErrorCardVH(ViewGroup parent, View.OnClickListener dismissListener, View.OnClickListener refreshListener) {
        mParent = parent;
        mDismissListener = dismissListener;
        mRefreshListener = refreshListener;
    }

    public int getErrorCardLayout() {
        return R.layout.ps_error_card;
    }

    /** Inflates the card into its container and wires its buttons. */
    public void setupErrorCard() {
        if (mParent == null) return;
        mParent.removeAllViews();
        mRootView = LayoutInflater.from(mParent.getContext()).inflate(getErrorCardLayout(), mParent, false);
        mParent.addView(mRootView);
        mTextView = mRootView.findViewById(R.id.ps_errorCard_title);
        mDescriptionView = mRootView.findViewById(R.id.ps_errorCard_description);
        mIcon = mRootView.findViewById(R.id.ps_errorCard_icon);
        View dismiss = mRootView.findViewById(R.id.ps_errorCard_dismiss);
        if (dismiss != null) dismiss.setOnClickListener(mDismissListener);
        View refresh = mRootView.findViewById(R.id.ps_errorCard_refresh);
        if (refresh != null) refresh.setOnClickListener(mRefreshListener);
    }

    public TextView getCardTitleView() { return mTextView; }
    public TextView getCardDescriptionView() { return mDescriptionView; }
    public ImageView getIcon() { return mIcon; }

    /** Builds the card again for the new configuration, keeping its texts and icon. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mRootView == null) return;
        CharSequence title = mTextView != null ? mTextView.getText() : null;
        CharSequence description = mDescriptionView != null ? mDescriptionView.getText() : null;
        android.graphics.drawable.Drawable icon = mIcon != null ? mIcon.getDrawable() : null;
        setupErrorCard();
        if (mTextView != null) mTextView.setText(title);
        if (mDescriptionView != null) mDescriptionView.setText(description);
        if (mIcon != null) mIcon.setImageDrawable(icon);
    }
}
