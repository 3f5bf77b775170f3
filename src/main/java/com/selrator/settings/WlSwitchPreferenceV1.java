/*
 * Draws the title and summary of a framework android.preference switch preference with style-based
 * text appearances. After each bind, it sets a SwitchCompat under switch_compat to the stored
 * checked state.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.SwitchPreference;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlSwitchPreferenceV1 extends SwitchPreference {
    public int titleAppearance;
    public int summaryAppearance;

    /**
     * Only the two-argument constructor reads the appearance styles; through this constructor and
     * the one-argument one, both fields stay 0.
     */
    public WlSwitchPreferenceV1(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WlSwitchPreferenceV1(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attrArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
                com.selrator.maincontroller.R.styleable.PreferenceAppearance);
        if (attrArray != null) {
            // Each id falls back to PreferenceStyle itself when the attribute at its index is not
            // set.
            titleAppearance = attrArray.getResourceId(31, R.style.PreferenceStyle);
            summaryAppearance = attrArray.getResourceId(32, R.style.PreferenceStyle);
            attrArray.recycle();
        }
    }

    public WlSwitchPreferenceV1(final Context context) {
        super(context);
    }

	/**
	 * Every non-null title and summary is copied and spanned whole, even when it already carries
	 * spans, unlike WlPreferenceV1, which keeps a SpannedString.
	 */
	@Override
	public final void onBindView(final View view) {
		super.onBindView(view);

		final TextView title = (TextView) view.findViewById(android.R.id.title);
		if (null != title) {
            final CharSequence text = title.getText();
			if (null != text) {
				final Context context = view.getContext();
                final SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(new WpTextAppearanceSpan(context, titleAppearance), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(builder);
            }
        }

        final TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (null != summary) {
            final CharSequence text = summary.getText();
            if (null != text) {
				final Context context = view.getContext();
                final SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(new WpTextAppearanceSpan(context, summaryAppearance), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                summary.setText(builder);
			}
		}
        // A missing view or one that is not a SwitchCompat is skipped; otherwise the switch is set
        // to isChecked() after every bind.
        final View self = view.findViewById(R.id.switch_compat);
		if (self instanceof SwitchCompat) {
            ((SwitchCompat) self).setChecked(isChecked());
		}
    }
}
