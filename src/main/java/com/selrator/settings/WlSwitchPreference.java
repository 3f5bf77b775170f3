/*
 * Builds a switch preference, from layout attributes or from a Setting config object, whose title
 * and summary are drawn with style-based text appearances. Both constructors read the same two
 * appearance style ids. The Setting constructor then copies the key, default value, flags, title
 * and summary as WlPreference does. Each bind re-spans the texts and sets a SwitchCompat found
 * under switch_compat in the row to the stored checked state.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.config.Setting;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlSwitchPreference extends SwitchPreferenceCompat {
    public int titleAppearance;
    public int summaryAppearance;

    public WlSwitchPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attrArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
                com.selrator.maincontroller.R.styleable.PreferenceAppearance);
        if (attrArray != null) {
            titleAppearance = attrArray.getResourceId(31, R.style.PreferenceStyle);
            summaryAppearance = attrArray.getResourceId(32, R.style.PreferenceStyle);
            attrArray.recycle();
        }
    }

	/**
	 * Unlike the other Setting constructors here, this one takes any Context rather than a
	 * FragmentActivity.
	 */
	public WlSwitchPreference(final Context context, final Setting preference) {
        super(context, null);
        final TypedArray attrArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
                com.selrator.maincontroller.R.styleable.PreferenceAppearance);
        if (attrArray != null) {
            titleAppearance = attrArray.getResourceId(31, R.style.PreferenceStyle);
            summaryAppearance = attrArray.getResourceId(32, R.style.PreferenceStyle);
            attrArray.recycle();
        }

        setKey(preference.getKey());
        setDefaultValue(preference.getDefaultValue());
        // Flags the Setting leaves null keep the preference's own values; a null
        // isIconSpaceReserved becomes false.
        if (null != preference.getEnabled()) {
            setEnabled(preference.getEnabled());
        }
        if (null != preference.getSelectable()) {
            setSelectable(preference.getSelectable());
        }
        if (null != preference.getPersistent()) {
            setPersistent(preference.getPersistent());
        }
        // A value starting with @string is looked up by name as a string resource of the app's
        // package. getIdentifier gives 0 for an unknown name, and getString then throws.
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
	 * Unlike WlPreference, texts that already carry spans are wrapped again rather than kept as
	 * they are.
	 */
	@Override
	public final void onBindViewHolder(final PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		final TextView title = (TextView) holder.findViewById(android.R.id.title);
		final Context context = getContext();
		if (null != title) {
            final CharSequence text = title.getText();
			if (null != text) {
                // The builder copies the text and any spans it carries, so the new span covering
                // its full length is added alongside them.
                final SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(new WpTextAppearanceSpan(context, titleAppearance), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(builder);
            }
        }

        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (null != summary) {
            final CharSequence text = summary.getText();
            if (null != text) {
                final SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(new WpTextAppearanceSpan(context, summaryAppearance), 0, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                summary.setText(builder);
			}
		}
        // The instanceof check skips a missing view or one of another type; when the view is a
        // SwitchCompat, it shows isChecked() after every bind.
        final View view = holder.findViewById(R.id.switch_compat);
		if (view instanceof SwitchCompat) {
            ((SwitchCompat) view).setChecked(isChecked());
		}
    }
}
