/*
 * Turns article content into styled text and layout settings for the items of an article list. A
 * static table maps each item model class to an integer view type, and static sparse arrays are
 * created empty to serve as caches. The constructor reads text styles, blockquote colour and
 * sizes, and text and headline size and scale from the given theme once, so every later formatting
 * call reuses them. Body text builds up in a shared buffer with its block info, and flushTextBlock
 * styles the pending block and moves it into the caller's list. The other helpers build captions,
 * inline headers, titles and link spans, and size media slots.
 */
package com.evrerel.flagship.features.articles.recycler;

import util.StringUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;

import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.EmbedModel;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.GalleryTitleModel;
import com.evrerel.flagship.features.articles.models.InlineAdItem;
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.OlympicsMedalsModel;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.models.TableModel;
import com.evrerel.flagship.features.articles.models.TextBlockInfo;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.articles.models.TextList;
import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.models.TwitterItem;
import com.evrerel.flagship.features.articles.recycler.holders.CloseGalleryBinding;
import com.evrerel.text.BlockquoteSpan;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.washingtonpost.android.articles.R;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecyclerAdapterHelper {
    // View type for each article item class
    public static final HashMap itemTypeMap;
    /**
     * Created empty in the static block below; being static, it is shared by every helper
     * instance.
     */
    public static final SparseArray viewHolderCache;
    static {
        itemTypeMap = new HashMap();
        // Keys are matched by exact Class through HashMap equality, so a subclass of a listed
        // model finds no entry unless it is put here itself.
        RecyclerAdapterHelper.itemTypeMap.put(PullQuoteItem.class, Integer.valueOf(8));
        RecyclerAdapterHelper.itemTypeMap.put(TextItem.class, Integer.valueOf(3));
        RecyclerAdapterHelper.itemTypeMap.put(InstagramPlayableItem.class, Integer.valueOf(6));
        RecyclerAdapterHelper.itemTypeMap.put(TwitterItem.class, Integer.valueOf(7));
        // PlayableMediaItem and InlinePlayableMediaContentItem both map to 5, so they share one
        // view type; GalleryParentItem and MediaItem likewise share 9.
        RecyclerAdapterHelper.itemTypeMap.put(PlayableMediaItem.class, Integer.valueOf(5));
        RecyclerAdapterHelper.itemTypeMap.put(InlinePlayableMediaContentItem.class, Integer.valueOf(5));
        RecyclerAdapterHelper.itemTypeMap.put(com.evrerel.flagship.features.articles.models.GalleryParentItem.class,
                Integer.valueOf(9));
        RecyclerAdapterHelper.itemTypeMap.put(MediaItem.class, Integer.valueOf(9));
        RecyclerAdapterHelper.itemTypeMap.put(TextList.class, Integer.valueOf(10));
        RecyclerAdapterHelper.itemTypeMap.put(BylineModel.class, Integer.valueOf(12));
        RecyclerAdapterHelper.itemTypeMap.put(DateModel.class, Integer.valueOf(17));
        RecyclerAdapterHelper.itemTypeMap.put(AuthorInfoModel.class, Integer.valueOf(13));
        RecyclerAdapterHelper.itemTypeMap.put(InlineAdItem.class, Integer.valueOf(11));
        RecyclerAdapterHelper.itemTypeMap.put(KickerModel.class, Integer.valueOf(15));
        RecyclerAdapterHelper.itemTypeMap.put(TitleModel.class, Integer.valueOf(14));
        RecyclerAdapterHelper.itemTypeMap.put(SponsorModel.class, Integer.valueOf(23));
        RecyclerAdapterHelper.itemTypeMap.put(DeckModel.class, Integer.valueOf(16));
        RecyclerAdapterHelper.itemTypeMap.put(GalleryTitleModel.class, Integer.valueOf(20));
        RecyclerAdapterHelper.itemTypeMap.put(ArticleARModelItem.class, Integer.valueOf(18));
        RecyclerAdapterHelper.itemTypeMap.put(OlympicsMedalsModel.class, Integer.valueOf(19));
        RecyclerAdapterHelper.itemTypeMap.put(InterstitialLinkModel.class, Integer.valueOf(21));
        RecyclerAdapterHelper.itemTypeMap.put(QuoteItem.class, Integer.valueOf(22));
        RecyclerAdapterHelper.itemTypeMap.put(EmbedModel.class, Integer.valueOf(24));
        RecyclerAdapterHelper.itemTypeMap.put(TableModel.class, Integer.valueOf(25));
        RecyclerAdapterHelper.itemTypeMap.put(LiveBlogModel.class, Integer.valueOf(26));

        viewHolderCache = new SparseArray();
        // Assigning the final field before its declaration is legal here because it is a plain
        // assignment by simple name inside a static initializer, and it happens exactly once.
        customItemViewCache = new SparseArray();
    }

    /** Views of custom item types, by type. */
    public static final SparseArray customItemViewCache;

    public final Context context;

    public final AnimatedImageLoader imageLoader;

    /**
     * Style resource ids, taken from the theme in the constructor or from the fallback style given
     * next to each lookup there.
     */
    public final int linkStyle;
    public final int introStyle;
    public final int letterStyle;
    public final int inlineHeaderStyle;
    public final int imageCaptionStyle;
    public final int imageCaptionPrependStyle;
    public final int bylineStyle;
    public final int headlineStyle;
    /**
     * blockquoteMarginColor is a resolved colour int, not a resource id, and the two sizes are
     * pixel values; all three are passed unchanged to each BlockquoteSpan.
     */
    public final int blockquoteMarginColor;
    public final int blockquoteMarginColorSize;
    public final int blockquoteMarginGapSize;
    public final int storyTypeStyle;
    /**
     * Scale factors read from the text and headline styles themselves; 1.0 when the style does not
     * set one.
     */
    public final float textScale;
    public final float headlineScale;
    public final boolean isTablet;

    /**
     * Every style field is fixed here, so a helper built for one theme cannot switch to another.
     * The integer first arguments are indices into R.styleable.ArticleStyles, and getResourceId
     * returns the paired default when the theme leaves that attribute unset.
     */
    public RecyclerAdapterHelper(Context context, AnimatedImageLoader imageLoader, int themeResId, boolean isTablet) {
        this.headingTag = "";
        this.textBlockInfo = new TextBlockInfo();
        this.textBuffer = new SpannableStringBuilder();
        this.context = context;
        this.imageLoader = imageLoader;
        this.isTablet = isTablet;
        // Resolved against the context's theme with themeResId as the style to read, so attributes
        // the style does not set fall back to the defaults below.
        TypedArray textAttrs = context.getTheme().obtainStyledAttributes(themeResId, R.styleable.ArticleStyles);
        try {
            this.textStyle = textAttrs.getResourceId(31,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText);
            textAttrs.getResourceId(32,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Subhead);
            this.header1Style = textAttrs.getResourceId(8,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleHeader1);
            this.header2Style = textAttrs.getResourceId(9,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleHeader2);
            this.header3Style = textAttrs.getResourceId(10,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleHeader3);
            this.header4Style = textAttrs.getResourceId(11,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleHeader4);
            this.header5Style = textAttrs.getResourceId(12,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleHeader5);
            this.header6Style = textAttrs.getResourceId(13,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleHeader6);
            this.footerStyle = textAttrs.getResourceId(27,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Footer);
            this.introStyle = textAttrs.getResourceId(28,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Intro);
            this.letterStyle = textAttrs.getResourceId(29,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Letter);
            this.linkStyle = textAttrs.getResourceId(30,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Link);
            this.inlineHeaderStyle = textAttrs.getResourceId(18,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_InlineHeader);
            this.pullQuoteStyle = textAttrs.getResourceId(24,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_PullQuote);
            this.pullQuoteCaptionStyle = textAttrs.getResourceId(23,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_PullQuote_Caption);
            this.imageCaptionStyle = textAttrs.getResourceId(16,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_ImageCaption);
            this.imageCaptionPrependStyle = textAttrs.getResourceId(15,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_ImageCaption_Prepend);
            textAttrs.getResourceId(17,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_ImageCredit);
            this.bylineStyle = textAttrs.getResourceId(4,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Byline);
            this.datelineStyle = textAttrs.getResourceId(5,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Dateline);
            this.headlineStyle = textAttrs.getResourceId(14,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Headline);
            this.sponsorStyle = textAttrs.getResourceId(25,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Sponsor);
            // getColor turns the resource id into a colour int, and getDimensionPixelSize turns
            // the dimension into a whole pixel count, so the spans get ready values.
            this.blockquoteMarginColor = context.getColor(textAttrs.getResourceId(1,
                    com.spreedinc.providers.talrotia.ladailynews.R.color.article_text_blockquote_margin_color));
            this.blockquoteMarginColorSize =
                    context.getResources().getDimensionPixelSize(textAttrs.getResourceId(2,
                    com.spreedinc.providers.talrotia.ladailynews.R.dimen.article_text_blockquote_margin_color_size));
            this.blockquoteMarginGapSize =
                    context.getResources().getDimensionPixelSize(textAttrs.getResourceId(3,
                    com.spreedinc.providers.talrotia.ladailynews.R.dimen.article_text_blockquote_margin_gap_size));
            this.kickerStyle = textAttrs.getResourceId(19,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Kicker);
            this.storyTypeStyle = textAttrs.getResourceId(26,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Kicker_StoryType);
            textAttrs.getResourceId(6,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_Deck);
            textAttrs.getResourceId(7,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_GalleryTitle);
            textAttrs.getResourceId(33,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleVideoCaption);
            this.blockquoteStyle = textAttrs.getResourceId(0,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_BlockQuote);
            this.photoCaptionStyle = textAttrs.getResourceId(22,
                    com.spreedinc.providers.talrotia.ladailynews.R.style.ArticleText_ImageCaption);
        }
        finally {
            // Recycling in finally returns the TypedArray even when a lookup above throws, for
            // example if a referenced resource cannot be found.
            textAttrs.recycle();
        }
        // Has to run after the block above, because textStyle is only known once it has been
        // resolved; the same styleable indices are then read from that style resource. A missing
        // size gives 0 px and a missing scale gives 1.0.
        TypedArray textSizeAttrs = context.obtainStyledAttributes(this.textStyle, R.styleable.ArticleStyles);
        try {
            this.textSizePx = textSizeAttrs.getDimensionPixelSize(20, 0);
            this.textScale = textSizeAttrs.getFloat(21, 1.0f);
        }
        finally {
            textSizeAttrs.recycle();
        }
        // Same pattern for headlineStyle, which the first block must also have set already.
        TypedArray headlineSizeAttrs = context.obtainStyledAttributes(this.headlineStyle, R.styleable.ArticleStyles);
        try {
            this.headlineSizePx = headlineSizeAttrs.getDimensionPixelSize(20, 0);
            this.headlineScale = headlineSizeAttrs.getFloat(21, 1.0f);
        }
        finally {
            headlineSizeAttrs.recycle();
        }
    }

    /**
     * Delegates to StringUtils.concat with the position, the pieces "pos: " and "::", and s.
     */
    public static String positionTag(final int i, final String s) {
        return StringUtils.concat(i, "pos: ", "::", s);
    }

    /**
     * Only s is lowercased, so s2 must already be lowercase to match. For example, "<H2
     * class=x>Hi</H2>" with "h2" gives true, while a null s gives false. The check is a plain
     * prefix and suffix test, so any string starting with "<h2" counts.
     */
    public static boolean isWrappedInTag(final String s, final String s2) {
        if (s != null) {
            final String lower = s.toLowerCase();
            if (!lower.startsWith("<" + s2) || !lower.endsWith("</" + s2 + ">")) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * appendAuthorBio reads this; while it is null that method appends nothing.
     */
    public ArticleModel article;
    /**
     * Holds the last result of detectHeadingLevel and starts as "".
     */
    public CharSequence headingTag;
    public boolean galleryOpen;
    public GalleryParentItem galleryParent;
    public CloseGalleryBinding closeGalleryBinding;
    public EmbeddedGalleryClick galleryClickListener;
    public GalleryBarVisibilityListener galleryBarListener;
    /**
     * flushTextBlock styles textBuffer from textBlockInfo.start to the end of the buffer according
     * to textBlockInfo.style, then resets both, so they always describe the one pending block.
     */
    public final TextBlockInfo textBlockInfo;
    public final SpannableStringBuilder textBuffer;
    public final int textStyle;
    /**
     * Pixel size read from the resolved text style; 0 when that style does not set one.
     */
    public final float textSizePx;
    public final int header1Style;
    public final int header2Style;
    public final int header3Style;
    public final int header4Style;
    public final int header5Style;
    public final int header6Style;
    public final int footerStyle;
    public final int pullQuoteStyle;
    public final int pullQuoteCaptionStyle;
    public final int datelineStyle;
    public final int sponsorStyle;
    public final int kickerStyle;
    public final int blockquoteStyle;
    public final int photoCaptionStyle;
    public final float headlineSizePx;

    public ArticleItemsClickProvider clickProvider;
    /** Whether the article shows in night mode. */
    public boolean paragraphOpen;

    /**
     * Does nothing while the buffer is empty. Otherwise it styles the open block, if one starts
     * before the end, and always emits the whole buffer as a single item. Example: buffer "Hello",
     * start 0, style "intro" gives introStyle over 0..5, a font adjustment span over 0..5, one
     * SpannableString added, and an empty buffer. If start is at or past the end, style and start
     * keep their values for the next flush.
     */
    public final void flushTextBlock(final List paramsList) {
        if (this.textBuffer.length() > 0) {
            if (this.textBlockInfo.start < this.textBuffer.length()) {
                final SpannableStringBuilder textBuffer = this.textBuffer;
                int style = this.textStyle;
                // "paragraph" keeps textStyle, "extra" and "trailer" use footerStyle, "intro" and
                // "letter" use their own styles, "blockquote" keeps textStyle plus a margin span,
                // and null or any other value keeps textStyle after QuoteSpans are stripped.
                if (!"paragraph".equals(textBlockInfo.style)) {
                    if (!"extra".equals(textBlockInfo.style) && !"trailer".equals(textBlockInfo.style)) {
                        if ("intro".equals(textBlockInfo.style)) {
                            style = introStyle;
                        } else if ("letter".equals(textBlockInfo.style)) {
                            style = letterStyle;
                        } else if ("blockquote".equals(textBlockInfo.style)) {
                            textBuffer.setSpan(new BlockquoteSpan(this.blockquoteMarginColorSize,
                                            this.blockquoteMarginGapSize, this.blockquoteMarginColor),
                                    textBlockInfo.start, textBuffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // The range here is the whole buffer, not only the block from start,
                            // so QuoteSpans from earlier blocks are removed too.
                            for (final QuoteSpan quoteSpan : textBuffer.getSpans(0, textBuffer.length(), QuoteSpan.class)) {
                                textBuffer.removeSpan(quoteSpan);
                            }
                        }
                    } else {
                        style = footerStyle;
                    }
                }
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later at either edge
                // does not take on this block's style.
                textBuffer.setSpan(new WpTextAppearanceSpan(this.context, style), textBlockInfo.start, textBuffer.length(),
                        33);
                this.textBlockInfo.style = null;
                this.textBlockInfo.start = 0;
            }
            // SpannableString copies the characters and spans, which is why the builder can be
            // cleared on the next line without emptying the item added to the list.
            final SpannableString text = new SpannableString(this.textBuffer);
            this.textBuffer.clear();
            text.setSpan(new GlobalFontAdjustmentSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            paramsList.add(text);
        }
    }

    /**
     * Sets headingTag and returns it. The contains check skips any text without "<h" or "<H";
     * otherwise the trimmed text is tested against h1 to h6 in order and the first full wrap wins.
     * Example: "  <H3>Sub</h3> " gives "<h3>", and "<h2>a</h3>" gives "".
     */
    public final CharSequence detectHeadingLevel(final String s) {
        if (s == null || (!s.contains("<h") && !s.contains("<H"))) {
            this.headingTag = "";
        } else {
            final String trim = s.trim();
            if (isWrappedInTag(trim, "h1")) {
                this.headingTag = "<h1>";
            } else if (isWrappedInTag(trim, "h2")) {
                this.headingTag = "<h2>";
            } else if (isWrappedInTag(trim, "h3")) {
                this.headingTag = "<h3>";
            } else if (isWrappedInTag(trim, "h4")) {
                this.headingTag = "<h4>";
            } else if (isWrappedInTag(trim, "h5")) {
                this.headingTag = "<h5>";
            } else if (isWrappedInTag(trim, "h6")) {
                this.headingTag = "<h6>";
            } else {
                this.headingTag = "";
            }
        }
        return this.headingTag;
    }

    public final boolean isAllCaps(final int n) {
        TypedArray obtainStyledAttributes = null;
        try {
            // Reads only android:textAllCaps from style n and returns false when the style does
            // not set it; the finally block recycles the array even if the read throws.
            obtainStyledAttributes = this.context.obtainStyledAttributes(n, new int[]{android.R.attr.textAllCaps});
            return obtainStyledAttributes.getBoolean(0, false);
        }
        finally {
            if (obtainStyledAttributes != null) {
                obtainStyledAttributes.recycle();
            }
        }
    }

    /**
     * Works on a copy, so the caller's text keeps its original URLSpans, and each URLSpan in the
     * copy is swapped for an article link span plus the link appearance.
     */
    public final SpannableStringBuilder withLinkStyles(final CharSequence charSequence) {
        final SpannableStringBuilder text = new SpannableStringBuilder(charSequence);
        final URLSpan[] spans = text.getSpans(0, charSequence.length(), URLSpan.class);
        if (spans != null) {
            final URLSpan[] array = spans;
            for (int length = array.length, i = 0; i < length; ++i) {
                this.replaceLinkSpan(text, array[i]);
            }
        }
        return text;
    }

    /**
     * Start, end and flags are read before removal because a span that has been removed reports -1
     * for its positions. The link span keeps the original flags, while the appearance span always
     * uses exclusive edges.
     */
    public final void replaceLinkSpan(final SpannableStringBuilder spannableStringBuilder, final URLSpan urlSpan) {
        final int spanStart = spannableStringBuilder.getSpanStart(urlSpan);
        final int spanEnd = spannableStringBuilder.getSpanEnd(urlSpan);
        final int spanFlags = spannableStringBuilder.getSpanFlags(urlSpan);
        final String url = urlSpan.getURL();
        // Given this helper and the span's URL, and placed over exactly the range the URLSpan
        // covered.
        final ArticleLinkSpan linkSpan = new ArticleLinkSpan(this, url);
        spannableStringBuilder.removeSpan(urlSpan);
        spannableStringBuilder.setSpan(linkSpan, spanStart, spanEnd, spanFlags);
        spannableStringBuilder.setSpan(new WpTextAppearanceSpan(this.context, this.linkStyle), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Puts the label str before text, separated by one space. Example: text "Sunset", str "Staff"
     * gives "Staff Sunset", with the prepend style on 0..5, nothing on the space, and the caption
     * style shifted from 0..6 to 6..12. Returns null only when both are null or empty; an empty
     * str alone still yields " ".
     */
    public final SpannableStringBuilder buildLabeledText(final CharSequence text, final String str) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        final Context context = this.context;
        if (text != null && text.length() > 0) {
            final int length = spannableStringBuilder.length();
            spannableStringBuilder.append(text);
            spannableStringBuilder.setSpan(new WpTextAppearanceSpan(context, this.imageCaptionStyle), length,
                    spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (str != null) {
            // Inserting at 0 moves the caption span right rather than widening it, because its
            // exclusive start leaves text inserted at its edge outside the span.
            spannableStringBuilder.insert(0, " ");
            spannableStringBuilder.insert(0, str);
            spannableStringBuilder.setSpan(new WpTextAppearanceSpan(context, this.imageCaptionPrependStyle), 0,
                    str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Checked before any span is added, so a caller gets null rather than an empty styled
        // builder.
        if (spannableStringBuilder.length() == 0) {
            return null;
        }
        spannableStringBuilder.setSpan(new GlobalFontAdjustmentSpan(), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Links in the caption or label get the same treatment as in withLinkStyles, here changing
        // the builder in place.
        final URLSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
        if (spans != null) {
            URLSpan[] array;
            for (int length2 = (array = spans).length, i = 0; i < length2; ++i) {
                this.replaceLinkSpan(spannableStringBuilder, array[i]);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Unlike buildLabeledText, null or empty input returns an empty builder, not null. Both spans
     * cover exactly the header text.
     */
    public final SpannableStringBuilder buildInlineHeader(final String text) {
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (TextUtils.isEmpty(text)) {
            return spannableStringBuilder;
        }
        spannableStringBuilder.append(text);
        spannableStringBuilder.setSpan(new WpTextAppearanceSpan(this.context, this.inlineHeaderStyle), 0, text.length
                (), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new GlobalFontAdjustmentSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * n over n2 gives the aspect ratio: for example 1600 and 900 give about 1.78, and a null, zero
     * or negative side gives 0.
     */
    public final void applyMediaAspectRatio(final Integer n, final Integer n2, final ProportionalLayout view) {
        final NetworkAnimatedImageView networkAnimatedImageView = (NetworkAnimatedImageView)view.findViewById(
                com.spreedinc.providers.talrotia.ladailynews.R.id.article_media_image);
        final int intValue = (n == null) ? 0 : n;
        final int intValue2 = (n2 == null) ? 0 : n2;
        float aspectRatio;
        if (intValue > 0 && intValue2 > 0) {
            aspectRatio = intValue / (float)intValue2;
        } else {
            aspectRatio = 0.0f;
        }
        // Large screens let the media fill the width with its natural height
        if ((context.getResources().getConfiguration().screenLayout & 0xF) >= 3) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the slot fills the width at its
            // natural height; ratio 0 means no fixed proportion is applied.
            view.setAspectRatio(0.0f);
            view.getLayoutParams().width = -1;
            view.getLayoutParams().height = -2;
            view.requestLayout();
        } else {
            view.setAspectRatio(aspectRatio);
        }
        // Attached in both branches, and it receives the layout whose proportion was just set.
        networkAnimatedImageView.setBitmapLoadListener(new MediaSlotBitmapLoadListener(view));
    }

    /** Appends the bio of the article's authors (HTML, with its links styled) to text. */
    public final void appendAuthorBio(SpannableStringBuilder text) {
        // article must be set before this is called; until then the text stays unchanged.
        if (article == null) {
            return;
        }
        // Only the first AuthorInfoModel with a non-empty bio is appended, after which the loop
        // returns. Legacy HTML parsing turns the bio's links into URLSpans, which withLinkStyles
        // then restyles.
        for (Object item : article.items) {
            if (item instanceof AuthorInfoModel && !TextUtils.isEmpty(((AuthorInfoModel) item).bio)) {
                text.append(withLinkStyles(android.text.Html.fromHtml(((AuthorInfoModel) item).bio,
                        android.text.Html.FROM_HTML_MODE_LEGACY)));
                return;
            }
        }
    }

    /** title in the headline style; empty for no title. */
    public final SpannableStringBuilder formatTitle(String title) {
        // Null or empty title returns an empty builder; otherwise the headline style and a font
        // adjustment span cover the whole title.
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
            text.setSpan(new WpTextAppearanceSpan(this.context, this.headlineStyle), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new GlobalFontAdjustmentSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** A media caption with its credit as label (see buildLabeledText); null for neither. */
    public final SpannableStringBuilder formatCaption(String caption, String credit) {
        // The credit becomes the prefix label, so caption "Sunset" with credit "Staff" reads
        // "Staff Sunset", and a null credit leaves just the styled caption.
        return buildLabeledText(caption, credit);
    }

    public static class CustomItem {
    }

    public interface CustomHolderFactory {
    }
}
