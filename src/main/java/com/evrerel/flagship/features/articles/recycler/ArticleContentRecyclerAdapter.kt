/*
 * Turns a flat list of article items (text, headers, media, galleries, tweets, embeds, tables,
 * live blog posts, an audio player and inline ads) into RecyclerView rows. resolveViewType maps
 * each item's class to a ViewType, and getItemViewType turns that into the int RecyclerView uses;
 * inline ads take a range of ints that starts at VIEW_TYPE_INLINE_AD's ordinal, offset by the
 * index updateViewTypeIndices gave each ad type. onCreateViewHolder builds a holder for each type,
 * and onBindViewHolder fills it, with its own paths for web embeds, tables, playable media, live
 * blog posts and gallery items. Bound ad views are kept by position in adViews and handed back
 * through a view cache extension. The attach, detach and recycle hooks pause, resume and reset web
 * views and other holders.
 */
package com.evrerel.flagship.features.articles.recycler

import listeners.BackgroundClickListener

import ai.galvenor.sdk.TrinityPlayerView
import ai.galvenor.sdk.TrinityException
import ai.galvenor.sdk.tts.DefaultDIContainerFactory
import ai.galvenor.sdk.tts.GalveNorPresenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.AdInjector
import com.evrerel.flagship.features.articles.AdView
import com.evrerel.flagship.features.articles.AdViewInfo
import com.evrerel.flagship.features.articles.MediaOnClickListener
import com.evrerel.flagship.features.articles.Utils
import com.evrerel.flagship.features.articles.WebViewPool
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel
import com.evrerel.flagship.features.articles.models.ArticleARModelItem
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.AuthorInfoModel
import com.evrerel.flagship.features.articles.models.BylineModel
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem
import com.evrerel.flagship.features.articles.models.DateModel
import com.evrerel.flagship.features.articles.models.DeckModel
import com.evrerel.flagship.features.articles.models.EmbedModel
import com.evrerel.flagship.features.articles.models.FlowableItem
import com.evrerel.flagship.features.articles.models.GalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.models.HalfWidthContentItem
import com.evrerel.flagship.features.articles.models.InlineAdItem
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel
import com.evrerel.flagship.features.articles.models.KickerModel
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.PlayableMediaItem
import com.evrerel.flagship.features.articles.models.PullQuoteItem
import com.evrerel.flagship.features.articles.models.QuoteItem
import com.evrerel.flagship.features.articles.models.SponsorModel
import com.evrerel.flagship.features.articles.models.StoryGapItem
import com.evrerel.flagship.features.articles.models.TableModel
import com.evrerel.flagship.features.articles.models.TagLine
import com.evrerel.flagship.features.articles.models.TitleModel
import com.evrerel.flagship.features.articles.models.GalveNorModel
import com.evrerel.flagship.features.articles.models.TwitterItem
import com.evrerel.flagship.features.articles.recycler.ArticleContentRecyclerAdapter.ViewType.*
import com.evrerel.flagship.features.articles.recycler.holders.ArticleARMediaViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.AuthorInfoViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.BlockQuoteViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.BylineViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.CloseGalleryButtonViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.DeckTitleViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.FullWidthMediaViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.GalleryItemViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.GalleryItemLayoutListener
import com.evrerel.flagship.features.articles.recycler.holders.HeaderViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.InstagramPostViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.InterstitialLinkViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.KickerViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.LiveBlogEntryViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.PlayableMediaViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.PublishDateViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.PullQuoteViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.SideContentViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.SponsoredContentViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.StoryGapViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.TableContentViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.TaglineViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.TextContentViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.GalveNorViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.TweetViewHolder
import com.evrerel.flagship.features.articles.recycler.holders.WebContentViewHolder
import com.evrerel.text.GlobalFontAdjustmentSpan
import com.evrerel.text.WpTextAppearanceSpan
import com.evrerel.view.ArticleFlowableView
import com.evrerel.view.selection.SelectableTextView
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader

import java.util.ArrayList

import kotlin.jvm.internal.Ref

/**
 * Image loader, text size and font-resize flag go only into RecyclerAdapterHelper; a null
 * adInjector is replaced by DefaultAdInjector, which creates empty ad views.
 */
class ArticleContentRecyclerAdapter(@JvmField val recyclerView: ArticleContentView, imageLoader: AnimatedImageLoader, adInjector: AdInjector?, val galleryHelper: GalleryHelper, val itemIdGenerator: ItemIdGenerator, textSizePx: Int, val layoutResId: Int, val liveBlogViewModel: LiveBlogViewModel, val trinityPlayerListener: CustomTrinityPlayerListener, fontResizeEnabled: Boolean) : RecyclerView.Adapter<ArticleContentViewHolder>() {
    /**
     * Backing list in display order, holding items of mixed classes; resolveViewType decides each
     * row's type from the item's runtime class.
     */
    val items: MutableList<Any> = ArrayList<Any>()
    /**
     * Maps an ad type to a dense index (0, 1, 2, ...) in the order types were first seen;
     * getItemViewType adds the index to VIEW_TYPE_INLINE_AD's ordinal.
     */
    val viewTypeIndices = SparseIntArray()
    /**
     * Ad view bound at each adapter position, written in onBindViewHolder and read by the view
     * cache extension set up in init.
     */
    @JvmField val adViews: SparseArray<View?> = SparseArray<View?>()
    val helper: RecyclerAdapterHelper
    val layoutInflater: LayoutInflater
    val logTag: String = "ArticleContentRecyclerAdapter"
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    val context: Context = recyclerView.getContext()
    /**
     * Supplies the WebView for an embed row in onBindViewHolder, looked up by position and the
     * item list.
     */
    @JvmField val webViewPool: WebViewPool = WebViewPool(context)
    val adInjector: AdInjector = adInjector ?: DefaultAdInjector()

     /**
      * Each entry's ordinal is the int view type given to RecyclerView, so reordering or inserting
      * entries changes those ints and moves the start of the inline ad range.
      */
     enum class ViewType {
        // Used for FlowableItem, for unmatched or null items and for quote items with an unknown
        // type; onCreateViewHolder gives it a holder around a bare View.
        VIEW_TYPE_UNKNOWN,
        VIEW_TYPE_CUSTOM,
        VIEW_TYPE_SPONSOR,
        VIEW_TYPE_HEADER,
        VIEW_TYPE_TEXT,
        VIEW_TYPE_GALLERY_ITEM,
        VIEW_TYPE_GALLERY_TITLE,
        VIEW_TYPE_MEDIA_FULL_WIDTH,
        VIEW_TYPE_MEDIA_SIDE_PLACEMENT,
        VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT,
        VIEW_TYPE_CLOSE_GALLERY_BUTTON,
        VIEW_TYPE_TWEET,
        VIEW_TYPE_INSTAGRAM,
        VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT,
        VIEW_TYPE_PULL_QUOTE,
        VIEW_TYPE_BYLINE,
        VIEW_TYPE_DATE,
        VIEW_TYPE_TAG_LINE,
        VIEW_TYPE_AUTHOR_INFO,
        VIEW_TYPE_STORY_GAP,
        VIEW_TYPE_INLINE_PLAYABLE_MEDIA,
        VIEW_TYPE_KICKER,
        VIEW_TYPE_DECK,
        VIEW_TYPE_AR_WIKITUDE,
        VIEW_TYPE_INTERSTITIAL_LINK,
        VIEW_TYPE_BLOCK_QUOTE,
        VIEW_TYPE_EMBED,
        VIEW_TYPE_TABLE,
        VIEW_TYPE_LIVEBLOG,
        VIEW_TYPE_TRINITY_AUDIO,

        /**
         * MUST BE THE LAST ONE!!!
         *
         * As it is being used as an enum holder for a range of ads of any type.
         *
         * When adding a new view type, make sure to update *resolveViewType()* method.
         */
        VIEW_TYPE_INLINE_AD
    }

    init {
        // Holders of the first inline ad view type are never kept in the recycled view pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(VIEW_TYPE_INLINE_AD.ordinal, 0)

        // RecyclerView asks this extension before the recycled view pool, so an ad row at a
        // position that already has a bound ad view gets that view back.
        recyclerView.setViewCacheExtension(object : RecyclerView.ViewCacheExtension() {
            override fun getViewForPositionAndType(recycler: RecyclerView.Recycler, position: Int, type: Int): View? {
                // Hands back the ad view kept for an inline ad position.
                return if (type >= VIEW_TYPE_INLINE_AD.ordinal) adViews.get(position) else null
            }
        })
        // Ids come from getItemId; RecyclerView only accepts this call while the adapter has no
        // observers, which holds inside init.
        setHasStableIds(true)
        layoutInflater = LayoutInflater.from(context)
        // Shared by every bind call; carries the image loader, text styles, click provider,
        // current article and gallery listener.
        helper = RecyclerAdapterHelper(context, imageLoader, textSizePx, fontResizeEnabled)
    }

    /**
     * Out-of-range positions give null, so getItem(-1) or getItem(items.size) are allowed; the
     * gallery branch in onBindViewHolder uses this when it looks at position + 1.
     */
    fun getItem(position: Int): Any? {
        return if (position >= 0 && position < items.size) items.get(position) else null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        val item = items.get(position)
        // Only the article item id generator is supported; it uses the item's hash code.
        itemIdGenerator as ArticleContentView.ArticleItemIdGenerator
        // The id is the item's hash code widened to Long, so the id of a mutable item changes if
        // its hash changes.
        return item.hashCode().toLong()
    }

    /**
     * Non-ad types return their ordinal. Example with ad types registered as 7 -> 0 and 12 -> 1:
     * an InlineAdItem of type 12 gives ordinal 30 (VIEW_TYPE_INLINE_AD) + 1 = 31. An ad type that
     * was never registered reads 0 from SparseIntArray.get and shares the first ad view type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        val viewType = resolveViewType(item)
        when (viewType) {
            VIEW_TYPE_CUSTOM -> throw NullPointerException()
            VIEW_TYPE_INLINE_AD -> {
                // The cast holds because resolveViewType returns VIEW_TYPE_INLINE_AD only for an
                // InlineAdItem.
                val adType = (item as InlineAdItem).adViewInfo.getType()
                val index = viewTypeIndices.get(adType)
                return viewType.ordinal + index
            }

            else -> return viewType.ordinal
        }
    }

    /**
     * Checks run top to bottom and the first match wins, so an item that matches several checks
     * takes the earliest one; moving a branch can change the type of such items.
     */
    fun resolveViewType(item: Any?): ViewType {
        if (RecyclerAdapterHelper.viewHolderCache.size() > 0) {
            throw NullPointerException()
        }

        if (item is TagLine) {
            return ViewType.VIEW_TYPE_TAG_LINE
        } else if (item is SponsorModel) {
            return ViewType.VIEW_TYPE_SPONSOR
        } else if (item is TitleModel) {
            return ViewType.VIEW_TYPE_HEADER
        } else if (item is InlineAdItem) {
            return ViewType.VIEW_TYPE_INLINE_AD
        } else if (item is TwitterItem) {
            return ViewType.VIEW_TYPE_TWEET
        } else if (item is InstagramPlayableItem) {
            return ViewType.VIEW_TYPE_INSTAGRAM
        } else if (item is PullQuoteItem) {
            return ViewType.VIEW_TYPE_PULL_QUOTE
        } else if (item is BylineModel) {
            return ViewType.VIEW_TYPE_BYLINE
        } else if (item is DateModel) {
            return ViewType.VIEW_TYPE_DATE
        } else if (item is AuthorInfoModel) {
            return ViewType.VIEW_TYPE_AUTHOR_INFO
        } else if (item is StoryGapItem) {
            return ViewType.VIEW_TYPE_STORY_GAP
        } else if (item is FlowableItem) {
            // Flowable items get the unknown type and so an empty row.
            return ViewType.VIEW_TYPE_UNKNOWN
        } else if (item is InlinePlayableMediaContentItem) {
            return ViewType.VIEW_TYPE_INLINE_PLAYABLE_MEDIA
        } else if (item is PlayableMediaItem) {
            return ViewType.VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT
        } else if (item is GalleryParentItem || item is GalleryChildItem) {
            return ViewType.VIEW_TYPE_GALLERY_ITEM
        } else if (item is CloseGalleryButtonItem) {
            return ViewType.VIEW_TYPE_CLOSE_GALLERY_BUTTON
        } else if (item is ArticleARModelItem) {
            return ViewType.VIEW_TYPE_AR_WIKITUDE
        } else if (item is MediaItem) {
            return ViewType.VIEW_TYPE_MEDIA_FULL_WIDTH
        } else if (item is KickerModel) {
            return ViewType.VIEW_TYPE_KICKER
        } else if (item is DeckModel) {
            return ViewType.VIEW_TYPE_DECK
        } else if (item is CharSequence) {
            return ViewType.VIEW_TYPE_TEXT
        } else if (item is HalfWidthContentItem.Media) {
            return ViewType.VIEW_TYPE_MEDIA_SIDE_PLACEMENT
        } else if (item is HalfWidthContentItem.PlayableMedia) {
            return ViewType.VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT
        } else if (item is InterstitialLinkModel) {
            return ViewType.VIEW_TYPE_INTERSTITIAL_LINK
        } else if (item is EmbedModel) {
            return ViewType.VIEW_TYPE_EMBED
        } else if (item is TableModel) {
            return ViewType.VIEW_TYPE_TABLE
        } else if (item is LiveBlogModel) {
            return ViewType.VIEW_TYPE_LIVEBLOG
        } else if (item is GalveNorModel) {
            return ViewType.VIEW_TYPE_TRINITY_AUDIO
        } else if (item is QuoteItem) {
            val type = item.quoteType
            if (type != null) {
                if (type.equals("blockquote", ignoreCase = true)) {
                    return ViewType.VIEW_TYPE_BLOCK_QUOTE
                } else if (type.equals("pullquote", ignoreCase = true)) {
                    return ViewType.VIEW_TYPE_PULL_QUOTE
                }
            }
        }
        // Also reached for null, which getItem returns for out-of-range positions.
        return ViewType.VIEW_TYPE_UNKNOWN
    }

    /**
     * Each ad type not yet present gets the next index, equal to the current map size. Example
     * after a reset with ad types 5, 9, 5, 2: 5 -> 0, 9 -> 1, 2 -> 2. Without a reset, existing
     * indices stay and new types are appended, so the view type ints of ad types seen before do
     * not change. Should run before the ad rows are typed, or getItemViewType reads index 0 for
     * their types.
     */
    fun updateViewTypeIndices(adInfos: SparseArray<AdViewInfo>, reset: Boolean) {
        val viewTypes = viewTypeIndices
        if (reset) {
            viewTypes.clear()
        }
        for (i in 0 until adInfos.size()) {
            val adInfo = adInfos.valueAt(i)
            val adType: Int = adInfo.getType()
            // -1 as the default tells an absent type apart from one stored with index 0.
            if (viewTypes.get(adType, -1) == -1) {
                viewTypes.put(adType, viewTypes.size())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleContentViewHolder {
        if (viewType >= 100) {
            throw NullPointerException()
        }

        // Any int above the ad ordinal is an ad type offset and maps back to VIEW_TYPE_INLINE_AD,
        // e.g. 31; lower ints index the enum directly.
        val viewTypeEnum = if (viewType > VIEW_TYPE_INLINE_AD.ordinal) {
            VIEW_TYPE_INLINE_AD
        } else {
            ViewType.entries[viewType]
        }
        val inflater = layoutInflater
        when (viewTypeEnum) {
            VIEW_TYPE_SPONSOR -> return SponsoredContentViewHolder(inflater.inflate(R.layout.fragment_article_sponsor, parent, false))
            VIEW_TYPE_HEADER -> return HeaderViewHolder(inflater.inflate(R.layout.fragment_article_header, parent, false))
            // Kicker, deck and byline rows reuse the header layout with different holders.
            VIEW_TYPE_KICKER -> return KickerViewHolder(inflater.inflate(R.layout.fragment_article_header, parent, false))
            VIEW_TYPE_DECK -> return DeckTitleViewHolder(inflater.inflate(R.layout.fragment_article_header, parent, false))
            VIEW_TYPE_TEXT -> return TextContentViewHolder(inflater.inflate(R.layout.fragment_article_text, parent, false))
            VIEW_TYPE_MEDIA_FULL_WIDTH -> return FullWidthMediaViewHolder(inflater.inflate(R.layout.fragment_article_full_width_media, parent, false))
            // The side-placement row is an ArticleFlowableView that wraps a media holder's view as
            // its squared content at child index 0; the wrapper is the row's item view and the
            // inner holder goes into SideContentViewHolder.
            VIEW_TYPE_MEDIA_SIDE_PLACEMENT -> {
                val flowableView = ArticleFlowableView(context)
                val contentView = inflater.inflate(R.layout.fragment_article_side_media, parent, false)
                val contentViewHolder = FullWidthMediaViewHolder(contentView)
                flowableView.squaredContentView = contentViewHolder.itemView
                flowableView.addView(contentViewHolder.itemView, 0)
                return SideContentViewHolder(flowableView, contentViewHolder)
            }

            VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT -> return PlayableMediaViewHolder(inflater.inflate(R.layout.fragment_article_full_width_video_tumbnail, parent, false))
            VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT -> {
                val flowableView = ArticleFlowableView(context)
                val contentView = inflater.inflate(R.layout.fragment_article_side_media, parent, false)
                val contentViewHolder = PlayableMediaViewHolder(contentView)
                flowableView.squaredContentView = contentViewHolder.itemView
                flowableView.addView(contentViewHolder.itemView, 0)
                return SideContentViewHolder(flowableView, contentViewHolder)
            }

            VIEW_TYPE_CLOSE_GALLERY_BUTTON -> return CloseGalleryButtonViewHolder(inflater.inflate(R.layout.close_gallery_button_view, parent, false))
            VIEW_TYPE_GALLERY_ITEM -> return GalleryItemViewHolder(inflater.inflate(R.layout.fragment_article_gallery_item, parent, false))
            VIEW_TYPE_TWEET -> return TweetViewHolder(inflater.inflate(R.layout.fragment_full_width_tweet, parent, false))
            VIEW_TYPE_INSTAGRAM -> return InstagramPostViewHolder(inflater.inflate(R.layout.fragment_full_width_instagram, parent, false))
            VIEW_TYPE_PULL_QUOTE -> return PullQuoteViewHolder(inflater.inflate(R.layout.article_fragment_pullquote, parent, false))
            VIEW_TYPE_BYLINE -> return BylineViewHolder(inflater.inflate(R.layout.fragment_article_header, parent, false))
            VIEW_TYPE_DATE -> return PublishDateViewHolder(inflater.inflate(R.layout.article_fragment_date, parent, false))
            // Tagline layout comes from the layoutResId given to the constructor, not a fixed
            // resource.
            VIEW_TYPE_TAG_LINE -> return TaglineViewHolder(inflater.inflate(layoutResId, parent, false))
            VIEW_TYPE_AUTHOR_INFO -> return AuthorInfoViewHolder(inflater.inflate(R.layout.fragment_article_author_info, parent, false))
            // Story gap is an empty View whose height comes only from its minimum height, set from
            // a dimension resource.
            VIEW_TYPE_STORY_GAP -> {
                val spaceView = View(context)
                val holder = StoryGapViewHolder(spaceView)
                spaceView.setMinimumHeight(spaceView.getResources().getDimensionPixelSize(R.dimen.article_header_gap_size))
                return holder
            }

            VIEW_TYPE_AR_WIKITUDE -> return ArticleARMediaViewHolder(inflater.inflate(R.layout.fragment_article_ar_wikitude, parent, false))
            // LinkMovementMethod makes link spans in the interstitial text respond to taps.
            VIEW_TYPE_INTERSTITIAL_LINK -> {
                val itemView = inflater.inflate(R.layout.fragment_article_interstitial_link, parent, false)
                val holder = InterstitialLinkViewHolder(itemView)
                val tv = itemView.findViewById<SelectableTextView>(R.id.article_interstitial_link)
                tv.setMovementMethod(LinkMovementMethod.getInstance())
                return holder
            }

            VIEW_TYPE_BLOCK_QUOTE -> return BlockQuoteViewHolder(inflater.inflate(R.layout.article_fragment_blockquote, parent, false))
            VIEW_TYPE_EMBED -> return WebContentViewHolder(inflater.inflate(R.layout.web_view_item, parent, false))
            VIEW_TYPE_TABLE -> return TableContentViewHolder(inflater.inflate(R.layout.table_item_view, parent, false))
            VIEW_TYPE_LIVEBLOG -> return LiveBlogEntryViewHolder(inflater.inflate(R.layout.liveblog_view, parent, false))
            // The audio player is rendered when the holder is created, not when it is bound, using
            // the current article's content URL from helper, so helper.article must already be set
            // when the first such row is created.
            VIEW_TYPE_TRINITY_AUDIO -> {
                val itemView = inflater.inflate(R.layout.fragment_trinity_audio, parent, false)
                val trinityUrl = helper.article.getContentUrl()
                val holder = GalveNorViewHolder(itemView)
                val trinityPlayerView = itemView.findViewById<TrinityPlayerView>(R.id.trinity_player_view)
                val presenter = GalveNorPresenter(holder.itemView.getContext(), trinityPlayerListener, DefaultDIContainerFactory())
                try {
                    // The item view has no parent yet, so getRootView returns the item view
                    // itself; if the layout root is not a ViewGroup, the cast throws and the outer
                    // catch logs it.
                    val rootView = holder.itemView.getRootView() as ViewGroup
                    try {
                        presenter.render(rootView, trinityPlayerView, trinityUrl)
                    } catch (e: Exception) {
                        // A render failure is reported to the player listener, then rethrown to
                        // the outer catch, which only logs it; the holder is returned either way.
                        presenter.playerListener?.onError(TrinityException.RenderException(e))

                        throw e;
                    }
                } catch (e:Exception){
                    Log.d("GalveNorViewHolderException",e.toString())
                }
                return holder
            }

            // The offset is the index that updateViewTypeIndices assigned, and indexOfValue finds
            // the ad type holding that index.
            VIEW_TYPE_INLINE_AD -> {
                val index = viewType - VIEW_TYPE_INLINE_AD.ordinal
                val viewTypes = viewTypeIndices
                val typeIndex = viewTypes.indexOfValue(index)
                val adInjector = adInjector
                if (typeIndex >= 0 && !adInjector.isAdAvailable()) {
                    val type = viewTypes.keyAt(typeIndex)
                    val adView = adInjector.createAdView(parent)
                    return AdViewHolder(adView)
                }
                // When no ad holder is made, the row is an empty View.
                val view = View(context)
                return ArticleContentViewHolder(view)
            }

            else -> {}
        }
        // Types without a case above, such as VIEW_TYPE_UNKNOWN, VIEW_TYPE_CUSTOM,
        // VIEW_TYPE_GALLERY_TITLE and VIEW_TYPE_INLINE_PLAYABLE_MEDIA, get an empty View holder.
        return ArticleContentViewHolder(View(context))
    }

    /**
     * Branches on the holder's class; only some branches call bind, and every holder then passes
     * the ad check at the end.
     */
    override fun onBindViewHolder(holder: ArticleContentViewHolder, position: Int) {
        val items = this.items
        val helper = this.helper

        // If the pool returns no WebView for this position, the holder is left with what it showed
        // before.
        if (holder is WebContentViewHolder) {
            val webView: WebView? = webViewPool.obtainWebView(position, items)
            if (webView != null) {
                holder.rebind(getItem(position), helper, webView)
            }
        } else if (holder is TableContentViewHolder) {
            // Any exception while binding a table is logged, so a bad table row does not stop the
            // list from binding.
            try {
                val tableModel = getItem(position) as TableModel
                val rows = tableModel.rows
                if (rows.isEmpty() || rows == null) return
                // When the table has no rows, bind is skipped and the holder keeps whatever it
                // showed before.
                holder.bind(tableModel, position, helper)
            } catch (e: Exception) {
                Log.e(logTag, "bindTableException: ", e)
            }
        } else if (holder is PlayableMediaViewHolder) {
            // Resetting before bind clears state left from the item this holder showed before.
            holder.resetViews(helper)
            holder.bind(getItem(position), position, helper)
        } else if (holder is LiveBlogEntryViewHolder) {
            // Every bind marks the view model bound and starts loading the live blog for the
            // current article id; onViewRecycled clears the bound flag.
            val articleId = helper.article.metadata.getId()
            val post = getItem(position) as LiveBlogModel?
            liveBlogViewModel.isBound = true
            liveBlogViewModel.loadLiveBlog(articleId)
            if (post != null) {
                liveBlogViewModel.liveBlogModel = post
                val gsonObj = Gson().toJson(post)
                holder.bind(post, position, helper)
            }
        } else if (holder is GalleryItemViewHolder) {
            val item = getItem(position)
            val creditTextView = holder.photoCreditView
            val contentView = holder.mediaImage
            val openGalleryButton = holder.openGalleryButton
            val imageContainer = holder.mediaSlot
            val captionTextView = holder.captionView
            holder.item = item
            // A non-media item, or media without a URL or with an empty URL, hides the image slot
            // and returns before any caption or gallery handling.
            val media = item as? MediaItem?
            val url = media?.url
            if (media == null || url == null || TextUtils.isEmpty(url)) {
                imageContainer.setVisibility(View.GONE)
                return
            }
            imageContainer.setVisibility(View.VISIBLE)

            val mediaAspectRatio = media.aspectRatio
            val mediaSizePolicy = media.sizePolicy
            helper.applyMediaAspectRatio(mediaAspectRatio, mediaSizePolicy, imageContainer)
            val context = imageContainer.getContext()
            // Layout is adjusted with the holder's adapter position, not the position passed in.
            Utils.adjustMediaLayout(context, holder.getAdapterPosition(), contentView, imageContainer)
            contentView.loadImage(helper.imageLoader, url)
            contentView.setOnClickListener(MediaOnClickListener(media, helper.clickProvider))
            val caption = media.caption
            // The caption is wrapped in the caption style and font-adjustment spans over its whole
            // length; the result is kept in holder.styledText, which the gallery branches below
            // reuse. With an empty caption, holder.styledText keeps its earlier value.
            if (caption != null && caption.length > 0) {
                val styledText = SpannableStringBuilder(caption)
                holder.styledText = styledText
                styledText.setSpan(WpTextAppearanceSpan(holder.itemView.getContext(), helper.imageCaptionStyle), 0, caption.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                styledText.setSpan(GlobalFontAdjustmentSpan(), 0, caption.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                captionTextView.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(media.photographercredit)) {
                    creditTextView.visibility = View.VISIBLE
                    creditTextView.text = holder.buildStyledText(helper.photoCaptionStyle, media.photographercredit!!)
                } else {
                    creditTextView.visibility = View.GONE
                }
                // Only the caption at position 1 is clickable.
                captionTextView.isClickable = position == 1
                captionTextView.text = holder.styledText
            }

            if (item is GalleryParentItem) {
                // The gallery bar is shown when the next item is a gallery child; at the last
                // position getItem returns null, so no call is made.
                if (getItem(position + 1) is GalleryChildItem) helper.galleryBarListener?.onGalleryBarVisibilityChanged(true)
                val galleryParentItem = item
                // The helper keeps the last bound gallery parent, which later binds can read.
                helper.galleryParent = galleryParentItem
                val galleryParentItemLocal = galleryParentItem
                // One less than the parent's media count, e.g. 6 media items give 5, is passed to
                // GalleryButtonItem.
                val total = (galleryParentItemLocal.mediaItems as List<*>).size - 1
                val openGalleryButtonItem = GalleryButtonItem(galleryParentItem, total.toInt())
                captionTextView.visibility = View.VISIBLE
                // The same reference is shared by the caption's layout listener and its click
                // listener.
                val ref = Ref.ObjectRef<Any?>()
                if (!TextUtils.isEmpty(galleryParentItem.photographercredit)) {
                    creditTextView.visibility = View.VISIBLE
                    creditTextView.text = holder.buildStyledText(helper.photoCaptionStyle, galleryParentItem.photographercredit!!)
                } else {
                    creditTextView.visibility = View.GONE
                }

                if (galleryParentItem.isEmbedded) {
                    // embedded gallery case
                    openGalleryButton.visibility = View.VISIBLE
                    openGalleryButton.setEmbeddedGalleryChildrenCount(openGalleryButtonItem.childCount)

                    captionTextView.text = holder.styledText
                    captionTextView.viewTreeObserver?.addOnGlobalLayoutListener(GalleryItemLayoutListener(holder, ref, helper))

                    captionTextView.setOnClickListener(BackgroundClickListener(3, holder, helper, ref))
                    val openGalleryButtonItemLocal = openGalleryButtonItem
                    val galleryParentItemLocal1 = galleryParentItem
                    openGalleryButton.setOpenClickListener(BackgroundClickListener(4, helper, openGalleryButtonItemLocal, galleryParentItemLocal1))
                } else {
                    // non-embedded gallery case
                    captionTextView.maxLines = Int.MAX_VALUE
                    captionTextView.text = holder.styledText
                    openGalleryButton.visibility = View.GONE
                }
            }

            // Child items never show the open button but keep the gallery bar visible.
            if (item is GalleryChildItem) {
                openGalleryButton.visibility = View.GONE
                helper.galleryBarListener?.onGalleryBarVisibilityChanged(true)
            }
        } else if (holder is CloseGalleryButtonViewHolder) {
            holder.bind(getItem(position), position, helper)
        } else if (holder is GalveNorViewHolder) {
            // Only the item is stored; the player was rendered in onCreateViewHolder.
            holder.item = getItem(position)
        } else {
            holder.bind(getItem(position), position, helper)
        }

        // Stores the ad view by position so the view cache extension can return it; the first row
        // gets no padding, later rows get bottom padding from a dimension resource.
        if (holder is AdViewHolder) {
            val adView = holder.adView
            adViews.put(position, adView.getView())
            if (position == 0) {
                adView.getView().setPadding(0, 0, 0, 0)
            } else {
                val paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.native_article_dateline_bottom_padding)
                adView.getView().setPadding(0, 0, 0, paddingBottom)
            }
        }
    }


    /**
     * Ad holders are never unbound here; the result of the default implementation is returned,
     * which tells RecyclerView not to reuse the holder.
     */
    override fun onFailedToRecycleView(holder: ArticleContentViewHolder): Boolean {
        if (holder !is AdViewHolder) {
            holder.unbind()
        }
        return super.onFailedToRecycleView(holder)
    }

    /**
     * Resumes the embed's WebView when its row comes on screen, paired with the pause in
     * onViewDetachedFromWindow.
     */
    override fun onViewAttachedToWindow(holder: ArticleContentViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (holder is WebContentViewHolder) {
            holder.webView.onResume()
        }
    }

    override fun onViewDetachedFromWindow(holder: ArticleContentViewHolder) {
        super.onViewDetachedFromWindow(holder)

        if (holder is WebContentViewHolder) {
            holder.webView.onPause()
        }
    }

    /**
     * Ad holders are not unbound, so their views stay as they are.
     */
    override fun onViewRecycled(holder: ArticleContentViewHolder) {
        if (holder !is AdViewHolder) {
            holder.unbind()
        }
        super.onViewRecycled(holder)
        if (holder is WebContentViewHolder) {
            // The WebView is stopped and moved to a blank page, with history, cache and form data
            // cleared, so the next embed using it starts from an empty state.
            val webView: WebView = holder.webView
            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.clearCache(true)
            webView.clearFormData()
        }
        if (holder is PlayableMediaViewHolder) {
            holder.unbind()
            // Clears playable media views so the next item bound to this holder starts from an
            // empty state.
            holder.resetViews(helper)
        }
        if (holder is LiveBlogEntryViewHolder) {
            // Tells the live blog view model that no live blog row is bound.
            liveBlogViewModel.isBound = false
        }
        if (holder is CloseGalleryButtonViewHolder) {
            holder.unbind()
        }
    }

    /**
     * Default implementation of [AdInjector] to be used by default by [ArticleContentRecyclerAdapter].
     */
    class DefaultAdInjector : AdInjector {
        override fun createAdView(parent: ViewGroup): AdView {
            return EmptyAdView(parent.getContext())
        }

        /**
         * With no ad available, onCreateViewHolder's inline ad case is decided only by whether the
         * ad type has a registered index.
         */
        override fun isAdAvailable(): Boolean {
            return false
        }

        /**
         * An empty array with capacity 0, so updateViewTypeIndices registers no ad types from it.
         */
        override fun createEmptyAdInfos(model: ArticleModel): SparseArray<AdViewInfo?> {
            return SparseArray<AdViewInfo?>(0)
        }

        /**
         * Gives the same empty result as createEmptyAdInfos.
         */
        override fun getAdInfos(model: ArticleModel): SparseArray<AdViewInfo?> {
            return createEmptyAdInfos(model)
        }
    }

    /**
     * [AdView] to be used when there is no ad view available.
     */
    class EmptyAdView(context: Context) : View(context), AdView {
        /**
         * Shows nothing, so there is nothing to do.
         */
        override fun onShow() {
        }


        /**
         * The ad info is ignored; this view stays empty.
         */
        override fun bindAdInfo(info: AdViewInfo) {
        }

        /**
         * Returns itself, so adViews stores this empty view for its position.
         */
        override fun getView(): View {
            return this
        }
    }
}
