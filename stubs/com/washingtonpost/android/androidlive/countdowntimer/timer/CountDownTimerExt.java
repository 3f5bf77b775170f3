// Stand-in for the maker's live-update library
// (com.washingtonpost.android.androidlive.countdowntimer.timer.CountDownTimerExt).
package com.washingtonpost.android.androidlive.countdowntimer.timer;

import android.os.CountDownTimer;

import com.washingtonpost.android.androidlive.countdowntimer.view.CountDownTimerTextView;
import com.washingtonpost.android.androidlive.util.LogUtil;

/** Count-down that shows the time left in its {@link #timerView} on each tick. */
public class CountDownTimerExt extends CountDownTimer {

    public CountDownTimerTextView timerView;

    public CountDownTimerExt(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (timerView != null) {
            timerView.running = true;
            timerView.showRemaining(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        LogUtil.d("CountDownTimerExt", "finished");
        if (timerView != null) {
            timerView.running = false;
            timerView.showRemaining(0);
        }
    }
}
