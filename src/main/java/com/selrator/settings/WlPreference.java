/*
 * Builds a plain preference, either from layout attributes or from a Setting config object, and
 * draws its title and summary with style-based text appearances. Both constructors read the same
 * two appearance style ids. The Setting constructor then copies the key, default value, flags,
 * title and summary into the preference. Binding wraps the texts using
 * WlListPreference.applyTextAppearance.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.config.Setting;

public class WlPreference extends Preference {
    public int titleAppearance;
    public int summaryAppearance;

    public WlPreference(final Context context, final AttributeSet attrs) {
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
     * Only flags the Setting gives as non-null override the preference's own values; a null
     * isIconSpaceReserved becomes false.
     */
    public WlPreference(final FragmentActivity context, final Setting preference) {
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
        if (null != preference.getEnabled()) {
            setEnabled(preference.getEnabled());
        }
        if (null != preference.getSelectable()) {
            setSelectable(preference.getSelectable());
        }
        if (null != preference.getPersistent()) {
            setPersistent(preference.getPersistent());
        }
        // A title starting with @string is looked up by name as a string resource of the app's
        // package. getIdentifier gives 0 when no name matches, and getString then throws. Any
        // other title is shown as written.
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
     * Text that is already a SpannedString is set back unchanged, so its spans are kept. Any other
     * text is copied and spanned whole with the matching appearance.
     */
    @Override
    public final void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        CharSequence text;

        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        final Context context = getContext();
        if (null != title && null != (text = title.getText())) {
            title.setText(text instanceof SpannedString ? (Spanned) text : WlListPreference.applyTextAppearance(context, text, titleAppearance));
        }

        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (null != summary && null != (text = summary.getText())) {
            summary.setText(text instanceof SpannedString ? (Spanned) text : WlListPreference.applyTextAppearance(context, text, summaryAppearance));
        }
    }
}
