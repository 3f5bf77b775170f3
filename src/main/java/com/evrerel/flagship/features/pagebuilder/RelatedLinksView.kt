/*
 * Shows related links as tappable text in a vertical LinearLayout, in one of three arrangements
 * chosen from the model's info. setRelatedLinks clears the layout and then either adds one
 * bulleted FlowableTextView for each link or joins all the links into a single text separated by
 * dots or pipes. Each link carries a ClickableSpan that reports the tapped item to the callback.
 * applyTextStyle sizes every text from the related-links dimension and the size multiplier in
 * info. textGravity and verticalSpacing reach the children only when they are built, while the
 * callback is read at tap time.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.sections.model.RelatedLinkItem
import com.evrerel.flagship.features.sections.model.RelatedLinks
import com.evrerel.flagship.features.sections.model.RelatedLinksInfo
import com.evrerel.text.WpTextAppearanceSpan
import com.evrerel.view.FirstTextLineDrawable
import com.evrerel.view.FlowableTextView

class RelatedLinksView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {
    /**
     * Receives the RelatedLinkItem whose text was tapped.
     */
    interface RelatedLinksCallback {
        fun onLinkClick(relatedlink: RelatedLinkItem?)
    }

    /**
     * Also sets the LinearLayout's own gravity; existing children keep the text gravity they were
     * built with.
     */
    var textGravity: Int = 0
        set(value) {
            gravity = value
            field = value
        }
    private val bulletDrawable: Drawable? = context.getDrawable(R.drawable.circle_solid)
    private val linkStyleRes: Int
    /**
     * Split evenly above and below each link in the NORMAL arrangement.
     */
    var verticalSpacing = 25
    private var callback: RelatedLinksCallback? = null

    init {
        orientation = VERTICAL
        // Index 0 of the RelatedLinksView styleable picks the link style and defaults to the
        // built-in related-links style; the TypedArray is recycled in finally.
        val ta = context.obtainStyledAttributes(attrs, com.washingtonpost.android.sections.R.styleable.RelatedLinksView, 0, 0)
        try {
            linkStyleRes = ta.getResourceId(0, com.spreedinc.providers.talrotia.ladailynews.R.style.homepagestory_related_links_style)
        } finally {
            ta.recycle()
        }
    }

    /**
     * A null model or a missing arrangement falls back to NORMAL, and a null model or null items
     * leave the view empty after removeAllViews.
     */
    fun setRelatedLinks(relatedLinks: RelatedLinks?) {
        removeAllViews()
        when (relatedLinks?.info?.arrangement ?: RelatedLinksInfo.Arrangement.NORMAL) {

            RelatedLinksInfo.Arrangement.NORMAL -> {
                // Integer half: the default of 25 gives 12 px above and below each link, so
                // neighbouring links are 24 px apart.
                val padding = verticalSpacing / 2
                if (relatedLinks != null) {
                    val items = relatedLinks.items
                    if (items != null) {
                        for (item in items) {
                            // Null or blank texts are skipped here, unlike in the joined
                            // arrangements.
                            if (item.text == null || item.text!!.isBlank()) continue
                            val ss = SpannableString(item.text)
                            // The clickable span goes on first, and applyTextStyle then adds the
                            // appearance span over the same range.
                            ss.setSpan(makeClickable(item), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            applyTextStyle(ss, relatedLinks.info)
                            val itemView = FlowableTextView(context, null)
                            val drawable = if (bulletDrawable != null) FirstTextLineDrawable(bulletDrawable, itemView) else null
                            itemView.setContent(ss, null, drawable)
                            itemView.setFlowParams(0, 0, 0)
                            itemView.setTextGravity(textGravity)
                            itemView.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            itemView.setPadding(0, padding, 0, padding)
                            // LinkMovementMethod routes taps on the text to its ClickableSpan.
                            itemView.movementMethod = LinkMovementMethod.getInstance()
                            addView(itemView)
                        }
                    }
                }
            }

            // Every link, including the first, is preceded by a styled " • ", so three links read
            // " • A • B • C"; a null text becomes an empty link that still keeps its dot.
            RelatedLinksInfo.Arrangement.SIDE_BY_SIDE -> {
                val ssb = SpannableStringBuilder()
                if (relatedLinks != null) {
                    val items = relatedLinks.items
                    if (items != null) {
                        for (item in items) {

                            val dot = SpannableString(" • ")
                            applyTextStyle(dot, relatedLinks.info)
                            ssb.append(dot)

                            val ss = SpannableString(item.text ?: "")
                            ss.setSpan(makeClickable(item), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            applyTextStyle(ss, relatedLinks.info)
                            ssb.append(ss)
                        }
                    }
                }
                val itemView = FlowableTextView(context, null)
                itemView.setContent(ssb, null, null)
                itemView.setFlowParams(0, 0, 0)
                itemView.setTextGravity(textGravity)
                itemView.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                itemView.movementMethod = LinkMovementMethod.getInstance()
                itemView.spacingAdd = 0.0f
                // Line spacing of 1.5 times is set on the view and on both of its inner text
                // views.
                itemView.spacingMult = 1.5f
                itemView.firstTextView.setLineSpacing(0.0f, 1.5f)
                itemView.secondTextView.setLineSpacing(0.0f, 1.5f)
                addView(itemView)
            }

            // Pipes go only between items, so A, B and C become "A | B | C", and a single link has
            // no separator.
            RelatedLinksInfo.Arrangement.SIDE_BY_SIDE_PIPES -> {
                val ssb = SpannableStringBuilder()
                if (relatedLinks != null) {
                    val items = relatedLinks.items
                    if (items != null) {
                        items.forEachIndexed { index, item ->

                            val ss = SpannableString(item.text ?: "")
                            ss.setSpan(makeClickable(item), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            applyTextStyle(ss, relatedLinks.info)
                            ssb.append(ss)

                            if (index != items.lastIndex) {
                                val pipe = SpannableString(" | ")
                                applyTextStyle(pipe, relatedLinks.info)
                                ssb.append(pipe)
                            }

                        }
                    }
                }
                val itemView = FlowableTextView(context, null)
                itemView.setContent(ssb, null, null)
                itemView.setFlowParams(0, 0, 0)
                itemView.setTextGravity(textGravity)
                itemView.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                itemView.movementMethod = LinkMovementMethod.getInstance()
                addView(itemView)
            }
        }
    }

    // Span that reports a tap on the link to the callback
    private fun makeClickable(item: RelatedLinkItem): ClickableSpan {
        // The span reads callBack only when tapped, so a callback set after the links are built
        // still receives clicks; with none set, a tap does nothing.
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                callBack?.onLinkClick(item)
            }
        }
    }

    /**
     * The size is the related-links dimension times the size multiplier from info, or the NORMAL
     * multiplier when info is null; the appearance span covers the whole string.
     */
    fun applyTextStyle(ss: SpannableString, info: RelatedLinksInfo?) {
        val baseSize = context.resources.getDimensionPixelSize(R.dimen.homepagestory_related_links_size)
        val textSize = Math.round(baseSize * ModelHelper.getSizeMultiplier(context, info?.size, R.array.related_links_size_multiplier))
        ss.setSpan(WpTextAppearanceSpan(context, linkStyleRes, textSize), 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Public access to the private callback field that the click spans read.
     */
    var callBack: RelatedLinksCallback?
        get() = callback
        set(value) {
            callback = value
        }
}
