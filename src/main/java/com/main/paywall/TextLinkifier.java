/*
 * Builds one styled text from several string resources joined by single spaces, tinting the chosen
 * pieces with the link color. Call parts first to set the resource ids, then linkify with the
 * indexes to tint. parts returns the object itself so the two calls can be chained.
 */
package com.main.paywall;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.spreedinc.providers.talrotia.ladailynews.R;

public class TextLinkifier {
    private final int linkColor;
    private final Context context;
    private int[] parts;

    public TextLinkifier(Context context) {
        this.context = context;
        linkColor = context.getColor(R.color.link);
    }

    /**
     * Linear scan; a null or empty index list tints nothing.
     */
    private boolean shouldLinkify(int index, int... linkify) {
        if (linkify == null) return false;
        for (int n: linkify) {
            if (n == index) return true;
        }
        return false;
    }

    public CharSequence linkify(int...linkify) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i=0;i<parts.length;i++) {
            String text = context.getString(parts[i]);
            if (shouldLinkify(i, linkify)) {
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(linkColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
            } else {
                spannableStringBuilder.append(text);
            }
            // No space follows the last piece: parts(a, b, c) with linkify(1) gives the three
            // strings separated by two spaces, with only the second colored.
            if (i!=parts.length-1) {
                spannableStringBuilder.append(' ');
            }
        }
        return spannableStringBuilder;
    }

    public TextLinkifier parts(int...parts) {
        this.parts = parts;
        return this;
    }
}
