/*
 * Keeps one loading Dialog, built lazily without a title and not cancelable, that
 * showLoadingDialog shows when hidden and hideLoadingDialog dismisses when showing.
 */
package com.main.paywall.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import com.spreedinc.providers.talrotia.ladailynews.R;

public class LoadingDialogUtil {

    private Dialog loadingDialog;

    public LoadingDialogUtil() {

    }

    public void showLoadingDialog(Activity activity) {
        if (loadingDialog == null) {
            // The dialog is bound to the activity from the first call; later calls reuse it
            // whatever activity they pass.
            loadingDialog = new Dialog(activity);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps cannot dismiss it; only hideLoadingDialog does.
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            ProgressBar progressBar = loadingDialog.findViewById(R.id.progress_bar);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
