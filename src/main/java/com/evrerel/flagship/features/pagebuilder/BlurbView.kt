/*
 * Builds one FlowableTextView for each non-blank blurb item and stacks them vertically, letting
 * the leading ones wrap around an object indent pixels wide. setBlurbs turns the model into styled
 * children, and setMetrics or setOffset store the indent, the height to flow beside and the line
 * limit. onMeasure hands those values to each child in turn and subtracts each child's height from
 * the flow height until it is used up. onLayout then places the measured children one under
 * another at the left padding. Text gravity is kept in a field so that children built later
 * receive it too.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.sections.model.BlurbStyle
import com.evrerel.flagship.features.sections.model.Blurbs
import com.evrerel.flagship.features.sections.model.BulletType
import com.evrerel.text.WpTextAppearanceSpan
import com.evrerel.view.FirstTextLineDrawable
import com.evrerel.view.FlowableTextView

class BlurbView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs, 0) {

    /**
     * Last model shown; setBlurbs compares against it and rebuilds the children only when the new
     * value is not equal.
     */
    private var blurbs: Blurbs? = null
    private val blurbStyleRes: Int
    private val likeArticleBodyStyleRes: Int
    /**
     * Drawn beside the first line of BULLET items; when this is null, no item gets a bullet.
     */
    private val bulletDrawable: Drawable?
    var indent: Int = 0
    /**
     * availableHeight and lineLimit are read only in onMeasure, so they take effect with the
     * layout that setMetrics requests.
     */
    var availableHeight: Int = 0
    var lineLimit: Int = 0

    /**
     * Kept so that children created by a later setBlurbs start with the current gravity.
     */
    private var textGravity: Int = 0

    /**
     * Stores the flow metrics and requests a layout, so the next onMeasure passes them to the
     * children.
     */
    fun setMetrics(indent: Int, availableHeight: Int, lineLimit: Int) {
        if (this.availableHeight != availableHeight || this.indent != indent || this.lineLimit != lineLimit) {
            this.requestLayout()
        }
        this.indent = indent
        this.availableHeight = availableHeight
        this.lineLimit = lineLimit
        this.requestLayout()
    }

    /** Flows the blurbs beside an object indent pixels wide and availableHeight tall (side as in FlowableTextView.setOffset). */
    fun setOffset(indent: Int, availableHeight: Int, side: Int) = setMetrics(indent, availableHeight, lineLimit)

    init {
        // Indices 0, 1 and 2 of the BlurbView styleable give the bullet drawable, the default
        // style and the article-body style, and each missing one falls back to a built-in
        // resource; the TypedArray is recycled in finally so it is released even if a lookup
        // throws.
        val ta = context.obtainStyledAttributes(attrs, com.washingtonpost.android.sections.R.styleable.BlurbView, 0, 0)
        try {
            blurbStyleRes = ta.getResourceId(1, R.style.homepagestory_blurb_style)
            likeArticleBodyStyleRes = ta.getResourceId(2, R.style.homepagestory_blurb_style_like_article_body)
            bulletDrawable = ta.getDrawable(0) ?: context.getDrawable(R.drawable.circle_solid)
        } finally {
            ta.recycle()
        }
    }

    /**
     * Visible children are stacked from the top padding down, each at its measured size and at the
     * left padding, while GONE children take no space; this relies on onMeasure having measured
     * every child first.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = paddingTop

        for (i in 0..childCount - 1) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                child.layout(paddingLeft, top, paddingLeft + child.measuredWidth, top + child.measuredHeight)
                top += child.measuredHeight
            }
        }
    }

    /**
     * The mode and size used as the height budget both come from heightMeasureSpec;
     * remainingHeight is that size minus the padding and the heights measured so far, never below
     * 0, and it becomes each child's height limit.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var localAvailableHeight = availableHeight
        val widthMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val availableWidth = View.MeasureSpec.getSize(heightMeasureSpec)

        val horizontalPadding = paddingLeft + paddingRight
        val verticalPadding = paddingTop + paddingBottom

        var maxWidth = horizontalPadding
        var height = verticalPadding
        var remainingHeight = Math.max(0, availableWidth - height)

        for (i in 0..childCount - 1) {
            // Every child is a FlowableTextView because setBlurbs adds only those; any other child
            // would fail this cast.
            val child = getChildAt(i) as FlowableTextView
            if (child.visibility != GONE) {
                // Only the children that still fit in the available height flow around the indent
                if (localAvailableHeight > 0) {
                    child.setFlowParams(indent, localAvailableHeight, lineLimit)
                } else {
                    // Example: with availableHeight 100 and three children 60 tall, the first
                    // flows with 100, the second with 40, and the third sees -20 and is measured
                    // with no indent or line limit.
                    child.setFlowParams(0, 0, 0)
                }
                // Width fills the parent width minus the horizontal padding; height wraps within
                // remainingHeight.
                child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, horizontalPadding, ViewGroup.LayoutParams.MATCH_PARENT),
                        ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(remainingHeight, widthMode), 0, ViewGroup.LayoutParams.WRAP_CONTENT))

                maxWidth = Math.max(maxWidth, child.measuredWidth + horizontalPadding)
                height += child.measuredHeight
                remainingHeight = Math.max(0, availableWidth - height)
                localAvailableHeight -= child.measuredHeight
            }
        }

        // resolveSize keeps the summed height unless the spec is EXACTLY, or AT_MOST a smaller
        // size.
        val desiredHeight = View.resolveSize(height, heightMeasureSpec)
        setMeasuredDimension(View.resolveSize(maxWidth, widthMeasureSpec), desiredHeight)
    }

    /**
     * Rebuilds the children from scratch: null blurbs or null items leave the view empty, and
     * items whose text is null or blank are skipped.
     */
    fun setBlurbs(blurbs: Blurbs?) {
        if (this.blurbs != blurbs) {
            this.blurbs = blurbs
            this.removeAllViews()
            if (blurbs != null) {
                val items = blurbs.items
                if (items != null) {
                    for (item in items) {
                        val text = item.text
                        if (text == null || text.isBlank()) continue
                        // Each line break becomes a paragraph break
                        val correctedText = text.replace("\\n".toRegex(), "\n\n")
                        val ssb = SpannableStringBuilder(correctedText)
                        val context = context
                        val blurbInfo = blurbs.info
                        // LIKE_ARTICLE_BODY selects the article-body style and base size; any
                        // other or missing fontStyle uses the default blurb ones.
                        val blurbStyleResId = when (blurbInfo?.fontStyle) {
                            BlurbStyle.LIKE_ARTICLE_BODY -> likeArticleBodyStyleRes
                            else -> blurbStyleRes
                        }
                        val baseSize = when (blurbInfo?.fontStyle) {
                            BlurbStyle.LIKE_ARTICLE_BODY -> context.resources.getDimensionPixelSize(R.dimen.homepagestory_blurb_size_like_article_body)
                            else -> context.resources.getDimensionPixelSize(R.dimen.homepagestory_blurb_size)
                        }
                        // Example: a 40 px base with a 1.25 multiplier gives 50 px.
                        val textSize = Math.round(baseSize * ModelHelper.getSizeMultiplier(context, blurbInfo?.size, R.array.blurb_size_multiplier))
                        ssb.setSpan(WpTextAppearanceSpan(context, blurbStyleResId, textSize), 0, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        val tv = FlowableTextView(getContext(), null)
                        tv.setTextGravity(textGravity)
                        // Only BULLET items get the drawable, wrapped so that it sits on the first
                        // line of this text view.
                        val drawable = if (item.type == BulletType.BULLET && bulletDrawable != null) FirstTextLineDrawable(bulletDrawable, tv) else null
                        tv.setContent(ssb, null, drawable)
                        addView(tv)
                    }
                }
            }
        }
    }

    /**
     * Updates the existing children as well as the field used for children built later.
     */
    fun setTextGravity(value: Int) {
        textGravity = value
        for (i in 0..childCount - 1) {
            val child = getChildAt(i) as FlowableTextView
            child.setTextGravity(value)
        }
    }
}
