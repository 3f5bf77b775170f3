// Stand-in for the maker's live-update library
// (com.washingtonpost.android.androidlive.countdowntimer.view.CountDownTimerTextView).
package com.washingtonpost.android.androidlive.countdowntimer.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Text view that shows a count-down as "prefix m:ss" while active; once it reaches zero it shows
 * the label alone.
 */
public class CountDownTimerTextView extends AppCompatTextView {

    public CountDownTimer countDownTimer;
    public String labelText = "";
    public String prefixText = "";
    public boolean isActive;
    public boolean running;

    public CountDownTimerTextView(Context context) {
        super(context);
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the time left, rounded up to whole seconds. */
    public void showRemaining(long millisUntilFinished) {
        if (!isActive) {
            return;
        }
        long seconds = (millisUntilFinished + 999) / 1000;
        if (seconds <= 0) {
            setText(labelText);
        } else {
            setText(prefixText + String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }
    }
}
