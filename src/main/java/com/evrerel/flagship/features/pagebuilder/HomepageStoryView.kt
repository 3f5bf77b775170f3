/*
 * Lays out one homepage story card in a single ViewGroup. The card can hold a media block,
 * headline, deck, blurbs, byline, save button, author line, audio player and related links.
 * bindStory copies a HomepageStory into those child views and picks a layout strategy from the
 * story's feed layout type or its art position. The strategy's applyVisibility then shows or hides
 * each child from the story's fields alone. onMeasure and onLayout hand all their work to that
 * strategy, which reads the outer view's shared story, spacing values and child views. The stacked
 * strategies place visible children top to bottom. The floating ones put the media at one side and
 * give the text views offsets computed from the media's measured size.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BulletSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.getSize
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.google.gson.Gson
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.android.commons.config.Constants
import com.evrerel.android.commons.util.Utils
import com.evrerel.flagship.features.sections.SectionActivity
import com.evrerel.flagship.features.sections.model.Alignment
import com.evrerel.flagship.features.sections.model.ArtPosition
import com.evrerel.flagship.features.sections.model.ArtWidth
import com.evrerel.flagship.features.sections.model.BaseFeatureItem
import com.evrerel.flagship.features.sections.model.BlurbItem
import com.evrerel.flagship.features.sections.model.Blurbs
import com.evrerel.flagship.features.sections.model.BulletType
import com.evrerel.flagship.features.sections.model.FontStyle
import com.evrerel.flagship.features.sections.model.HomepageStory
import com.evrerel.flagship.features.sections.model.LinkType
import com.evrerel.flagship.features.sections.model.OverlayStyle
import com.evrerel.flagship.features.sections.model.SubItemType
import com.evrerel.text.WpTextAppearanceSpan
import com.evrerel.view.FirstTextLineDrawable
import com.evrerel.view.FlowableTextView
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader
import com.washingtonpost.android.wapocontent.ReadIndicatorDataHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.math.max
import org.apache.commons.text.StringEscapeUtils

/**
 * Has no layout logic of its own: every measure and layout pass goes through the inner strategy
 * classes, which are inner so they can reach these child views and spacing fields directly.
 */
open class HomepageStoryView : ViewGroup {
    /**
     * Null until bindStory picks one. While it is null, onMeasure reports 0 unless the parent
     * forces an exact size, and onLayout places nothing.
     */
    private var layoutStrategy: BaseLayoutStrategy? = null
    private val mediaView: CellMediaView
    private val headlineView: CellHeadlineView
    private val deckView: FlowableTextView
    private val blurbView: BlurbView
    private val bylineView: CellBylineView
    private val saveButton: ImageButton
    private val authorView: TextView
    private val audioView: AudioView
    private val relatedLinksView: RelatedLinksView
    private var labelView: CellLabelView? = null
    /**
     * Set at the start of bindStory and read afterwards by applyVisibility and measureMedia, so
     * both see the story most recently bound.
     */
    private var story: HomepageStory? = null
    /**
     * Style applied as one span over the whole deck text. It comes from styled attribute index 0,
     * or homepagestory_blurb_style when that index is absent, and stays 0 when the view is built
     * without attributes.
     */
    private var blurbStyleRes: Int = 0

    /**
     * Pixel gaps between stacked children and between the media and the text beside it; the
     * constructor may replace both with dimensions from the styled attributes.
     */
    var verticalSpacing = 16 // px
    var horizontalGap = 16 // px

    /**
     * Forwarded to the audio view on every set, and reapplied by bindStory after audio is bound so
     * a fresh binding keeps the current mode.
     */
    var nightMode: Boolean = false
        set(value) {
            field = value
            audioView.nightMode = value
        }

    /**
     * Overwritten in the constructor with the cell_padding dimension. It is used for the byline's
     * half-padding offsets and, in the secondary strategy, to narrow the headline.
     */
    private var cellPadding = 16

    /**
     * Delegates with a default style attribute of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attrs?.let {
            val a = context.obtainStyledAttributes(
                it,
                com.washingtonpost.android.sections.R.styleable.HomepageStoryView,
                defStyleAttr,
                0
            )
            try {
                // Each read falls back to the field's current value when the attribute at that
                // styleable index is absent.
                verticalSpacing = a.getDimensionPixelSize(3, verticalSpacing)
                horizontalGap = a.getDimensionPixelSize(1, horizontalGap)
                val rowHorizontalGap = a.getDimensionPixelSize(2, 0)
                // The gap becomes the larger of the two dimensions, with a negative row gap
                // counted as 0. For example, 12 and 24 give 24, and 12 with no row value stays 12.
                horizontalGap = max(max(0, rowHorizontalGap), horizontalGap)

                blurbStyleRes = a.getResourceId(0, R.style.homepagestory_blurb_style)
            } finally {
                // The TypedArray is recycled even if a read throws, which is why it sits in
                // finally.
                a.recycle()
            }
        }

        // Inflates the card layout into this group, so the lookups below can find the child views
        // by id.
        LayoutInflater.from(context).inflate(R.layout.view_homepage_story, this, true)
        mediaView = findViewById(R.id.media)
        headlineView = findViewById(R.id.headline)
        deckView = findViewById(R.id.deck)
        blurbView = findViewById(R.id.blurb)
        bylineView = findViewById(R.id.byline)
        saveButton = findViewById(R.id.btn_save)
        authorView = findViewById(R.id.tv_author)
        if (context is SectionActivity) {
            val activity = context as SectionActivity
        }
        // The audio view is built in code rather than inflated and is appended as the last child.
        // It starts hidden until applyVisibility shows it for a story with audio.
        audioView = AudioView(context, null, 0)
        audioView.visibility = View.GONE
        addView(audioView)
        relatedLinksView = findViewById(R.id.related_links)
        // Keeps the byline to one line. FloatingBlurbStrategy later checks the byline's line count
        // to decide whether it fits beside the media.
        bylineView.setMaxLines(1)
        cellPadding = context.resources.getDimensionPixelSize(R.dimen.cell_padding)
    }

    /**
     * Must run before the view is measured. It stores the story, chooses layoutStrategy, sets
     * visibilities, then fills media, audio, deck, blurbs, byline, headline and related links.
     * Without a loader the media image is still added, but no URL is loaded into it. A non-null
     * readStatusDrawable is passed to the headline, and a trailing space is appended to the
     * headline text for it.
     */
    fun bindStory(story: HomepageStory, loader: AnimatedImageLoader?, readStatusDrawable: Drawable?) {
        this.story = story
        // Offsets are reset because the floating strategies set them during measure. A strategy
        // that never sets them then measures with no offset carried over from an earlier story.
        headlineView.setOffset(0, 0, 0)
        deckView.setOffset(0, 0, 0)
        blurbView.setOffset(0, 0, 0)
        val textAlignment = story.textAlignment
        // The story-level alignment goes to headline, deck, blurbs and related links, while the
        // byline is always start-aligned. The headline can be re-aligned further down from its own
        // alignment.
        val gravity =
            if (textAlignment != null) ModelHelper.toGravity(textAlignment) else Gravity.START
        headlineView.setTextGravity(gravity)
        deckView.setTextGravity(gravity)
        blurbView.setTextGravity(gravity)
        bylineView.setTextGravity(Gravity.START)
        relatedLinksView.textGravity = gravity

        // A feed layout type selects the primary or secondary strategy and sets the headline
        // padding. Without a layout type, the art position selects a strategy instead.
        story.item?.layoutType?.let { layoutTy ->

            val padding = context.resources.getDimensionPixelSize(R.dimen.cell_padding)

            val topPadding =
                context.resources.getDimensionPixelSize(R.dimen.primary_headline_padding_top)
            // Primary pads the headline on both sides and uses its own top padding; secondary pads
            // it on the left and top only.
            if (layoutTy == FeedModifier.LayoutType.PRIMARY) {
                layoutStrategy = PrimaryLayoutStrategy()
                headlineView.setPadding(padding, topPadding, padding, 0)
            } else if (layoutTy == FeedModifier.LayoutType.SECONDARY) {
                layoutStrategy = SecondaryLayoutStrategy()
                headlineView.setPadding(padding, padding, 0, 0)
            }
            // Has to run before the save-button check below, because applyVisibility is what shows
            // or hides the save button for this story.
            layoutStrategy!!.applyVisibility()
            // With no save button, the byline takes the left padding and setIsDotAtFirst(false).
            // With a button, the byline has no left padding and setIsDotAtFirst(true), since it
            // follows the button on the same row.
            if (saveButton.visibility == View.GONE) {
                bylineView.setPadding(padding, 0, padding, 0)
                bylineView.setIsDotAtFirst(false)
            } else {
                bylineView.setPadding(0, 0, padding, 0)
                bylineView.setIsDotAtFirst(true)
            }
        } ?: run {
            // A story with no media, or with media that has no art position, is treated as RIGHT.
            val position = story.media?.artPosition ?: ArtPosition.RIGHT
            // Side values: -1 = media on the left, 1 = media on the right
            layoutStrategy = when (position) {
                // The blurb-floating strategy is used for LEFT_OF_BLURB and RIGHT_OF_BLURB only
                // when a headline exists. Without a headline, left art uses FloatingLeftStrategy
                // and right art uses the plain floating strategy. Any position not listed falls
                // back to media on the right.
                ArtPosition.LEFT -> FloatingStrategy(-1)
                ArtPosition.LEFT_OF_BLURB -> if (story.headline == null) FloatingLeftStrategy() else FloatingBlurbStrategy(
                    -1
                )
                ArtPosition.RIGHT_OF_BLURB -> if (story.headline == null) FloatingStrategy(1) else FloatingBlurbStrategy(
                    1
                )
                ArtPosition.LOW -> LowLayoutStrategy()
                ArtPosition.LEFT_OF_HEADLINE -> FloatingStrategy(-1)
                ArtPosition.RIGHT_OF_HEADLINE -> FloatingStrategy(1)
                ArtPosition.BELOW_HEADLINE -> BelowHeadlineLayoutStrategy()
                ArtPosition.HIGH -> HighLayoutStrategy()
                else -> FloatingStrategy(1)
            }
            // Visibility is derived from the story stored at the top of this method, so it must
            // follow that assignment.
            layoutStrategy!!.applyVisibility()
        }

        story.media?.let {
            // Removes the image and overlay left by a previous bind before re-adding them; adding
            // a view that still has a parent would throw.
            mediaView.aspectLayout.removeAllViews()
            mediaView.aspectLayout
                .setAspectRatio(if (it.aspectRatio <= 0.0f) 1.0f else it.aspectRatio)
            loader?.let { loader -> mediaView.mediaImage.load(loader, it.url) }
            mediaView.aspectLayout.addView(mediaView.mediaImage)

            val overlay = it.overlay
            // The overlay label is shown only when it has at least one icon; text alone does not
            // make it visible.
            if (overlay != null && (overlay.prefixIcon != null || overlay.suffixIcon != null)) {
                mediaView.overlayView.visibility = View.VISIBLE
                if (overlay.prefixIcon != null) {
                    mediaView.overlayView.setCompoundDrawablesWithIntrinsicBounds(
                        CellMediaView.iconToDrawable(overlay.prefixIcon!!),
                        0, 0, 0
                    )
                }
                if (overlay.suffixIcon != null) {
                    mediaView.overlayView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0,
                        CellMediaView.iconToDrawable(overlay.suffixIcon!!), 0
                    )
                }
                // Builds the overlay label in two parts. Primary text gets the
                // overlay_media_caption style; then come two spaces and the secondary text, styled
                // default or live according to secondaryStyle. Any other secondaryStyle leaves the
                // secondary text without a span.
                val builder = SpannableStringBuilder()
                if (!TextUtils.isEmpty(overlay.text)) {
                    builder.append(overlay.text)
                    builder.setSpan(
                        WpTextAppearanceSpan(
                            mediaView.context,
                            R.style.overlay_media_caption
                        ),
                        0,
                        builder.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (!TextUtils.isEmpty(overlay.secondaryText)) {
                    val start = builder.length
                    // The two-space separator is added only after primary text, so secondary text
                    // on its own starts at index 0.
                    if (start > 0) {
                        builder.append("  ")
                    }
                    builder.append(overlay.secondaryText)
                    if (overlay.secondaryStyle == OverlayStyle.SECONDARY) {
                        builder.setSpan(
                            WpTextAppearanceSpan(
                                mediaView.context,
                                R.style.overlay_secondary_default
                            ),
                            start,
                            builder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } else if (overlay.secondaryStyle == OverlayStyle.LIVE) {
                        builder.setSpan(
                            WpTextAppearanceSpan(
                                mediaView.context,
                                R.style.overlay_secondary_live
                            ),
                            start,
                            builder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                // Margins and icon padding are raw pixel values and are not scaled for screen
                // density.
                val marginLp = mediaView.overlayView.layoutParams as MarginLayoutParams
                marginLp.bottomMargin = 20
                marginLp.leftMargin = 20
                mediaView.overlayView.compoundDrawablePadding = 10

                mediaView.overlayView.setText(builder)
                mediaView.aspectLayout.addView(mediaView.overlayView)
            } else {
                mediaView.overlayView.visibility = View.GONE
            }
            // The caption is set whether or not an overlay is shown.
            mediaView.setCaption(it.caption)
        }
        // Only audio that has a mediaId is handed to the audio view, and night mode is reapplied
        // after binding.
        story.audio?.let { audio ->
            if (audio.mediaId != null) {
                audioView.setAudio(audio)
                audioView.nightMode = nightMode
            }
        }
        // A missing deck becomes an empty string, and applyVisibility has already hidden the deck
        // view in that case.
        val deckStr = story.deck ?: ""
        val deck = SpannableStringBuilder(deckStr)
        deck.setSpan(
            WpTextAppearanceSpan(context, blurbStyleRes),
            0,
            deck.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // A lone blurb string is wrapped as a one-item Blurbs list with a NORMAL bullet. The blurb
        // view therefore always receives either the list form or null.
        var blurbs = story.blurbs
        if (blurbs == null && story.blurb != null) {
            val blurb = story.blurb
            val item = BlurbItem(blurb!!, BulletType.NORMAL)
            blurbs = Blurbs(listOf(item), null)
        }
        deckView.text = deck
        blurbView.setBlurbs(blurbs)
        bylineView.setSignature(story.signature)

        val headline = story.headline
        val articleUrl = story.link?.url
        val lastModifiedAt = story.link?.lastModified

        // Read before the headline is assigned. It is used as the bullet gap when the headline
        // text starts with a bullet character.
        val dotSpanWidth = headlineView.indicatorInset
        headlineView.headline = headline
        // The headline text is parsed as HTML into styled text. A blank or missing headline skips
        // all styling and clears the text instead.
        if (headline != null && !TextUtils.isEmpty(headline.text)) {
            val headSpan = SpannableStringBuilder()
            val textHtml = Html.fromHtml(headline.text, 0)
            headSpan.append(textHtml)
            if (readStatusDrawable != null) {
                headSpan.append(" ")
            }

            // Read when the stored read time of the first entry for this url is after the article's last modification
            fun isArticleRead(): Boolean {
                // Returns false without reading preferences when the for-your-news check is off.
                if (!Constants.IS_FOR_YOUR_NEWS_CHECK) {
                    return false
                }
                val sharedPreferences: SharedPreferences =
                    headlineView.context.getSharedPreferences(Constants.READ_STATUS_PREFERENCES, 0)
                val json: String? =
                    sharedPreferences.getString(Constants.PREF_KEY_ARTICLE_READ_STATUS_SET, null)
                val fetchedList: List<ReadIndicatorDataHolder>? =
                    if (json != null) Gson().fromJson<List<ReadIndicatorDataHolder>>(
                        json,
                        readStatusListType
                    ) else null
                // Only the first stored entry whose url matches this story's link url counts. No
                // stored list, or no match, means unread.
                val holder = fetchedList?.firstOrNull { it.url == articleUrl } ?: return false
                try {
                    // The modification time is first parsed as a UTC timestamp with milliseconds
                    // and a literal Z. On a parse failure it is parsed again as a timestamp with a
                    // zone offset. Any other failure, including a null lastModified or a second
                    // parse failure, is logged and the article counts as unread.
                    val lastModifiedDate: Date = try {
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                            .apply { timeZone = TimeZone.getTimeZone("UTC") }
                            .parse(lastModifiedAt)
                    } catch (e: ParseException) {
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(lastModifiedAt)
                    }
                    val readDate = holder.readDate
                    // The comparison is strict, so a read time equal to the modification time
                    // counts as unread.
                    if (readDate != null && readDate > lastModifiedDate) {
                        return true
                    }
                } catch (e: Exception) {
                    Log.e(
                        "getAllReadArticlesException",
                        e.stackTraceToString()
                    )
                }
                return false
            }

            // Read articles always keep the thin style. Unread ones use the highlight style (also
            // the default when fontStyle is null) or the normal style, and any other fontStyle
            // stays thin.
            val fontStyle = headline.fontStyle ?: FontStyle.HIGHLIGHT_STYLE
            var styleRes = headlineView.thinStyleRes
            if (!isArticleRead())
                when (fontStyle) {
                    FontStyle.HIGHLIGHT_STYLE -> styleRes = headlineView.highlightStyleRes
                    FontStyle.NORMAL_STYLE -> styleRes = headlineView.normalStyleRes
                    else -> {}
                }


            // A headline whose parsed text starts with a bullet character loses its first two
            // characters, the bullet and the one after it. The whole remaining text then gets a
            // BulletSpan instead, so the mark is drawn by the span.
            if (textHtml.length > 1 && textHtml[0] == '•') {
                headSpan.delete(0, 2)
                // The BulletSpan constructor that takes a radius exists only from API 28, so older
                // versions get the default bullet size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    headSpan.setSpan(
                        BulletSpan(
                            dotSpanWidth,
                            Color.BLACK,
                            headlineView.indicatorSize
                        ), 0, headSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    headSpan.setSpan(
                        BulletSpan(
                            dotSpanWidth,
                            Color.BLACK
                        ), 0, headSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // The story's headline color overrides the chosen style's color across the whole
            // headline span.
            val headlineColor = ModelHelper.headlineColor(headlineView.context, headline)

            headSpan.setSpan(
                WpTextAppearanceSpan(
                    headlineView.context,
                    styleRes
                ).apply { colorOverride = headlineColor },
                0,
                headSpan.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Only BULLET-type headlines get the headline view's first-line drawable; other types
            // pass null.
            fun headlineFirstLineDrawable(): FirstTextLineDrawable? {
                return if (headline.type == BulletType.BULLET) {
                    headlineView.firstLineDrawable
                } else {
                    null
                }
            }

            headlineView.setTextWithIndicators(
                headSpan, readStatusDrawable, headlineFirstLineDrawable()
            )

            // A headline with no alignment is treated as LEFT, which replaces the story alignment
            // set earlier; only INHERIT keeps the story alignment.
            val alignment = headline.alignment ?: Alignment.LEFT
            if (alignment !== Alignment.INHERIT) {
                headlineView.setTextGravity(ModelHelper.toGravity(alignment))
            }
        } else {
            headlineView.text = ""
        }
        // Hides the headline when its text ended up empty. This can override applyVisibility,
        // which shows the view for any non-null headline object.
        headlineView.visibility = if (TextUtils.isEmpty(headlineView.text)) View.GONE else View.VISIBLE
        relatedLinksView.setRelatedLinks(story.relatedLinks)

        // The byline is HTML-unescaped for the author view. When there is no byline, the old text
        // stays, but applyVisibility has already hidden the author view in that case.
        val byLine = story.signature?.byLine
        if (byLine != null) {
            val unescapedByline: String = StringEscapeUtils.unescapeHtml4(byLine)
            authorView.text = unescapedByline
        }
    }

    /**
     * These accessors hand out the child views so callers can bind or style them beyond bindStory.
     * getLabelView returns null until a floating strategy has measured and found a label.
     */
    fun getBlurbView(): ViewGroup {
        return blurbView
    }

    fun getBylineView(): CellBylineView {
        return bylineView
    }

    fun getDeckView(): FlowableTextView {
        return deckView
    }

    fun getHeadlineView(): CellHeadlineView {
        return headlineView
    }

    fun getLabelView(): CellLabelView? {
        return labelView
    }

    fun getMediaView(): CellMediaView? {
        return mediaView
    }

    fun getRelatedLinksView(): RelatedLinksView {
        return relatedLinksView
    }

    fun getSaveButton(): ImageButton {
        return saveButton
    }

    /**
     * All positioning comes from the strategy; before one is chosen, no child is laid out.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutStrategy?.layout(l, t, r, b)
    }

    /**
     * Without a strategy the view measures as 0 unless the spec is EXACTLY. resolveSize returns
     * the spec size only for EXACTLY and the smaller of 0 and the size for AT_MOST.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val strategy = layoutStrategy
        if (strategy == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec))
            return
        }
        strategy.measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Forwards to the media view.
     */
    fun setAspectRatio(ratio: Float) {
        mediaView.setAspectRatio(ratio)
    }

    fun setCaptionVisibility(visible: Boolean) {
        mediaView.setShowCaption(visible)
    }

    /**
     * Both calls run inside the outer view's own pass. measure must set the outer view's measured
     * size, and layout receives the outer view's bounds.
     */
    interface LayoutStrategy {
        fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int)
        fun layout(l: Int, t: Int, r: Int, b: Int)
    }

    /**
     * Inner so that it can reach the outer child views and fields; every concrete strategy derives
     * from it.
     */
    abstract inner class BaseLayoutStrategy : LayoutStrategy {
        /**
         * Returns the height a view adds to a stack, counting one verticalSpacing after it. A null
         * or GONE view adds nothing. Example: a 100 px view with spacing 16 adds 116.
         */
        fun getHeightWithSpacing(v: View?): Int {
            if (v == null) return 0
            if (v.visibility == View.GONE) return 0
            return v.measuredHeight + verticalSpacing
        }

        /**
         * Sets each child's visibility from the bound story alone. Text-dependent hiding, such as
         * an empty headline, happens later in bindStory. With no story, every content view, the
         * save button and the author view end up GONE.
         */
        fun applyVisibility() {
            mediaView.visibility = if (story?.media != null) View.VISIBLE else View.GONE
            audioView.visibility =
                if (story?.audio != null) View.VISIBLE else View.GONE
            headlineView.visibility =
                if (story?.headline != null) View.VISIBLE else View.GONE
            deckView.visibility =
                if (story?.deck?.isNotEmpty() == true) View.VISIBLE else View.GONE
            blurbView.visibility =
                if ((story?.blurbs?.items?.isNotEmpty() == true) || story?.blurb != null) View.VISIBLE else View.GONE
            bylineView.visibility =
                if (story?.signature?.let { !TextUtils.isEmpty(it.section) || !Utils.isNullOrEmpty(it.timestamp) } == true) View.VISIBLE else View.GONE
            relatedLinksView.visibility =
                if (story?.relatedLinks != null)
                    View.VISIBLE
                else
                    View.GONE

            val currentStory = story
            if (currentStory != null) {
                // The save button needs a link with a url, a first item that is a BaseFeatureItem
                // whose subItemType equals SubItemType.PRIMARY's string form, and a link type of
                // ARTICLE or GALLERY. A story without a link hides the button.
                val subItemType = (currentStory.items?.firstOrNull() as? BaseFeatureItem)?.subItemType
                currentStory.link?.let {
                    val linkType = it.type
                    val url = it.url
                    saveButton.visibility =
                        if (subItemType != null && url != null && (subItemType == SubItemType.PRIMARY.toString()) &&
                            (linkType == LinkType.ARTICLE || linkType == LinkType.GALLERY)) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                } ?: run {
                    saveButton.visibility = View.GONE
                }

                authorView.visibility =
                    if (currentStory.signature == null || TextUtils.isEmpty(currentStory.signature?.byLine))
                        View.GONE
                    else
                        View.VISIBLE
                // Returns early, so the hide-all fallback below runs only when no story is bound.
                return
            }
            saveButton.visibility = View.GONE
            authorView.visibility = View.GONE
        }
    }

    /**
     * Stacks its children top to bottom in array order at full content width; subclasses only
     * choose the order.
     */
    abstract inner class VerticalLayoutStrategy : BaseLayoutStrategy() {

        /**
         * The stacking order. Each of the three subclasses lists the same seven views in a
         * different sequence, and none includes the save button, author view or label, so these
         * strategies never measure or place those views.
         */
        abstract val children: Array<View>

        /**
         * Each visible child gets the full width less padding and a height limited to what
         * remains, with spacing before every child but the first. Example: zero padding, an
         * AT_MOST 1000 height, spacing 16, a 100 px headline and a 50 px deck give a total of 100
         * + 16 + 50 = 166. The deck is measured against 900 less its 16 px spacing.
         */
        override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)
            val horizontalPadding = paddingLeft + paddingRight
            var totalWidth = horizontalPadding
            var totalHeight = paddingTop + paddingBottom
            var availableHeight = Math.max(0, heightSize - totalHeight)
            var isFirst = true
            children.forEach { view ->
                if (view.visibility == GONE) return@forEach
                val spacing = if (isFirst) 0 else verticalSpacing
                // getChildMeasureSpec treats the spacing as padding, so the child may use at most
                // the remaining height minus that spacing. MATCH_PARENT makes the width exact when
                // the parent width is exact.
                view.measure(
                    getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(
                        makeMeasureSpec(availableHeight, heightMode),
                        spacing, LayoutParams.WRAP_CONTENT
                    )
                )
                totalWidth = Math.max(totalWidth, view.measuredWidth + horizontalPadding)
                totalHeight += spacing + view.measuredHeight
                availableHeight = Math.max(0, heightSize - totalHeight)
                isFirst = false
            }
            // resolveSize keeps the content size unless the parent's spec fixes or caps it.
            setVerticalMeasuredDimension(
                this@HomepageStoryView,
                resolveSize(totalWidth, widthMeasureSpec),
                resolveSize(totalHeight, heightMeasureSpec)
            )
        }

        /**
         * Mirrors measure: the first visible child is placed at paddingTop and each later one
         * verticalSpacing below the previous. Once a child's top reaches the bottom edge, that
         * child and every later one are not laid out in this pass.
         */
        override fun layout(l: Int, t: Int, r: Int, b: Int) {
            var top = paddingTop
            val left = paddingLeft
            val height = b - t - paddingBottom
            for (v in children) {
                if (v.visibility == GONE) continue
                if (top >= height) break
                v.layout(left, top, left + v.measuredWidth, top + v.measuredHeight)
                top += verticalSpacing + v.measuredHeight
            }
        }
    }

    /**
     * Text first, then the media, then audio and related links.
     */
    inner class LowLayoutStrategy : VerticalLayoutStrategy() {
        override val children: Array<View> =
            arrayOf(
                headlineView,
                deckView,
                blurbView,
                bylineView,
                mediaView,
                audioView,
                relatedLinksView
            )
    }

    /**
     * Headline, then the media, then the rest of the text, audio and related links.
     */
    inner class BelowHeadlineLayoutStrategy : VerticalLayoutStrategy() {
        override val children: Array<View> =
            arrayOf(
                headlineView,
                mediaView,
                deckView,
                blurbView,
                bylineView,
                audioView,
                relatedLinksView
            )
    }

    /**
     * Media on top, followed by all the text, audio and related links.
     */
    inner class HighLayoutStrategy : VerticalLayoutStrategy() {
        override val children: Array<View> =
            arrayOf(
                mediaView,
                headlineView,
                deckView,
                blurbView,
                bylineView,
                audioView,
                relatedLinksView
            )
    }

    /**
     * Builds a fixed header of media, headline, author line, and a row holding the save button and
     * byline, with no verticalSpacing between these pieces. Deck, blurb, audio and related links
     * follow below the header, each with spacing.
     */
    inner class PrimaryLayoutStrategy : BaseLayoutStrategy() {
        val children: Array<View> =
            arrayOf(deckView, blurbView, audioView, relatedLinksView)

        /**
         * The media is measured at full width against the remaining height. Headline, author and
         * byline get exact widths and unspecified heights, so each takes its full text height.
         */
        override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val heightMode = MeasureSpec.getMode(heightMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)
            val horizontalPadding = paddingLeft + paddingRight
            var totalWidth = horizontalPadding
            var totalHeight = paddingTop + paddingBottom
            var availableHeight = Math.max(0, heightSize - totalHeight)

            if (mediaView.visibility != GONE) {
                mediaView.measure(
                    getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(
                        makeMeasureSpec(availableHeight, heightMode),
                        0,
                        LayoutParams.WRAP_CONTENT
                    )
                )
                totalWidth = Math.max(totalWidth, horizontalPadding + mediaView.measuredWidth)
                totalHeight += mediaView.measuredHeight
            }

            // The height spec is UNSPECIFIED, so the size passed is only a hint and the headline
            // is not capped.
            if (headlineView.visibility != GONE) {
                val width =
                    Math.max(
                        0,
                        MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
                    )
                val heightSpec = makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(heightMeasureSpec)),
                    MeasureSpec.UNSPECIFIED
                )
                headlineView.measure(
                    makeMeasureSpec(
                        width,
                        MeasureSpec.EXACTLY
                    ), heightSpec
                )

                totalHeight += headlineView.measuredHeight
                availableHeight = Math.max(0, heightSize - totalHeight)
            }

            // The author line adds its height directly with no spacing. availableHeight shrinks
            // after each header piece, so the listed children below only get what is left.
            if (authorView.visibility != GONE) {
                val widthSpecByline = makeMeasureSpec(
                    Math.max(
                        0,
                        MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
                    ), MeasureSpec.EXACTLY
                );
                val heightSpecByline = makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

                authorView.measure(widthSpecByline, heightSpecByline);

                totalHeight += authorView.measuredHeight
                availableHeight = Math.max(0, heightSize - totalHeight)
            }
            // The save button is measured unbounded in height and only hinted in width, so it
            // takes its own preferred size.
            if (saveButton.visibility != GONE) {

                val widthSpecByline = makeMeasureSpec(
                    Math.max(
                        0,
                        MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight,
                    ), MeasureSpec.UNSPECIFIED
                )
                val heightSpecByline = makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

                saveButton.measure(widthSpecByline, heightSpecByline)

            }

            // The byline's width is the content width minus the save button's width, matching
            // layout, which starts the byline right after the button. widthOf gives 0 when the
            // button is GONE.
            if (bylineView.visibility != GONE) {
                val width =
                    Math.max(
                        0,
                        MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight - widthOf(
                            saveButton
                        )
                    )
                val heightSpec = makeMeasureSpec(
                    Math.max(0, MeasureSpec.getSize(heightMeasureSpec)),
                    MeasureSpec.UNSPECIFIED
                )
                bylineView.measure(
                    makeMeasureSpec(
                        width,
                        MeasureSpec.EXACTLY
                    ), heightSpec
                )

            }

            // The save button/byline row adds the save button's measured height when the button is
            // shown, otherwise the byline height plus half the cell padding.
            if (saveButton.visibility != GONE || bylineView.visibility != GONE) {
                // Example: a 48 px button makes the row add 48 whatever the byline's height.
                // Without the button, a 20 px byline with cellPadding 16 adds 28.
                totalHeight += if (saveButton.visibility != GONE) saveButton.measuredHeight
                else bylineView.measuredHeight + cellPadding / 2
                availableHeight = Math.max(0, heightSize - totalHeight)
            }


            // The listed children follow with one verticalSpacing before each, including the
            // first, and are measured against the remaining height.
            children.forEach { view ->
                if (view.visibility == GONE) return@forEach
                view.measure(
                    getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT),
                    getChildMeasureSpec(makeMeasureSpec(availableHeight, heightMode), verticalSpacing, LayoutParams.WRAP_CONTENT)
                )
                totalWidth = Math.max(totalWidth, view.measuredWidth + horizontalPadding)
                totalHeight += verticalSpacing + view.measuredHeight
                availableHeight = Math.max(0, heightSize - totalHeight)
            }
            setPrimaryMeasuredDimension(
                this@HomepageStoryView,
                resolveSize(totalWidth, widthMeasureSpec),
                resolveSize(totalHeight, heightMeasureSpec)
            )
        }

        /**
         * Must follow measure's order: header pieces stacked without spacing, then the byline row,
         * then the listed children, each followed by verticalSpacing.
         */
        override fun layout(l: Int, t: Int, r: Int, b: Int) {
            var top = paddingTop
            val left = paddingLeft
            val height = b - t - paddingBottom
            if (mediaView.visibility != GONE) {
                val width = mediaView.measuredWidth
                val mHeight = mediaView.measuredHeight
                mediaView.layout(left, top, left + width, top + mHeight)
                top += mHeight
            }

            if (headlineView.visibility != GONE) {
                val mHeight = headlineView.measuredHeight
                headlineView.layout(left, top, r, top + mHeight)
                top += mHeight
            }

            if (authorView.visibility != GONE) {
                val mHeight = authorView.measuredHeight
                authorView.layout(left, top, r, top + authorView.measuredHeight)
                top += mHeight
            }

            // The save button sits at the left edge of its row, and top moves past it. The byline
            // block below moves top back up so the byline lands on the same row.
            if (saveButton.visibility != GONE) {
                val width = saveButton.measuredWidth
                val mHeight = saveButton.measuredHeight
                saveButton.layout(left, top, left + width, top + mHeight)
                top += saveButton.measuredHeight
            }

            if (bylineView.visibility != GONE) {
                var leftXMargin = if (saveButton.visibility != GONE)
                    left + saveButton.measuredWidth
                else
                    left

                if (saveButton.visibility != GONE) {
                    // Byline is centred vertically on the save button row
                    top -= saveButton.measuredHeight
                    // Example: a 48 px button and a 20 px byline put the byline at the row top
                    // plus 24 minus 10, that is 14 px down.
                    bylineView.layout(
                        leftXMargin,
                        top + saveButton.measuredHeight / 2 - bylineView.measuredHeight / 2,
                        leftXMargin + bylineView.measuredWidth,
                        top + saveButton.measuredHeight / 2 + bylineView.measuredHeight / 2
                    )
                }else{
                    // Without a button, the byline is placed half the cell padding below the
                    // header, matching the cellPadding / 2 counted in measure.
                    bylineView.layout(leftXMargin, top + cellPadding / 2 , leftXMargin + bylineView.measuredWidth, top + cellPadding / 2 + bylineView.measuredHeight)
                    top += bylineView.measuredHeight + cellPadding / 2
                }
            }

            // Children whose top starts at or past the bottom edge are skipped. The loop still
            // goes on to check the later children.
            children.forEach { v ->
                if (v.visibility == GONE) return@forEach
                if (top >= height) {
                    return@forEach
                }
                v.layout(left, top, left + v.measuredWidth, top + v.measuredHeight)
                top += verticalSpacing + v.measuredHeight
            }

        }
    }

    /**
     * Secondary feed layout built on the floating strategy with the media at the right. The
     * headline gets no offset and is narrowed by the media and cell padding, while author, save
     * button and byline are placed under it at the left edge.
     */
    inner class SecondaryLayoutStrategy : FloatingStrategy(1) {

        /**
         * The first argument is used as the left edge; layout passes the left padding there.
         */
        override fun layoutAuthor(widthMeasureSpec: Int, top: Int) {
            if (authorView.visibility == GONE) return
            val width = authorView.measuredWidth
            val height = authorView.measuredHeight
            authorView.layout(widthMeasureSpec, top, widthMeasureSpec + width, top + height)
        }

        /**
         * Puts the byline on the row under the headline and author line, shifted right past the
         * save button when one is shown. With a button the byline is centred on the button's
         * height; without one it is placed half the cell padding down.
         */
        override fun layoutBylineBeside(widthMeasureSpec: Int, mediaWidth: Int, top: Int) {
            if (bylineView.visibility == GONE) return
            var left = widthMeasureSpec
            var rowTop = top
            if (saveButton.visibility != GONE) {
                left += saveButton.measuredWidth
            }
            if (headlineView.visibility != GONE) {
                rowTop += headlineView.measuredHeight
            }
            if (authorView.visibility != GONE) {
                rowTop += authorView.measuredHeight
            }
            if (saveButton.visibility != GONE) {
                bylineView.layout(
                    left,
                    rowTop + saveButton.measuredHeight / 2 - bylineView.measuredHeight / 2,
                    left + bylineView.measuredWidth,
                    rowTop + saveButton.measuredHeight / 2 + bylineView.measuredHeight / 2
                )
                return
            }
            bylineView.layout(
                left,
                rowTop + cellPadding / 2,
                left + bylineView.measuredWidth,
                rowTop + cellPadding / 2 + bylineView.measuredHeight
            )
        }

        override fun layoutHeadline(widthMeasureSpec: Int, top: Int) {
            if (headlineView.visibility == GONE) return
            val height = headlineView.measuredHeight
            headlineView.layout(
                widthMeasureSpec,
                top,
                widthMeasureSpec + headlineView.measuredWidth,
                top + height
            )
        }

        override fun layoutSaveButton(widthMeasureSpec: Int, top: Int) {
            if (saveButton.visibility == GONE) return
            val width = saveButton.measuredWidth
            val height = saveButton.measuredHeight
            saveButton.layout(widthMeasureSpec, top, widthMeasureSpec + width, top + height)
        }

        /**
         * bylineSingleLine is cleared first, so layout never takes the single-line path in this
         * strategy. The byline's width is the content width minus the save button and the media.
         */
        override fun measureByline(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            bylineSingleLine = false
            if (bylineView.visibility == GONE) return
            val width =
                max(
                    0,
                    getSize(widthMeasureSpec) - paddingLeft - paddingRight - widthOf(saveButton)
                ) - widthOf(mediaView)
            val height = max(0, getSize(heightMeasureSpec))
            bylineView.measure(
                makeMeasureSpec(width, EXACTLY),
                makeMeasureSpec(height, MeasureSpec.UNSPECIFIED)
            )
        }

        /**
         * The headline shares its row with the right-side media, so its width loses the media
         * width and cellPadding; its offset is cleared.
         */
        override fun measureHeadline(widthMeasureSpec: Int) {
            if (headlineView.visibility == GONE) return
            val width =
                max(
                    0,
                    getSize(widthMeasureSpec) - paddingRight - paddingLeft - widthOf(mediaView) - cellPadding
                )
            headlineView.setOffset(0, 0, 0)
            headlineView.measure(makeMeasureSpec(width, EXACTLY), 0)
        }
    }

    /**
     * Places the media at one side of the text: side 1 puts it at the right edge, and any other
     * value puts it at the left. measure sets the offsets of headline, deck and blurb from the
     * media size and sums the text heights. It stores in bylineTop where audio and related links
     * start, and layout reads that value, so it relies on measure having run first.
     */
    open inner class FloatingStrategy(protected val side: Int) : BaseLayoutStrategy() {

        /**
         * Set by the measureByline overrides. It decides whether layoutBylineBeside puts the
         * byline under the text column or below the taller of the text and the media.
         */
        protected var bylineSingleLine: Boolean = false
        /**
         * Written at the end of measure as paddingTop plus the taller of the text column and the
         * media; layout starts the audio view there.
         */
        private var bylineTop: Int = 0

        override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // The save button is measured here, but this class's own layout never places it; only
            // an override of layoutSaveButton does.
            if (saveButton.visibility != GONE) {

                val widthSpecByline = makeMeasureSpec(
                    Math.max(
                        0,
                        MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight,
                    ), MeasureSpec.UNSPECIFIED
                )
                val heightSpecByline = makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

                saveButton.measure(widthSpecByline, heightSpecByline);

            }
            measureMedia(widthMeasureSpec)
            measureAudio(widthMeasureSpec)
            // The label is looked up again on every measure and may be absent. When present and
            // visible, it gets the full content width and an unspecified height.
            labelView = this@HomepageStoryView.findViewById(R.id.label)
            if (labelView != null) {
                if (labelView!!.visibility != GONE) {
                    val width =
                        max(
                            0,
                            MeasureSpec.getSize(widthMeasureSpec) - paddingRight - paddingLeft
                        )
                    labelView!!.measure(
                        makeMeasureSpec(
                            width,
                            MeasureSpec.EXACTLY
                        ), 0
                    )
                }
            }
            // Order matters. Headline offsets use the media size, the deck's offset uses the
            // headline height, and the blurb's offset uses both the headline and the deck, so the
            // media must be measured first and the text from top to bottom.
            measureHeadline(widthMeasureSpec)
            measureDeck(widthMeasureSpec)
            measureBlurb(widthMeasureSpec)
            measureByline(widthMeasureSpec, heightMeasureSpec)
            // The author line is narrowed by the media width but gets no offset.
            if (authorView.visibility != GONE) {
                val width =
                    max(
                        0,
                        MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight - widthOf(
                            mediaView
                        )
                    )
                authorView.measure(
                    makeMeasureSpec(
                        width,
                        MeasureSpec.EXACTLY
                    ), 0
                )
            }
            measureRelatedLinks(widthMeasureSpec)
            // h sums the text column. Label, deck and blurb count their spacing; headline and
            // author line do not; then comes the save button's height or, without it, the
            // byline's. Example: a 120 px headline, 40 px deck, spacing 16 and 30 px byline, with
            // no label, blurb or author, give 120 + 56 + 30 = 206. That beats a 200 px media, so
            // bylineTop is 206 plus paddingTop.
            var h: Int = getHeightWithSpacing(labelView)
            h += heightOf(headlineView)
            h += getHeightWithSpacing(deckView)
            h += getHeightWithSpacing(blurbView)

            h += heightOf(authorView)

            if (saveButton.visibility != GONE || bylineView.visibility != GONE) {
                h += if (saveButton.visibility != GONE) saveButton.measuredHeight
                else bylineView.measuredHeight
            }

            // In both branches the column height is raised to at least the media height, so audio
            // and related links start below the media.
            if (!bylineSingleLine) h = max(heightOf(mediaView), h)

            if (bylineSingleLine) h = max(h, heightOf(mediaView))

            bylineTop = h + paddingTop
            // Audio and related links stack under that point, each followed by spacing. The
            // reported width is the spec size whatever its mode.
            h += getHeightWithSpacing(audioView) + getHeightWithSpacing(relatedLinksView)
            h += paddingTop + paddingBottom
            setFloatingMeasuredDimension(
                this@HomepageStoryView,
                getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec)
            )
        }

        /**
         * Media width is the fraction of the content width given by artWidth (SMALL when unset),
         * narrowed further for portrait ratios. Example: a 300 px content width and an
         * imageFraction of 0.5 give a group of 150. A ratio of 0.75 then gives round(112.5) = 113,
         * while ratios of 1 or more keep 150. story must already be bound, as it is read with !!.
         */
        protected fun measureMedia(widthMeasureSpec: Int) {
            if (mediaView.visibility == GONE) return
            val media = story!!.media
            val artWidth =
                if (media != null && media.artWidth != null) media.artWidth
                else ArtWidth.SMALL
            val parentWidth = max(
                0,
                getSize(widthMeasureSpec) - paddingLeft - paddingRight
            ).toFloat()
            val groupWidth = (parentWidth * artWidth!!.imageFraction).toInt()
            var aspectRatio = media?.aspectRatio ?: 1.0f
            if (aspectRatio <= 0.0f) {
                aspectRatio = 1.0f
            }
            val mediaWidth: Int = if (aspectRatio < 1.0f) {
                Math.round(groupWidth * aspectRatio)
            } else {
                groupWidth
            }
            val mediaWidMeasureSpec = makeMeasureSpec(mediaWidth, MeasureSpec.EXACTLY)

            val heightSpec = makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)// to support wrap_content in mediaView child

            mediaView.measure(
                mediaWidMeasureSpec,
                heightSpec
            )
        }

        /**
         * Audio spans the full content width and sizes its own height.
         */
        protected fun measureAudio(widthMeasureSpec: Int) {
            if (audioView != null && audioView.visibility != GONE) {
                audioView.measure(
                    makeMeasureSpec(
                        max(
                            0,
                            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
                        ), MeasureSpec.EXACTLY
                    ), makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
            }
        }

        /**
         * Related links span the full content width and size their own height.
         */
        protected fun measureRelatedLinks(widthMeasureSpec: Int) {
            if (relatedLinksView.visibility == GONE) return
            relatedLinksView.measure(
                makeMeasureSpec(
                    max(
                        0,
                        MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
                    ), MeasureSpec.EXACTLY
                ), makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
        }

        /**
         * The headline spans the full content width. It is given, as its offset, the media width
         * plus the gap, the media height plus spacing, and the side.
         */
        protected open fun measureHeadline(widthMeasureSpec: Int) {
            if (headlineView.visibility == GONE) return
            val width =
                max(
                    0,
                    getSize(widthMeasureSpec) - paddingRight - paddingLeft
                )
            headlineView.setOffset(
                widthOf(mediaView) + horizontalGap,
                heightOf(mediaView) + verticalSpacing,
                side
            )
            headlineView.measure(makeMeasureSpec(width, EXACTLY), 0)
        }

        /**
         * The deck gets an offset only if its top lies above the media's bottom plus spacing, and
         * the vertical part is the overlap that remains. Example: paddingTop 0, no label, a 100 px
         * headline and spacing 16 put the deck top at 116. A 200 px media then gives 200 - 116 +
         * 16 = 100. A deck starting at or below 216 gets no offset.
         */
        protected open fun measureDeck(widthMeasureSpec: Int) {
            if (deckView.visibility == GONE) return
            val height = heightOf(mediaView)
            val width = widthOf(mediaView)
            val labelHeight: Int = getHeightWithSpacing(labelView)
            val top = paddingTop + labelHeight + getHeightWithSpacing(headlineView)
            val availableWidth = max(
                0,
                getSize(widthMeasureSpec) - paddingLeft - paddingRight
            )
            if (top < paddingTop + height + verticalSpacing) {
                deckView.setOffset(
                    width + horizontalGap,
                    (paddingTop + height) - top + verticalSpacing,
                    side
                )
            } else {
                deckView.setOffset(0, 0, 0)
            }
            deckView.measure(makeMeasureSpec(availableWidth, EXACTLY), 0)
        }

        /**
         * Same rule as the deck, with the deck's height and spacing added to the blurb's top.
         * Continuing the deck example, a 40 px deck moves the blurb top to 172, which leaves 200 -
         * 172 + 16 = 44.
         */
        protected open fun measureBlurb(widthMeasureSpec: Int) {
            if (blurbView.visibility == GONE) return
            val height = heightOf(mediaView)
            val width = widthOf(mediaView)
            val labelHeight: Int = getHeightWithSpacing(labelView)
            val top = paddingTop + labelHeight + getHeightWithSpacing(headlineView) +
                getHeightWithSpacing(deckView)
            val availableWidth = max(
                0,
                getSize(widthMeasureSpec) - paddingLeft - paddingRight
            )
            if (top < paddingTop + height + verticalSpacing) {
                blurbView.setOffset(
                    width + horizontalGap,
                    paddingTop + height - top + verticalSpacing,
                    side
                )
            } else {
                blurbView.setOffset(0, 0, 0)
            }
            blurbView.measure(makeMeasureSpec(availableWidth, EXACTLY), 0)
        }

        /**
         * The byline is narrowed by the media width and the gap and gets no offset.
         */
        protected open fun measureByline(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            if (bylineView.visibility == GONE) return
            val width =
                max(
                    0,
                    getSize(widthMeasureSpec) - paddingLeft - paddingRight
                ) - widthOf(mediaView) - horizontalGap
            bylineView.measure(makeMeasureSpec(width, EXACTLY), 0)
        }

        /**
         * The first argument is used as the left edge and top is the padding top passed by layout.
         * A single-line byline goes under the text column, shifted past the media when the media
         * is not on the right. Otherwise the byline goes below whichever is taller, the text
         * column with the author line or the media with its spacing.
         */
        protected open fun layoutBylineBeside(widthMeasureSpec: Int, mediaWidth: Int, top: Int) {
            if (bylineView.visibility == GONE) return
            var left = widthMeasureSpec
            if (bylineSingleLine) {
                var availableTop = 0
                if (side != 1) {
                    left += mediaWidth + horizontalGap
                }

                if (labelView != null && labelView!!.visibility != GONE) {
                    availableTop += labelView!!.measuredHeight + verticalSpacing
                }
                if (headlineView.visibility != GONE) {
                    availableTop += headlineView.measuredHeight + verticalSpacing
                }
                if (deckView.visibility != GONE) {
                    availableTop += deckView.getMeasuredHeight() + verticalSpacing
                }
                if (blurbView.visibility != GONE) {
                    availableTop += blurbView.getMeasuredHeight() + verticalSpacing
                }

                availableTop += top
                bylineView.layout(
                    left,
                    availableTop,
                    left + bylineView.getMeasuredWidth(),
                    availableTop + bylineView.getMeasuredHeight()
                )

            } else {
                // Example: no label, a 100 px headline, a 40 px deck, spacing 16, no blurb or
                // author, and a 200 px media. The column gives 172 and the media 216, so the
                // byline starts 216 below top.
                var availableTop: Int = getHeightWithSpacing(labelView)
                availableTop += getHeightWithSpacing(headlineView)
                availableTop += getHeightWithSpacing(deckView)
                availableTop += getHeightWithSpacing(blurbView)
                availableTop += heightOf(authorView)

                if (!bylineSingleLine) availableTop =
                    max(getHeightWithSpacing(mediaView), availableTop)

                availableTop += top
                bylineView.layout(
                    left,
                    availableTop,
                    left + bylineView.getMeasuredWidth(),
                    availableTop + bylineView.getMeasuredHeight()
                )
            }
        }

        /**
         * The headline top sits below the label's height, without spacing, at the x from
         * getHeadlineX.
         */
        protected open fun layoutHeadline(widthMeasureSpec: Int, top: Int) {
            if (headlineView.visibility == GONE) return
            val height: Int = heightOf(labelView)
            val left = getHeadlineX()
            headlineView.layout(
                left,
                paddingTop + height,
                left + headlineView.getMeasuredWidth(),
                paddingTop + height + headlineView.getMeasuredHeight()
            )
        }

        // The save button is not placed by the floating layouts unless a subclass does it
        open fun layoutSaveButton(widthMeasureSpec: Int, top: Int) {
        }

        // The author line is not placed by the floating layouts unless a subclass does it
        open fun layoutAuthor(widthMeasureSpec: Int, top: Int) {
        }

        /**
         * These hooks give the x of each text view. The base class places them all at the left
         * padding, and FloatingLeftStrategy moves them past the media.
         */
        protected open fun getHeadlineX(): Int {
            return paddingLeft
        }

        protected open fun getDeckX(): Int {
            return paddingLeft
        }

        protected open fun getBlurbX(): Int {
            return paddingLeft
        }

        protected open fun getBylineX(): Int {
            return paddingLeft
        }

        /**
         * Places the media at its side first, then the label, headline, author, save button, deck,
         * blurb and byline, and finally audio and related links from bylineTop. Deck and blurb
         * tops repeat the sums used for their offsets in measure, so the two must stay in step.
         */
        override fun layout(l: Int, t: Int, r: Int, b: Int) {
            val left = paddingLeft
            val da = paddingTop

            val right = r - l - paddingRight
            val mediaWidth = mediaView.measuredWidth
            val mediaHeight = mediaView.measuredHeight
            if (mediaView.visibility != GONE) {
                if (side == 1) {
                    val x = right - mediaWidth
                    mediaView.layout(x, da, x + mediaWidth, da + mediaHeight)
                } else {
                    mediaView.layout(left, da, left + mediaWidth, da + mediaHeight)
                }
            }
            if (labelView != null && labelView!!.visibility != GONE) {
                val height = labelView!!.measuredHeight
                val start = left
                // With the media on the left, the label starts past the media and the gap;
                // otherwise it starts at the left padding.
                if (side == 0 || side == -1) {
                    labelView!!.layout(
                        start + mediaWidth + horizontalGap,
                        da,
                        start + labelView!!.measuredWidth,
                        da + height
                    )
                } else {
                    labelView!!.layout(
                        start,
                        da,
                        start + labelView!!.measuredWidth,
                        da + height
                    )
                }
            }
            layoutHeadline(left, da)
            // Author and save button positions stack under the headline; these calls place nothing
            // unless a subclass overrides them.
            layoutAuthor(left, paddingTop + heightOf(headlineView))
            layoutSaveButton(left, paddingTop + heightOf(headlineView) + heightOf(authorView))
            if (deckView.visibility != GONE) {
                val height = deckView.getMeasuredHeight()
                val top = paddingTop + getHeightWithSpacing(labelView) + getHeightWithSpacing(
                    headlineView
                )
                val deckX = getDeckX()
                deckView.layout(
                    deckX,
                    top,
                    deckX + deckView.getMeasuredWidth(),
                    top + height
                )
            }
            if (blurbView.visibility != GONE) {
                val height = blurbView.getMeasuredHeight()
                val top = paddingTop + getHeightWithSpacing(labelView) + getHeightWithSpacing(
                    headlineView
                ) + getHeightWithSpacing(deckView)
                val blurbX = getBlurbX()
                blurbView.layout(
                    blurbX,
                    top,
                    blurbX + blurbView.getMeasuredWidth(),
                    top + height
                )
            }
            layoutBylineBeside(left, mediaWidth, da)

            // bylineTop comes from the last measure, so audio and related links sit below both the
            // text column and the media.
            var bottom = bylineTop
            if (audioView.visibility != GONE) {
                val audioViewHeight = audioView.measuredHeight
                val audioViewLeft = paddingLeft
                audioView.layout(
                    audioViewLeft,
                    bottom,
                    audioViewLeft + audioView.measuredWidth,
                    bottom + audioViewHeight
                )
                bottom += getHeightWithSpacing(audioView)
            }

            if (relatedLinksView.visibility != GONE) {
                val relatedLinksViewLeft = paddingLeft
                relatedLinksView.layout(
                    relatedLinksViewLeft,
                    bottom,
                    relatedLinksViewLeft + relatedLinksView.measuredWidth,
                    bottom + relatedLinksView.measuredHeight
                )
            }
        }
    }

    /**
     * Puts the headline across the full width on top, with the media below it beside the deck,
     * blurb and byline. side 1 places the media at the right edge; any other side places it at the
     * byline x.
     */
    open inner class FloatingBlurbStrategy(side: Int) : FloatingStrategy(side) {

        /**
         * The headline sits above the media, so it gets the full width and no offset.
         */
        override fun measureHeadline(widthMeasureSpec: Int) {
            if (headlineView.visibility == GONE) return
            val width = max(
                0,
                MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            )
            headlineView.setOffset(0, 0, 0)
            headlineView.measure(makeMeasureSpec(width, EXACTLY), 0)
        }

        /**
         * The blurb's offset height is whatever part of the media height plus spacing the deck has
         * not already covered. Example: a 200 px media with spacing 16 gives 216, and an 80 px
         * deck takes 96, which leaves 120. A deck at least as tall as that leaves 0.
         */
        override fun measureBlurb(widthMeasureSpec: Int) {
            if (blurbView.visibility == GONE) return
            val height = getHeightWithSpacing(mediaView)
            val slidex = widthOf(mediaView) + horizontalGap
            val availableWidth = max(
                0,
                MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            )
            val availableTop =
                if (deckView.visibility != GONE) {
                    max(
                        0,
                        height - getHeightWithSpacing(deckView)
                    )
                } else {
                    height
                }
            blurbView.setOffset(slidex, availableTop, side)
            blurbView.measure(makeMeasureSpec(availableWidth, EXACTLY), 0)
        }

        /**
         * The deck starts level with the media's top, so its offset covers the full media height
         * plus spacing.
         */
        override fun measureDeck(widthMeasureSpec: Int) {
            if (deckView.visibility == GONE) return
            val height = getHeightWithSpacing(mediaView)
            val width = widthOf(mediaView)
            val availableWidth = max(
                0,
                MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            )
            deckView.setOffset(width + horizontalGap, height, side)
            val wSpec = makeMeasureSpec(availableWidth, EXACTLY)
            deckView.measure(wSpec, 0)
        }

        /**
         * Tries the byline beside the media first and keeps that only when it fits on one line;
         * otherwise the byline is measured again at full width. The beside attempt is skipped when
         * the blurb's last child shows its text.
         */
        override fun measureByline(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            if (bylineView.visibility == GONE) return
            val availableWidth = max(
                0,
                MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            )
            val mediaHeight = heightOf(mediaView)
            val mediaWidth = widthOf(mediaView)
            bylineSingleLine = false
            // Try the byline beside the media unless the blurb's last text part is showing
            var tryBesideMedia = true
            if (blurbView.childCount > 0) {
                val lastChild = blurbView.getChildAt(blurbView.childCount - 1) as FlowableTextView
                if (lastChild.textView.visibility != GONE && blurbView.visibility != GONE) {
                    tryBesideMedia = false
                }
            }
            if (tryBesideMedia) {
                val width = availableWidth - mediaWidth - horizontalGap
                // forceLayout drops the cached measurement, so measuring again at a new width is
                // not skipped as a repeat.
                bylineView.forceLayout()
                bylineView.measure(makeMeasureSpec(width, EXACTLY), 0)
                if (bylineView.layout.lineCount == 1) {
                    bylineSingleLine = true
                }
            }
            if (!bylineSingleLine) {
                bylineView.forceLayout()
                bylineView.measure(makeMeasureSpec(availableWidth, EXACTLY), 0)
            }
        }

        /**
         * Adds a header (padding, headline, audio and related links with spacing) to the taller of
         * the media and the deck-and-blurb column. A single-line byline counts inside the column;
         * a wrapped one is added after it. Example: media 200, deck 80, blurb 60 and spacing 16
         * give a column of 156. A 20 px single-line byline then yields max(200, 192) = 200, and a
         * wrapped one max(200, 156) + 36 = 236, each plus the header.
         */
        override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            measureMedia(widthMeasureSpec)
            measureAudio(widthMeasureSpec)
            measureHeadline(widthMeasureSpec)
            measureDeck(widthMeasureSpec)
            measureBlurb(widthMeasureSpec)
            measureByline(widthMeasureSpec, heightMeasureSpec)
            measureRelatedLinks(widthMeasureSpec)
            
            val mediaBottom = heightOf(mediaView)
            val deckBlurbBottom =
                getHeightWithSpacing(deckView) + heightOf(blurbView)
            var headerBottom = paddingTop + paddingBottom
            headerBottom += getHeightWithSpacing(headlineView)
            headerBottom += getHeightWithSpacing(audioView)
            headerBottom += getHeightWithSpacing(relatedLinksView)

            val storyBottom = if (bylineSingleLine) {
                max(mediaBottom, deckBlurbBottom + getHeightWithSpacing(bylineView)) + headerBottom
            } else {
                max(mediaBottom, deckBlurbBottom) + getHeightWithSpacing(
                    bylineView
                ) + headerBottom
            }


            setBlurbMeasuredDimension(
                this@HomepageStoryView,
                getSize(widthMeasureSpec),
                resolveSize(storyBottom, heightMeasureSpec)
            )
        }

        /**
         * Walks from top to bottom: the headline, then the media and deck starting at the same
         * top, the blurb under the deck, then the byline. The byline goes either in the column
         * beside the media or under the media's bottom.
         */
        override fun layout(l: Int, t: Int, r: Int, b: Int) {
            var left = paddingLeft
            var top = paddingTop
            val right = r - l - paddingRight
            if (headlineView.visibility != GONE) {
                val height = headlineView.measuredHeight
                headlineView.layout(left, top, left + headlineView.measuredWidth, top + height)
                top += height + verticalSpacing
            }
            val floatingWidth = widthOf(mediaView)
            // floatingHeight is the media's bottom edge, used to push a wrapped byline below the
            // media.
            val floatingHeight = heightOf(mediaView) + top
            if (mediaView.visibility != GONE) {
                if (side == 1) {
                    val mediaLeft = right - floatingWidth
                    mediaView.layout(mediaLeft, top, mediaLeft + floatingWidth, floatingHeight)
                } else {
                    val mediaLeft = getBylineX()
                    mediaView.layout(mediaLeft, top, mediaLeft + floatingWidth, floatingHeight)
                }
            }
            if (deckView.visibility != GONE) {
                val deckX = getDeckX()
                val height = deckView.measuredHeight
                deckView.layout(deckX, top, deckX + deckView.measuredWidth, top + height)
                top += height + verticalSpacing
            }

            if (blurbView.visibility != GONE) {
                val blurbX = getBlurbX()
                val height = blurbView.measuredHeight
                blurbView.layout(blurbX, top, blurbX + blurbView.measuredWidth, top + height)
                top += height + verticalSpacing
            }
            if (bylineView.visibility != GONE) {
                if (bylineSingleLine) {
                    left =
                        if (side != 1) left + floatingWidth + horizontalGap else left
                    bylineView.layout(left, top, left + bylineView.measuredWidth, top + bylineView.measuredHeight)
                    top += bylineView.measuredHeight + verticalSpacing
                } else {
                    top = max(top, floatingHeight + verticalSpacing)
                    bylineView.layout(left, top, left + bylineView.measuredWidth, top + bylineView.measuredHeight)
                    top += bylineView.measuredHeight + verticalSpacing
                }
            }
            // After the byline, content resumes below whichever is lower, the running top or the
            // media's bottom, plus spacing.
            top = max(top, mediaView.bottom) + verticalSpacing

            if (audioView.visibility != GONE) {
                val audioViewLeft = paddingLeft
                val audioViewHeight = audioView.measuredHeight
                audioView.layout(
                    audioViewLeft,
                    top,
                    audioViewLeft + audioView.measuredWidth,
                    top + audioViewHeight
                )
                top += audioView.measuredHeight + verticalSpacing
            }

            if (relatedLinksView.visibility != GONE) {
                val relatedLinksViewLeft = paddingLeft
                relatedLinksView.layout(
                    relatedLinksViewLeft,
                    top,
                    relatedLinksViewLeft + relatedLinksView.measuredWidth,
                    top + relatedLinksView.measuredHeight
                )
            }
        }
    }

    inner class StrictFloatingBlurbStrategy protected constructor() : FloatingBlurbStrategy(0) {
        override fun getBlurbX(): Int {
            if (side != 1) {
                throw NullPointerException()
            }
            return paddingLeft
        }

        override fun getDeckX(): Int {
            if (side != 1) {
                throw NullPointerException()
            }
            return paddingLeft
        }

        override fun getBylineX(): Int {
            if (side == 1) {
                throw NullPointerException()
            }
            return paddingLeft
        }

        override fun measureByline(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            throw NullPointerException()
        }

        override fun measureBlurb(widthMeasureSpec: Int) {
            throw NullPointerException()
        }

        override fun measureDeck(widthMeasureSpec: Int) {
            throw NullPointerException()
        }
    }

    /**
     * side 0 makes layout place the media at the left. Headline, deck, blurb and byline are
     * narrowed to the width beside it, placed past it, and given no offsets.
     */
    inner class FloatingLeftStrategy : FloatingStrategy(0) {
        override fun measureDeck(widthMeasureSpec: Int) {
            if (deckView.visibility == GONE) return
            val mediaWidth = widthOf(mediaView)
            val availableWidth = max(
                0,
                MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight - mediaWidth - horizontalGap
            )
            deckView.setOffset(0, 0, 0)
            deckView.measure(makeMeasureSpec(availableWidth, EXACTLY), 0)
        }

        override fun measureBlurb(widthMeasureSpec: Int) {
            if (blurbView.visibility == GONE) return
            val mediaWidth = widthOf(mediaView)
            val availableWidth = max(
                0,
                MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight - mediaWidth - horizontalGap
            )
            blurbView.setOffset(0, 0, 0)
            blurbView.measure(makeMeasureSpec(availableWidth, EXACTLY), 0)
        }

        /**
         * Always marks the byline as single-line, so layoutBylineBeside stacks it under the text
         * column and shifts it past the media.
         */
        override fun measureByline(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            if (bylineView.visibility == GONE) return
            var width =
                max(
                    0,
                    getSize(widthMeasureSpec) - paddingLeft - paddingRight
                )
            width = width - widthOf(mediaView) - horizontalGap
            bylineView.measure(makeMeasureSpec(width, EXACTLY), 0)
            bylineSingleLine = true
        }

        override fun getHeadlineX(): Int {
            return paddingLeft + widthOf(mediaView) + horizontalGap
        }

        override fun getDeckX(): Int {
            return paddingLeft + widthOf(mediaView) + horizontalGap
        }

        override fun measureHeadline(widthMeasureSpec: Int) {
            if (headlineView.visibility == GONE) return
            val availableWidth = max(
                0,
                getSize(widthMeasureSpec) - paddingRight - paddingLeft - widthOf(mediaView) - horizontalGap
            )

            headlineView.setOffset(0, 0, 0)
            headlineView.measure(makeMeasureSpec(availableWidth, EXACTLY), 0)
        }

        override fun getBlurbX(): Int {
            return paddingLeft + widthOf(mediaView) + horizontalGap
        }
    }

    /**
     * Both helpers treat a null or GONE view as size 0, so strategies can add the sizes of hidden
     * views without extra checks.
     */
    companion object {
        private fun heightOf(view: View?): Int {
            if (view == null || view.visibility == GONE) return 0
            return view.measuredHeight
        }

        private fun widthOf(view: View?): Int {
            if (view == null || view.visibility == GONE) return 0
            return view.measuredWidth
        }

        /**
         * Thin wrappers around setMeasuredDimension, one per strategy family; each only sets the
         * outer view's measured size.
         */
        private fun setVerticalMeasuredDimension(view: HomepageStoryView, width: Int, height: Int) {
            view.setMeasuredDimension(width, height)
        }

        private fun setPrimaryMeasuredDimension(view: HomepageStoryView, width: Int, height: Int) {
            view.setMeasuredDimension(width, height)
        }

        private fun setFloatingMeasuredDimension(
            view: HomepageStoryView,
            width: Int,
            height: Int
        ) {
            view.setMeasuredDimension(width, height)
        }

        private fun setBlurbMeasuredDimension(view: HomepageStoryView, width: Int, height: Int) {
            view.setMeasuredDimension(width, height)
        }
    }
}
