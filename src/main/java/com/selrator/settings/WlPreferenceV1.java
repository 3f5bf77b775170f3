/*
 * Draws the title and summary of a framework android.preference preference with style-based text
 * appearances, reusing WlListPreference.applyTextAppearance for the wrapping.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;

public class WlPreferenceV1 extends Preference {
    public int titleAppearance;
    public int summaryAppearance;

    /**
     * Only the two-argument constructor reads the appearance styles; through this constructor and
     * the one-argument one, both fields stay 0.
     */
    public WlPreferenceV1(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WlPreferenceV1(final Context context, final AttributeSet attrs) {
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

    public WlPreferenceV1(final Context context) {
        super(context);
    }

	/**
	 * A SpannedString is set back as it is, keeping its spans. Any other non-null text is copied
	 * and spanned whole, with titleAppearance for titles and summaryAppearance for summaries.
	 */
	@Override
	public final void onBindView(final View view) {
		super.onBindView(view);
		CharSequence text;

		final TextView title = (TextView) view.findViewById(android.R.id.title);
		if (null != title && null != (text = title.getText())) {
			final Context context = view.getContext();
			title.setText(text instanceof SpannedString ? (Spanned) text : WlListPreference.applyTextAppearance(context, text, titleAppearance));
		}

		final TextView summary = (TextView) view.findViewById(android.R.id.summary);
		if (null != summary && null != (text = summary.getText())) {
			final Context context = view.getContext();
			summary.setText(text instanceof SpannedString ? (Spanned) text : WlListPreference.applyTextAppearance(context, text, summaryAppearance));
		}
	}
}
