/*
 * Registered on a toggle group, this listener turns the checked button's label into a section
 * selection on the fragment.
 */
package com.selrator;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Segment taps of the Your News tab: the newly checked segment's section is shown, found by the
 * button's text as on resume.
 */
class SegmentCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final SegmentControlFragment fragment;
    public final BaseMainActivity mainActivity;

    public SegmentCheckedListener(SegmentControlFragment fragment, BaseMainActivity mainActivity) {
        this.fragment = fragment;
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The group also reports the button that is being unchecked. Only the checked one acts, so
        // each switch selects a section once.
        if (isChecked) {
            // The id is looked up in the whole activity, so the button must be in the activity's
            // view hierarchy.
            MaterialButton button = mainActivity.findViewById(checkedId);
            fragment.selectSection(button.getText().toString());
        }
    }
}
