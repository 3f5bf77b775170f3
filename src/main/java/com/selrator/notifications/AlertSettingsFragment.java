/*
 * A dialog fragment offering enable and disable alert options, which may only be attached to an
 * AlertsActivity. It reads a screen type and a container id from its arguments and passes itself
 * to the click listeners of both options.
 */
package com.selrator.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.utils.Utils;
import com.evrerel.flagship.features.notification.AlertsActivity;

public class AlertSettingsFragment extends DialogFragment {

    public int screenType;
    public int fragmentContainer;

    @Override
    public final void onAttach(Context context) {
        // Throws before super.onAttach, so attaching to any other context fails outright.
        if (!(context instanceof AlertsActivity)) {
            throw new IllegalArgumentException("activity of type ${AlertsActivity::class.java.name} is expected");
        }

        super.onAttach(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_alert_settings, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments both fields keep 0. With arguments, a missing key also reads as 0.
            screenType = bundle.getInt("param_screenType", 0);
            fragmentContainer = bundle.getInt("param_fragmentContainer");
        }

        View enableTextView = fragmentView.findViewById(R.id.enableAlerts);
        enableTextView.setOnClickListener(new EnableAlertsClickListener(this));
        View disableTextView = fragmentView.findViewById(R.id.disableAlerts);
        disableTextView.setOnClickListener(new DisableAlertsClickListener(this));

        Utils utils = new Utils();
        utils.setBackgroundColor(fragmentView, requireContext().getColor(R.color.article_block_quote_rule_line_color));

        return fragmentView;
    }
}
