// Stand-in for com.sollario.reader_sdk.fragment.automation.Fragment_Setting_ForceDeleteEditions of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.fragment.automation;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.automation.PSAutoCleanerAfterDays;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.fragment.BaseFragment;

/**
 * The "delete downloaded editions after" setting: a choice of days (ps_forceDelete_days) and a
 * delete button that turns forced cleanup on with that interval and runs it.
 */
public class Fragment_Setting_ForceDeleteEditions extends BaseFragment {
    public RadioGroup mChoices;

    @Override
    public int getLayout() {
        return R.layout.ps_setting_force_delete;
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);
        mChoices = rootView.findViewById(R.id.ps_forceDelete_choices);
        int[] days = getResources().getIntArray(R.array.ps_forceDelete_days);
        int current = ReaderManagerInstance.getInstance().getAutoCleaner().getForceClearInterval();
        for (int d : days) {
            RadioButton button = new RadioButton(requireContext());
            button.setId(View.generateViewId());
            button.setTag(d);
            button.setText(getResources().getQuantityString(R.plurals.ps_days, d, d));
            mChoices.addView(button);
            if (d == current) button.setChecked(true);
        }
        rootView.findViewById(R.id.ps_forceDelete_delete).setOnClickListener(v -> onDeleteClicked(this, v));
    }

    /** Delete: the chosen interval becomes the forced one, and editions older than it are deleted. */
    public static void onDeleteClicked(Fragment_Setting_ForceDeleteEditions fragment, View view) {
        View checked = fragment.mChoices != null ? fragment.mChoices.findViewById(fragment.mChoices.getCheckedRadioButtonId()) : null;
        if (checked == null || !(checked.getTag() instanceof Integer)) return;
        PSAutoCleanerAfterDays cleaner = ReaderManagerInstance.getInstance().getAutoCleaner();
        cleaner.setForceClearInterval((Integer) checked.getTag());
        cleaner.setForceCleanup(true);
        PSThreadManager.getInstance().submit(cleaner::runCleanup);
    }
}
