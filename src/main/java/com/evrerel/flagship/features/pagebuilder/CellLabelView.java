/*
 * Shows a section label: a primary text, an optional secondary text with an optional arrow, and a
 * colored bar, all looked up by id after inflation. bind derives background, padding, text color
 * and text appearances from the label's style into a LabelViewModel, applies the texts through
 * setLabelText, then sizes and colors the bar. onMeasure places the two texts side by side or
 * stacks them depending on whether they fit. SavedState parcels the label and alignment so
 * onRestoreInstanceState can bind again with the current nightMode.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.evrerel.flagship.features.sections.model.Alignment;
import com.evrerel.flagship.features.sections.model.Label;
import com.evrerel.flagship.features.sections.model.LabelStyle;
import com.evrerel.text.WpTextAppearanceSpan;
import com.washingtonpost.android.sections.R;

@SuppressWarnings("deprecation")
public class CellLabelView extends FrameLayout {
    /**
     * Primary text appearances, chosen per label style in bind; each defaults to an app style when
     * its attribute is unset.
     */
    @StyleRes
    public final int labelStyleRes;
    @StyleRes
    public final int labelStyleSmallRes;
    @StyleRes
    public final int labelStyleLightRes;
    @StyleRes
    public final int labelStyleLightSmallRes;

    /**
     * Secondary text appearances, chosen from the label's secondary style in bind.
     */
    @StyleRes
    public final int secondaryStyleRes;
    @StyleRes
    public final int secondaryStyleLightRes;
    @StyleRes
    public final int secondaryStyleSmallRes;
    @StyleRes
    public final int secondaryStyleLightSmallRes;

    /**
     * These hold dimension resource ids, not pixel sizes: getResourceId returns the id, and bind
     * converts the chosen one with getDimensionPixelSize.
     */
    public final int barWidthNormal;
    public final int barWidthNormalAlt;
    public final int barWidthKicker;
    public final int barWidthHighlight;
    public final int barWidthNormalLine;
    public final int barWidthNormalThird;
    public final int barWidthNormalFourth;
    public final int barWidthNormalFifth;

    /**
     * Last bound label, or null; it is also what SavedState stores.
     */
    public Label label;
    /**
     * Gravity value resolved in bind and applied to the text container and the primary text.
     */
    public int alignment;

    /**
     * These four views are null until onFinishInflate runs, so bind and onMeasure must not be
     * called before inflation finishes.
     */
    public TextView labelTextView;
    public TextView secondaryLabelTextView;
    public View labelBar;
    public LinearLayout labelTextContainer;
    /**
     * Selects the white arrow and the night bar color; it is not saved in SavedState.
     */
    public boolean nightMode;


    public CellLabelView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // attribute indexes within R.styleable.CellLabelView
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CellLabelView, 0, 0);
        try {
            labelStyleRes = ta.getResourceId(14, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_label_style);
            labelStyleSmallRes = ta.getResourceId(15, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_label_style_small);
            labelStyleLightRes = ta.getResourceId(12, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_label_style_light);
            labelStyleLightSmallRes = ta.getResourceId(13, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_label_style_light_small);

            secondaryStyleRes = ta.getResourceId(10, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_label_secondary_style);
            secondaryStyleLightRes = ta.getResourceId(8, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_label_secondary_style_light);
            secondaryStyleSmallRes = ta.getResourceId(11, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_label_secondary_style_small);
            secondaryStyleLightSmallRes = ta.getResourceId(9, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_label_secondary_style_light_small);

            // Six of these eight bar widths default to cell_label_bar_normal; only the kicker and
            // highlight widths have their own defaults.
            barWidthNormal = ta.getResourceId(1, com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_label_bar_normal);
            barWidthNormalAlt = ta.getResourceId(0, com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_label_bar_normal);
            barWidthKicker = ta.getResourceId(3, com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_label_bar_kicker);
            barWidthHighlight = ta.getResourceId(2, com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_label_bar_highlight);
            barWidthNormalLine = ta.getResourceId(4, com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_label_bar_normal);
            barWidthNormalThird = ta.getResourceId(5, com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_label_bar_normal);
            barWidthNormalFourth = ta.getResourceId(6, com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_label_bar_normal);
            barWidthNormalFifth = ta.getResourceId(7, com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_label_bar_normal);

        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            ta.recycle();
        }
    }

    /**
     * Per-bind set of display values; unset fields keep Java defaults (null background and
     * textColor, 0 padding, bar hidden), so each style case only sets what it changes.
     */
    public class LabelViewModel {
        public LabelStyle style;
        /**
         * Null means the span keeps the color from its text appearance style.
         */
        public Integer textColor;
        public Drawable background;
        public int textStyleRes;
        public int secondaryTextStyleRes;
        public boolean barVisible;
        public int paddingHorizontal;
        public int paddingVertical;
    }

    /**
     * Builds styled text for both text views from vm; a null primary text becomes an empty string,
     * and the secondary view is hidden when the label has no secondary text. It reads this.label
     * and this.nightMode, so bind stores both and checks label for null before calling here.
     */
    private void setLabelText(LabelViewModel vm) {
        String text = label.getText() != null ? label.getText() : "";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The span covers the whole text, so the appearance applies to all of it; vm.textColor
        // only replaces the span's color.
        WpTextAppearanceSpan span = new WpTextAppearanceSpan(getContext(), vm.textStyleRes);
        if (vm.textColor != null) {
            span.textColor = ColorStateList.valueOf(vm.textColor);
        }
        ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        labelTextView.setText(ssb);

        if (label.getSecondaryText() == null) {
            secondaryLabelTextView.setVisibility(GONE);
        } else {
            secondaryLabelTextView.setVisibility(VISIBLE);
            SpannableStringBuilder secondaryText = new SpannableStringBuilder(label.getSecondaryText());
            secondaryText.setSpan(new WpTextAppearanceSpan(getContext(), vm.secondaryTextStyleRes), 0, secondaryText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondaryLabelTextView.setText(secondaryText);

            // The arrow is set here when shown and cleared otherwise, so a view rebound to a label
            // without the arrow does not keep the earlier drawable.
            if (label.isArrowVisible()) {
                secondaryLabelTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, nightMode ?
                        com.spreedinc.providers.talrotia.ladailynews.R.drawable.liveblog_arrow_white
                        : com.spreedinc.providers.talrotia.ladailynews.R.drawable.liveblog_arrow, 0);
            } else {
                secondaryLabelTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Alignment precedence: a null label forces center, the label's own alignment comes next, and
     * the argument is used only when the label has none. Example: label alignment null and
     * argument Gravity.START leaves this.alignment as START.
     */
    public final void bind(Label label, int alignment, boolean nightMode) {
        this.label = label;
        this.nightMode = nightMode;
        if (label == null) {
            this.alignment = ModelHelper.INSTANCE.toGravity(Alignment.CENTER);
        } else if (label.getAlignment() != null){
            this.alignment = ModelHelper.INSTANCE.toGravity(label.getAlignment());
        } else {
            this.alignment = alignment;
        }
        // The tag is the label's URL, or null when there is no label.
        this.setTag(label != null ? label.getUrl() : null);
        // With no label, the texts are cleared and the background, padding, bar and secondary view
        // that an earlier bind set are taken away.
        if (this.label == null) {
            labelTextView.setText("");
            secondaryLabelTextView.setText("");
            labelTextView.setBackground(null);
            labelTextView.setPadding(0, 0, 0, 0);
            labelBar.setVisibility(View.GONE);
            secondaryLabelTextView.setVisibility(View.GONE);
            return;
        }

        // The style must be non-null, since the switch below throws NullPointerException on a null
        // enum.
        LabelStyle style = this.label.getStyle();

        LabelViewModel vm = new LabelViewModel();
        vm.style = style;

        Integer savedTextColor = null;
        labelTextView.setPaintFlags(labelTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

        // This switch sets background, padding, bar visibility and text color; the text appearance
        // is set by the next switch, which also overwrites any textStyleRes set here.
        switch (style) {
            case ROUNDED:
            case NONE: {
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.RECTANGLE);
                float radius = getContext().getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.homepagestory_label_corner_radius);
                // The eight values are x/y radius pairs for the four corners, so every corner gets
                // the same rounding.
                d.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                // An empty or missing background color gives white, and so does one
                // Color.parseColor rejects, since its exception is caught.
                try {
                    String backgroundColor = this.label.getBackgroundColor();
                    if (!TextUtils.isEmpty(backgroundColor)) {
                        d.setColor(Color.parseColor(backgroundColor));
                    } else {
                        d.setColor(Color.WHITE);
                    }
                } catch (Exception e) {
                    d.setColor(Color.WHITE);
                }
                vm.background = d;
                // A missing or unparseable text color leaves the value null, so the appearance
                // style's own color is kept.
                try {
                    savedTextColor = Color.parseColor(this.label.getTextColor());
                } catch (Exception e) {
                    savedTextColor = null;
                }
                vm.secondaryTextStyleRes = 0;
                vm.barVisible = false;
                vm.paddingHorizontal = getContext().getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.homepagestory_label_hor_padding);
                vm.paddingVertical = getContext().getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.homepagestory_label_vert_padding);
                vm.textColor = savedTextColor;
            }
            break;
            case IMAGE_BOX: {
                vm.background = getResources().getDrawable(com.spreedinc.providers.talrotia.ladailynews.R.drawable.list_label_bg, null);
                vm.barVisible = false;
                vm.textStyleRes = labelStyleRes;
                vm.paddingHorizontal = getContext().getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.cell_padding_left);
                vm.paddingVertical = getContext().getResources().getDimensionPixelSize(com.spreedinc.providers.talrotia.ladailynews.R.dimen.homepagestory_label_vert_padding);
                vm.textColor = Color.WHITE;
            }
            break;
            // LINK sets only color and underline. Padding stays 0, the bar stays hidden and the
            // background stays null from the model defaults. The underline flag is added to the
            // paint and is cleared before the switch on every bind.
            case LINK: {
                vm.textColor = getContext().getColor(com.spreedinc.providers.talrotia.ladailynews.R.color.section_color);
                labelTextView.setPaintFlags(labelTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            break;
            // Bar styles: the bar is shown and the text has no background, padding or color
            // override.
            default: {
                vm.barVisible = true;
                vm.textColor = null;
                vm.paddingHorizontal = 0;
                vm.paddingVertical = 0;
                vm.background = null;
            }
            break;
        }

        // Styles not listed here, such as IMAGE_BOX and LINK, use labelStyleRes.
        switch (this.label.getStyle()) {
            case LABEL_BAR_LIGHT:
                vm.textStyleRes = labelStyleLightRes;
                break;
            case HIGHLIGHT_SMALL_TEXT:
                vm.textStyleRes = labelStyleLightSmallRes;
                break;
            case KICKER:
                vm.textStyleRes = labelStyleSmallRes;
                break;
            default:
                vm.textStyleRes = labelStyleRes;
        }

        // A missing secondary style uses secondaryStyleRes, the same as any style not listed in
        // the switch.
        LabelStyle secondaryStyle = this.label.getSecondaryStyle();
        if (secondaryStyle == null) {
            vm.secondaryTextStyleRes = secondaryStyleRes;
        } else {
            switch (this.label.getSecondaryStyle()) {
                case LABEL_BAR_LIGHT:
                    vm.secondaryTextStyleRes = secondaryStyleLightRes;
                    break;
                case HIGHLIGHT_SMALL_TEXT:
                    vm.secondaryTextStyleRes = secondaryStyleLightSmallRes;
                    break;
                case KICKER:
                    vm.secondaryTextStyleRes = secondaryStyleSmallRes;
                    break;
                default:
                    vm.secondaryTextStyleRes = secondaryStyleRes;
            }
        }

        setLabelText(vm);

        // Views are updated only after both texts are set, from the finished view model.
        labelTextContainer.setGravity(this.alignment);
        labelTextView.setBackground(vm.background);
        labelTextView.setPadding(vm.paddingHorizontal, vm.paddingVertical, vm.paddingHorizontal, vm.paddingVertical);
        labelBar.setVisibility(vm.barVisible ? View.VISIBLE : View.GONE);

        // Each style maps to one stored dimen id; for example KICKER uses barWidthNormalFifth,
        // while LABEL_BAR, IMAGE_BOX, LINK and other unlisted styles fall to barWidthNormalFourth.
        int barWidthRes;
        switch (vm.style) {
            case ROUNDED:
                barWidthRes = barWidthNormal;
                break;
            case NONE:
                barWidthRes = barWidthNormalAlt;
                break;
            case LABEL_BAR_SMALL:
                barWidthRes = barWidthKicker;
                break;
            case HIGHLIGHT_TEXT:
                barWidthRes = barWidthHighlight;
                break;
            case LABEL_BAR_LIGHT:
                barWidthRes = barWidthNormalLine;
                break;
            case HIGHLIGHT_SMALL_TEXT:
                barWidthRes = barWidthNormalThird;
                break;
            case KICKER:
                barWidthRes = barWidthNormalFifth;
                break;
            default:
                barWidthRes = barWidthNormalFourth;
        }

        // The width is computed and set even when the bar is GONE, because it also decides the
        // container's top padding below.
        int width = getResources().getDimensionPixelSize(barWidthRes);
        // The cast requires labelBar's parent to be a FrameLayout; any other parent would throw
        // ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) labelBar.getLayoutParams();
        lp.width = width;

        // A bar width of 0 px gives no top padding; any other width adds label_text_top_margin
        // above the text container.
        if (width == 0) {
            labelTextContainer.setPadding(0, 0, 0, 0);
        } else {
            labelTextContainer.setPadding(0, (int) getContext().getResources().getDimension(com.spreedinc.providers.talrotia.ladailynews.R.dimen.label_text_top_margin), 0, 0);
        }

        // Only a KICKER whose own alignment is CENTER centers the bar; this reads the label's
        // alignment, not the resolved this.alignment.
        if (this.label.getStyle() == LabelStyle.KICKER && this.label.getAlignment() == Alignment.CENTER) {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        }

        // Setting the params back makes the width and gravity changes take effect in the next
        // layout.
        labelBar.setLayoutParams(lp);
        // The bar uses the night headline color in night mode and black otherwise.
        labelBar.setBackgroundColor(this.getContext().getColor(this.nightMode ? com.spreedinc.providers.talrotia.ladailynews.R.color.cell_homepagestory_headline_night : android.R.color.black));
        // -1 is MATCH_PARENT: LABEL_BAR and LABEL_BAR_LINE text spans the full width, while every
        // other style wraps its text.
        if (this.label.getStyle() == LabelStyle.LABEL_BAR || this.label.getStyle() == LabelStyle.LABEL_BAR_LINE) {
            this.labelTextView.getLayoutParams().width = -1;
        } else {
            this.labelTextView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        }
        // Reassigning the same params object requests a layout so the width change is applied.
        this.labelTextView.setLayoutParams(this.labelTextView.getLayoutParams());
        this.labelTextView.setGravity(this.alignment);
    }

    public Label getLabel() {
        return label;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the children exist, filling the four view fields that bind and onMeasure need.
        labelTextView = findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.cell_label_textview);
        secondaryLabelTextView = findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.cell_secondary_label_textview);
        labelBar = findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.label_bar);
        labelTextContainer = findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.label_text_container);
    }

    /**
     * Only when the secondary text is visible: both texts are measured, each one's left and right
     * padding is added, and the sum is compared with this view's width minus its own padding.
     * Example: width 300 with no padding, primary measured at 160 with 10 px padding on each side
     * (180), secondary at 140, gives 320 > 300, so the texts are stacked.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (secondaryLabelTextView.getVisibility() == View.VISIBLE) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int textViewWidth = widthSize - (getPaddingLeft() + getPaddingRight());
            labelTextView.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = labelTextView.getMeasuredWidth() + labelTextView.getPaddingLeft();
            int measuredWidth = width + labelTextView.getPaddingRight();
            secondaryLabelTextView.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int measuredWidth2 = (secondaryLabelTextView.getMeasuredWidth() + secondaryLabelTextView.getPaddingLeft()) + secondaryLabelTextView.getPaddingRight();
            if (measuredWidth + measuredWidth2 > textViewWidth) {
                // Stacked texts need no gap, so the secondary text's left margin is set to 0.
                labelTextContainer.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) secondaryLabelTextView.getLayoutParams();
                lp1.leftMargin = 0;
            } else {
                // Side by side, label_text_left_margin separates the secondary text from the
                // primary text.
                labelTextContainer.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) secondaryLabelTextView.getLayoutParams();
                lp2.leftMargin = (int) getResources().getDimension(com.spreedinc.providers.talrotia.ladailynews.R.dimen.label_text_left_margin);
            }
        }
        // Called after the orientation and margin are set, so the children are measured with the
        // chosen arrangement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // Only the label and alignment are saved; nightMode is not.
        return new SavedState(super.onSaveInstanceState(), label, alignment);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // A state of another type is neither passed to super nor applied.
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.superState);
            // A saved null label skips bind, so the view keeps its current content; the current
            // nightMode field is used because it is not saved.
            if (savedState.label != null) {
                bind(savedState.label, savedState.alignment, this.nightMode);
            }
        }
    }

    /**
     * Parcels superState, label and alignment in that order; createFromParcel must read them back
     * in the same order.
     */
    public static class SavedState implements Parcelable {
        public final Parcelable superState;
        public final Label label;
        public final int alignment;
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                // This class's loader is used to read both the super state and the Label from the
                // parcel.
                ClassLoader classLoader = SavedState.class.getClassLoader();
                return new SavedState(
                        in.readParcelable(classLoader),
                        (Label) in.readParcelable(classLoader),
                        in.readInt());
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState, Label label, int alignment) {
            this.superState = superState;
            this.label = label;
            this.alignment = alignment;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(superState, flags);
            dest.writeParcelable(label, flags);
            dest.writeInt(alignment);
        }
    }
}
