/*
 * Builds a preference category, from layout attributes or from a Setting config object, whose
 * title is drawn with a style-based text appearance and follows that style's textAllCaps flag.
 * Both constructors read one appearance style id. The Setting constructor copies the key, default
 * value, flags, title and summary the same way WlPreference does.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.config.Setting;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlPreferenceCategory extends PreferenceCategory {
	public int titleAppearance;

	public WlPreferenceCategory(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final TypedArray attrArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
				com.selrator.maincontroller.R.styleable.PreferenceAppearance);
		if (attrArray != null) {
			// Reads index 30, not the 31 and 32 the other preference classes read; PreferenceStyle
			// itself is the fallback when the attribute is not set.
			titleAppearance = attrArray.getResourceId(30, R.style.PreferenceStyle);
			attrArray.recycle();
		}
	}

	public WlPreferenceCategory(final FragmentActivity context, final Setting preference) {
		super(context, null);
		final TypedArray attrArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
				com.selrator.maincontroller.R.styleable.PreferenceAppearance);
		if (attrArray != null) {
			titleAppearance = attrArray.getResourceId(30, R.style.PreferenceStyle);
			attrArray.recycle();
		}

		setKey(preference.getKey());
		setDefaultValue(preference.getDefaultValue());
		if (null != preference.getEnabled()) {
			setEnabled(preference.getEnabled());
		}
		if (null != preference.getSelectable()) {
			setSelectable(preference.getSelectable());
		}
		if (null != preference.getPersistent()) {
			setPersistent(preference.getPersistent());
		}
		// Titles and summaries starting with @string are resolved by resource name in the app's
		// package; other values are used as written.
		if (null != preference.getTitle()) {
			final String title = preference.getTitle();
			setTitle(title.startsWith("@string") ? context.getString(context.getResources().getIdentifier(title, "string", context.getPackageName())) : title);
		}
		if (null != preference.getSummary()) {
			final String summary = preference.getSummary();
			setSummary(summary.startsWith("@string") ? context.getString(context.getResources().getIdentifier(summary, "string", context.getPackageName())) : summary);
		}
		setIconSpaceReserved(null != preference.isIconSpaceReserved() ? preference.isIconSpaceReserved() : false);
	}

	/**
	 * textAllCaps is read from the titleAppearance style through the title view's context, but the
	 * span is built with the preference's context.
	 */
	@Override
	public final void onBindViewHolder(final PreferenceViewHolder holder) {
		final int titleAppearance = this.titleAppearance;
		super.onBindViewHolder(holder);

		final TextView title = (TextView) holder.findViewById(android.R.id.title);
		if (null != title) {
			final CharSequence text = title.getText();
			if (null != text) {
				final Context context = title.getContext();

				final boolean textAllCaps;
				TypedArray appearance = null;
				// The array is recycled even when getBoolean throws; if obtainStyledAttributes
				// throws, appearance stays null and nothing is recycled.
				try {
					appearance = context.obtainStyledAttributes(titleAppearance, new int []{android.R.attr.textAllCaps});
					textAllCaps = appearance.getBoolean(0, false);
				} finally {
					if (null != appearance) {
						appearance.recycle();
					}
				}
				// toString drops any spans the title had, and toUpperCase uses the default locale.
				// A title General with the flag set becomes GENERAL, and one span then covers all
				// seven characters.
				final CharSequence output = textAllCaps ? text.toString().toUpperCase() : text;

				final SpannableStringBuilder builder = new SpannableStringBuilder(output);
				builder.setSpan(new WpTextAppearanceSpan(getContext(), titleAppearance), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				title.setText(builder);
			}
		}
	}
}
