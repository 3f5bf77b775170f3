// Stand-in for com.sollario.reader_sdk.widget.DownloadEditionDialog of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.preferences.ReaderPreferences;
import com.sollario.reader_sdk.component.styling.IStylingManager;

/**
 * An in-screen prompt to download the edition being read. "Yes" asks for the download
 * (DOWNLOAD_EDITION_STARTED), "No" stores that the prompt should not show again (the
 * getUserPrefShowPrompt() preference). It slides in and out with the given animations.
 */
public class DownloadEditionDialog extends FrameLayout {
    public View mDialogBox;
    public TextView tvTitle;
    public TextView tvYes;
    public TextView tvNo;
    public IStylingManager mStylingManager;
    /** The edition the prompt is about, when the reader set it. */
    public String editionGuid;
    private boolean hidden = true;

    public DownloadEditionDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        initView();
    }

    public int getLayout() {
        return R.layout.ps_download_dialog;
    }

    protected void initView() {
        mStylingManager = ReaderManagerInstance.getInstance().getStylingManager();
        mDialogBox = findViewById(R.id.ps_downloadDialog_box);
        tvTitle = findViewById(R.id.ps_downloadDialog_title);
        tvYes = findViewById(R.id.ps_downloadDialog_yes);
        tvNo = findViewById(R.id.ps_downloadDialog_no);
        if (tvTitle != null) tvTitle.setTypeface(Typeface.DEFAULT, getTitleTypefaceStyle());
        if (tvYes != null) tvYes.setOnClickListener(v -> clickedYes());
        if (tvNo != null) tvNo.setOnClickListener(v -> clickedNo());
        setVisibility(GONE);
    }

    public View getAnimationTarget() { return this; }
    public int getShowAnimation() { return android.R.anim.fade_in; }
    public int getHideAnimation() { return android.R.anim.fade_out; }
    protected int getTitleTypefaceStyle() { return Typeface.NORMAL; }
    /** The user preference that says whether to prompt. */
    protected String getUserPrefShowPrompt() { return "showDownloadPrompt"; }
    /** Whether to download without asking. */
    protected boolean shouldAutoDownload() { return false; }

    /** Shows the prompt unless the user turned it off; with auto-download it downloads at once. */
    public void showView() {
        if (shouldAutoDownload()) {
            clickedYes();
            return;
        }
        if (!ReaderPreferences.getUserPrefs().getBoolean(getUserPrefShowPrompt(), true)) return;
        hidden = false;
        setVisibility(VISIBLE);
        getAnimationTarget().startAnimation(AnimationUtils.loadAnimation(getContext(), getShowAnimation()));
    }

    public void hideView() {
        hidden = true;
        getAnimationTarget().startAnimation(AnimationUtils.loadAnimation(getContext(), getHideAnimation()));
        setVisibility(GONE);
    }

    public boolean isHidden() { return hidden; }

    public void clickedYes() {
        Action action = new Action(Action.ActionName.DOWNLOAD_EDITION_STARTED, getClass().getSimpleName());
        ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action);
        ReaderManagerInstance.getInstance().getActionManager().notify(action);
        hideView();
    }

    public void clickedNo() {
        ReaderPreferences.getUserPrefs().edit().putBoolean(getUserPrefShowPrompt(), false).apply();
        hideView();
    }
}
