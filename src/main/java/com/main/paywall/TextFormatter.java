package com.main.paywall;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

/**
 * Builds a styled text from parts: {@code new TextFormatter().parts(a, b).format(styleA, styleB)}
 * joins the parts, each with the style at the same position (colour, bold, relative size,
 * underline, and a tap callback).
 */
public class TextFormatter {

    private CharSequence[] parts = new CharSequence[0];

    /** Called when a part with a callback is tapped (the text view needs a LinkMovementMethod). */
    public interface ClickableSpanCallback {
        void onClick(View view);
    }

    /** How one part looks: a colour (0 keeps the text's), bold, a relative size (0 keeps it), underline. */
    public static class TextStyle {
        final int color;
        final boolean bold;
        final float relativeSize;
        final boolean underline;
        final ClickableSpanCallback callback;

        public TextStyle(int color, boolean bold, float relativeSize) {
            this(color, bold, relativeSize, false, null);
        }

        public TextStyle(int color, boolean bold, float relativeSize, boolean underline) {
            this(color, bold, relativeSize, underline, null);
        }

        public TextStyle(int color, boolean bold, float relativeSize, boolean underline, ClickableSpanCallback callback) {
            this.color = color;
            this.bold = bold;
            this.relativeSize = relativeSize;
            this.underline = underline;
            this.callback = callback;
        }
    }

    public TextFormatter parts(CharSequence... parts) {
        this.parts = parts != null ? parts : new CharSequence[0];
        return this;
    }

    /** Joins the parts; a part without a style at its position is left plain. */
    public CharSequence format(TextStyle... styles) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            CharSequence part = parts[i] != null ? parts[i] : "";
            int start = builder.length();
            builder.append(part);
            int end = builder.length();
            TextStyle style = styles != null && i < styles.length ? styles[i] : null;
            if (style == null || start == end) {
                continue;
            }
            if (style.callback != null) {
                final TextStyle s = style;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        s.callback.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        if (s.color != 0) {
                            ds.setColor(s.color);
                        }
                        ds.setUnderlineText(s.underline);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style.color != 0) {
                builder.setSpan(new ForegroundColorSpan(style.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style.bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style.relativeSize > 0) {
                builder.setSpan(new RelativeSizeSpan(style.relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (style.underline) {
                builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
