/*
 * Splits one text across two child TextViews during measurement. The first child is measured at
 * the narrowed width. The lines that fit beside the object stay in it, and the text after the last
 * kept line moves to the second child, which is measured at full width. The full text is kept in
 * content, so each measure starts again from it. setFlowParams and setOffset change the flow and
 * request a new layout. onLayout uses the measured sizes and shifts the first child only when the
 * object is on the left.
 */
package com.evrerel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text that flows around a floating object (e.g. a story's image). The first text view takes the
 * lines beside the object, narrowed by the indent, as many as fit in the available height (and at
 * most the line limit); the second text view takes the rest of the text at full width below.
 * Side -1 puts the object on the left (the first lines start after the indent), any other side on
 * the right.
 */
public class FlowableTextView extends ViewGroup {
    /**
     * Holds the text beside the object, or all of the text when nothing flows.
     */
    public final TextView firstTextView;
    public final TextView secondTextView;
    public float spacingAdd = 0.0f;
    public float spacingMult = 1.0f;

    /**
     * The full text as last set, with its spans; the children hold pieces of it.
     */
    private CharSequence content = "";
    private int indent;
    private int availableHeight;
    private int lineLimit;
    /**
     * -1 puts the object on the left; 0, the default, or any other value puts it on the right.
     */
    private int side;

    public FlowableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        firstTextView = new TextView(context);
        secondTextView = new TextView(context);
        secondTextView.setVisibility(GONE);
        addView(firstTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(secondTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The text view that holds the start of the text. */
    public TextView getTextView() {
        return firstTextView;
    }

    /**
     * Sets the text; endDrawable, when given, replaces the text's last character (callers end the
     * text with a space for it), and firstLineDrawable is drawn before the first line.
     */
    public void setContent(CharSequence text, Drawable endDrawable, FirstTextLineDrawable firstLineDrawable) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text != null ? text : "");
        // An empty text gets no spans. The image covers the last character, whatever that
        // character is.
        if (endDrawable != null && ssb.length() > 0) {
            // Bounds are set only when empty, so bounds the caller already set are kept.
            if (endDrawable.getBounds().isEmpty()) {
                endDrawable.setBounds(0, 0, endDrawable.getIntrinsicWidth(), endDrawable.getIntrinsicHeight());
            }
            ssb.setSpan(new ImageSpan(endDrawable, ImageSpan.ALIGN_BASELINE), ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (firstLineDrawable != null && ssb.length() > 0) {
            // The span covers the whole text starting at index 0, which is the start
            // drawLeadingMargin checks for. The first piece cut off in onMeasure therefore still
            // draws the indicator.
            ssb.setSpan(firstLineDrawable, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        content = ssb;
        firstTextView.setText(ssb);
        // The second child is reset here; the next measure decides whether it is needed again.
        secondTextView.setText("");
        secondTextView.setVisibility(GONE);
        requestLayout();
    }

    public void setTextWithIndicators(CharSequence text, Drawable endDrawable, FirstTextLineDrawable firstLineDrawable) {
        setContent(text, endDrawable, firstLineDrawable);
    }

    public CharSequence getText() {
        return content;
    }

    public void setText(CharSequence text) {
        setContent(text, null, null);
    }

    public void setTextGravity(int gravity) {
        firstTextView.setGravity(gravity);
        secondTextView.setGravity(gravity);
    }

    public MovementMethod getMovementMethod() {
        return firstTextView.getMovementMethod();
    }

    public void setMovementMethod(MovementMethod method) {
        firstTextView.setMovementMethod(method);
        secondTextView.setMovementMethod(method);
    }

    public void setMaxLines(int maxLines) {
        firstTextView.setMaxLines(maxLines);
        // Ellipsized at the end. onMeasure sets the second child's visibility again from the
        // split, so hiding it here lasts only until the next measure.
        firstTextView.setEllipsize(TextUtils.TruncateAt.END);
        secondTextView.setVisibility(GONE);
    }

    /** Flows the text beside an object indent pixels wide and availableHeight tall. */
    public void setFlowParams(int indent, int availableHeight, int lineLimit) {
        // Requests a layout only when a value changes.
        if (this.indent != indent || this.availableHeight != availableHeight || this.lineLimit != lineLimit) {
            this.indent = indent;
            this.availableHeight = availableHeight;
            this.lineLimit = lineLimit;
            requestLayout();
        }
    }

    /** Flows the text beside an object x pixels wide and y tall on the given side. */
    public void setOffset(int x, int y, int side) {
        this.side = side;
        // A lineLimit of 0 means no limit on the lines beside the object.
        setFlowParams(x, y, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Applied at every measure, because spacingAdd and spacingMult are plain public fields
        // that can change without a call.
        firstTextView.setLineSpacing(spacingAdd, spacingMult);
        secondTextView.setLineSpacing(spacingAdd, spacingMult);
        CharSequence first = content;
        CharSequence rest = null;
        // Flows only with a positive indent, a positive height and some width left beside the
        // object.
        boolean flowing = indent > 0 && availableHeight > 0 && contentWidth - indent > 0;
        int firstWidth = flowing ? contentWidth - indent : contentWidth;
        // The first pass measures the whole text at the narrowed width to find where its lines
        // break.
        setIfChanged(firstTextView, content);
        firstTextView.measure(MeasureSpec.makeMeasureSpec(firstWidth, MeasureSpec.EXACTLY), unspecified);
        if (flowing && firstTextView.getLayout() != null) {
            android.text.Layout layout = firstTextView.getLayout();
            int lines = 1;
            // Counts the lines whose bottom stays within availableHeight, always keeping at least
            // one. For example, with 30 px lines and availableHeight 100, the bottoms are 30, 60,
            // 90 and 120, so lines reaches 3 and stops at the line whose bottom is 120. A
            // lineLimit of 2 would stop it at 2.
            while (lines < layout.getLineCount() && layout.getLineBottom(lines) <= availableHeight
                    && (lineLimit <= 0 || lines < lineLimit)) {
                lines++;
            }
            // Splits only when text is left over; split is the character offset where the last
            // kept line ends.
            if (lines < layout.getLineCount()) {
                int split = layout.getLineEnd(lines - 1);
                first = content.subSequence(0, split);
                // The copy keeps the remainder's spans but drops the first-line indicator, so the
                // continuation gets no indent or bullet.
                SpannableStringBuilder remainder = new SpannableStringBuilder(content, split, content.length());
                for (FirstTextLineDrawable span : remainder.getSpans(0, remainder.length(), FirstTextLineDrawable.class)) {
                    remainder.removeSpan(span);
                }
                rest = remainder;
            }
        }
        // The second pass uses the cut text, so the first child's measured height covers only the
        // kept lines.
        setIfChanged(firstTextView, first);
        firstTextView.measure(MeasureSpec.makeMeasureSpec(firstWidth, MeasureSpec.EXACTLY), unspecified);
        int height = getPaddingTop() + getPaddingBottom() + firstTextView.getMeasuredHeight();
        if (rest != null && rest.length() > 0) {
            secondTextView.setVisibility(VISIBLE);
            setIfChanged(secondTextView, rest);
            secondTextView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), unspecified);
            height += secondTextView.getMeasuredHeight();
        } else {
            secondTextView.setVisibility(GONE);
        }
        // An empty text measures to the padding alone, even though the first child has a line's
        // height.
        if (TextUtils.isEmpty(content)) {
            height = getPaddingTop() + getPaddingBottom();
        }
        // resolveSize fits the wanted size to the parent's spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private static void setIfChanged(TextView view, CharSequence text) {
        // Checks the reference first, then the content, and calls setText only when the text
        // differs, so repeated measures don't reset a child's text and spans.
        if (view.getText() != text && !TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        boolean flowing = indent > 0 && availableHeight > 0;
        // The first child is shifted only for side -1. For the right side, its narrowed width
        // leaves the space free on the right.
        int firstLeft = flowing && side == -1 ? left + indent : left;
        firstTextView.layout(firstLeft, top, firstLeft + firstTextView.getMeasuredWidth(), top + firstTextView.getMeasuredHeight());
        top += firstTextView.getMeasuredHeight();
        if (secondTextView.getVisibility() != GONE) {
            // The second child starts below the first, at the left padding and full width.
            secondTextView.layout(left, top, left + secondTextView.getMeasuredWidth(), top + secondTextView.getMeasuredHeight());
        }
    }
}
