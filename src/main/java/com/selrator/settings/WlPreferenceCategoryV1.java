/*
 * Draws the title of a framework android.preference category with a style-based text appearance,
 * upper-casing it when that style sets textAllCaps, in the same steps as the bind in
 * WlPreferenceCategory.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlPreferenceCategoryV1 extends PreferenceCategory {
    public int titleAppearance;

    /**
     * Only the two-argument constructor reads the appearance style; through this constructor and
     * the one-argument one, titleAppearance stays 0.
     */
    public WlPreferenceCategoryV1(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WlPreferenceCategoryV1(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attrArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
                com.selrator.maincontroller.R.styleable.PreferenceAppearance);
        if (attrArray != null) {
            // PreferenceStyle itself is the fallback when the attribute at index 30 is not set.
            titleAppearance = attrArray.getResourceId(30, R.style.PreferenceStyle);
            attrArray.recycle();
        }
    }

    public WlPreferenceCategoryV1(final Context context) {
        super(context);
    }

	@Override
	public final void onBindView(final View view) {
		final int titleAppearance = this.titleAppearance;
		super.onBindView(view);

		final TextView title = (TextView) view.findViewById(android.R.id.title);
		if (null != title) {
			final CharSequence text = title.getText();
			if (null != text) {
				final Context context = title.getContext();

				final boolean textAllCaps;
				TypedArray appearance = null;
				// The try/finally recycles the array even if getBoolean throws.
				try {
					appearance = context.obtainStyledAttributes(titleAppearance, new int []{android.R.attr.textAllCaps});
					textAllCaps = appearance.getBoolean(0, false);
				} finally {
					if (null != appearance) {
						appearance.recycle();
					}
				}
				// The upper-cased copy is plain text, so any spans the title had are lost. The
				// appearance span is then laid over the whole text.
				final CharSequence output = textAllCaps ? text.toString().toUpperCase() : text;

				final SpannableStringBuilder builder = new SpannableStringBuilder(output);
				builder.setSpan(new WpTextAppearanceSpan(view.getContext(), titleAppearance), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				title.setText(builder);
			}
		}
	}
}
