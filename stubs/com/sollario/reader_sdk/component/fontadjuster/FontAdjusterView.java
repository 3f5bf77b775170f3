// Stand-in for com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.fontadjuster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;

/**
 * The text-size control: a seek bar (fontadjuster_seekBar in getLayout()) whose changes go to
 * progressWasChanged; UPDATE_SETTING actions go to updateSetting so the bar follows the setting.
 */
public abstract class FontAdjusterView extends FrameLayout {
    public Context mContext;
    public SeekBar mSeekBar;
    /** Set while the bar is moved by code, so the change is not sent back as a setting. */
    public boolean mDisableCall;
    public IActionListener mActionListener;

    public FontAdjusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        initView();
    }

    public abstract int getLayout();

    protected void initView() {
        mSeekBar = findViewById(R.id.fontadjuster_seekBar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    progressWasChanged(bar, progress, fromUser);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {}

                @Override
                public void onStopTrackingTouch(SeekBar bar) {}
            });
        }
        mActionListener = action -> {
            if (action != null && action.getName() == Action.ActionName.UPDATE_SETTING) updateSetting(action);
            return false;
        };
        if (ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getActionManager().addObserver(mActionListener);
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(mActionListener);
        }
        updateProgress();
    }

    protected abstract void progressWasChanged(SeekBar bar, int progress, boolean fromUser);

    /** Colours the control from the reader's styling. */
    public void updateColouring() {
        if (ReaderManagerInstance.getInstance() != null) {
            ReaderManagerInstance.getInstance().getStylingManager().applyBackgroundColor(this, "reader_primary");
        }
    }

    /** Moves the bar to the current setting. */
    protected abstract void updateProgress();

    /** A setting changed: the bar is brought up to date. */
    protected void updateSetting(Action action) {
        updateProgress();
    }

    public void onDestroy() {
        if (ReaderManagerInstance.getInstance() != null) ReaderManagerInstance.getInstance().getActionManager().removeObserver(mActionListener);
        setVisibility(GONE);
    }

    /** Shows the adjuster again and has it follow setting changes (after onDestroy). */
    public void showView() {
        setVisibility(VISIBLE);
        if (ReaderManagerInstance.getInstance() != null && mActionListener != null) {
            ReaderManagerInstance.getInstance().getActionManager().addObserver(mActionListener);
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(mActionListener);
        }
        updateProgress();
    }
}
