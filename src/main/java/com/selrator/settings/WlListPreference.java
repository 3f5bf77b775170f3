/*
 * Builds a list preference whose title, summary, entries and dialog texts are drawn with
 * style-based text appearances. The constructor reads two appearance style ids from the
 * PreferenceAppearance styleable of PreferenceStyle. Each bind wraps the shown texts in a
 * WpTextAppearanceSpan through the static applyTextAppearance, which the other preference classes
 * here also call.
 */
package com.selrator.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.text.WpTextAppearanceSpan;

public class WlListPreference extends ListPreference {
    /**
     * Style resource ids, one for the title and one for every other text; both stay 0 unless the
     * constructor gets the styled attributes.
     */
    public int titleAppearance;
    public int summaryAppearance;

    public WlListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attrArray = context.obtainStyledAttributes(R.style.PreferenceStyle,
                com.selrator.maincontroller.R.styleable.PreferenceAppearance);
        if (attrArray != null) {
            // getResourceId falls back to PreferenceStyle itself when the attribute at this index
            // is not set.
            titleAppearance = attrArray.getResourceId(31, R.style.PreferenceStyle);
            summaryAppearance = attrArray.getResourceId(32, R.style.PreferenceStyle);
            attrArray.recycle();
        }
    }

    /**
     * Copies the source into a new builder and spans its whole length, so the caller's text is not
     * changed and each call returns a new object.
     */
    public static SpannableStringBuilder applyTextAppearance(final Context context, final CharSequence source, final int textAppearance) {
        final SpannableStringBuilder result = new SpannableStringBuilder(source);
        result.setSpan(new WpTextAppearanceSpan(context, textAppearance), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * The title uses titleAppearance; the summary, each entry, the dialog title and message and
     * both button labels use summaryAppearance. Each text is replaced only when it is present.
     */
    @Override
    public final void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        final Context context = getContext();
        if (null != title) {
            final CharSequence text = title.getText();
            if (null != text) {
                title.setText(applyTextAppearance(context, text, titleAppearance));
            }
        }
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        final int summaryAppearance = this.summaryAppearance;
        if (null != summary) {
            final CharSequence text = summary.getText();
            if (null != text) {
                summary.setText(applyTextAppearance(context, text, summaryAppearance));
            }
        }
        CharSequence[] charSequences = getEntries();
        if (null != charSequences) {
            // Entries are rewritten inside the array getEntries returned and then set back. For
            // entries Small and Large, the list ends up holding two builders, each spanned from 0
            // to 5.
            for (int i = 0; i < charSequences.length; i++) {
                charSequences[i] = applyTextAppearance(context, charSequences[i], summaryAppearance);
            }
            setEntries(charSequences);
        }
        if (null != getDialogTitle()) {
            setDialogTitle(applyTextAppearance(context, getDialogTitle(), summaryAppearance));
        }
        if (null != getDialogMessage()) {
            setDialogMessage(applyTextAppearance(context, getDialogMessage(), summaryAppearance));
        }
        if (null != getPositiveButtonText()) {
            setPositiveButtonText(applyTextAppearance(context, getPositiveButtonText(), summaryAppearance));
        }
        if (null != getNegativeButtonText()) {
            setNegativeButtonText(applyTextAppearance(context, getNegativeButtonText(), summaryAppearance));
        }
    }
}
