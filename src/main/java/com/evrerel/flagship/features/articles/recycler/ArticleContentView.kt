/*
 * Turns an ArticleModel into the rows of a nested RecyclerView and animates the whole list as the
 * user scrolls. setArticle builds the rows in passes. It interleaves inline ads, gathers
 * consecutive text into blocks, wraps text beside half-width media, expands galleries, then
 * appends a tag line and additional ads before handing the list to the adapter. initialize must
 * run before anything else, because it creates the lateinit adapter, the layout manager, the item
 * animator and the scroll listeners that later calls rely on. The scroll listeners read shared
 * view state: contentScale, recomputed on each measure from sidePadding, and isScaling, which
 * keeps scale animations from overlapping.
 */
package com.evrerel.flagship.features.articles.recycler

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.articles.AdInjector
import com.evrerel.flagship.features.articles.AdViewInfo
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel
import com.evrerel.flagship.features.articles.models.ArticleModel
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem
import com.evrerel.flagship.features.articles.models.DateModel
import com.evrerel.flagship.features.articles.models.GalleryButtonItem
import com.evrerel.flagship.features.articles.models.GalleryChildItem
import com.evrerel.flagship.features.articles.models.GalleryParentItem
import com.evrerel.flagship.features.articles.models.HalfWidthContentItem
import com.evrerel.flagship.features.articles.models.InlineAdItem
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem
import com.evrerel.flagship.features.articles.models.MediaItem
import com.evrerel.flagship.features.articles.models.PlayableMediaItem
import com.evrerel.flagship.features.articles.models.StoryGapItem
import com.evrerel.flagship.features.articles.models.TagLine
import com.evrerel.flagship.features.articles.models.TextItem
import com.evrerel.flagship.features.articles.models.TextList
import com.evrerel.flagship.features.articles.models.GalveNorModel
import com.evrerel.flagship.features.articles.models.TwitterItem
import com.evrerel.flagship.features.articles.recycler.holders.SideContentViewHolder
import com.evrerel.flagship.features.articles.tracking.ArticleTracker
import com.evrerel.view.ArticleFlowableView
import com.evrerel.view.nested.NestedListView
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader

open class ArticleContentView(context: Context?, attrs: AttributeSet?) : NestedListView(context, attrs), View.OnClickListener {
    companion object {
        const val initialOffset = 0
    }

    /**
     * Assigned only in initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var contentAdapter: ArticleContentRecyclerAdapter
    /**
     * Returns null before initialize has run instead of throwing, otherwise the model last stored
     * on the adapter helper by setArticle.
     */
    open val article: ArticleModel?
        get() = if (::contentAdapter.isInitialized) contentAdapter.helper.article else null

    /**
     * Target scale that ExpandingScrollListener animates to when scrolling down; onMeasure
     * overwrites it on every measure.
     */
    var contentScale = 1.0f
    @JvmField
    var sidePadding = 0
    /**
     * Set by animateScale before the animation starts and cleared in onAnimationEnd, so scroll
     * events cannot start a second animation meanwhile.
     */
    var isScaling = false
    lateinit var clickProvider: ArticleItemsClickProvider
    var footerAd: FooterAd? = null
    lateinit var contentView: ArticleContentView
    final override fun onClick(v: View?) {
        contentView.context.applicationContext
    }

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Scaling by this ratio widens the content by sidePadding on each side, e.g. width 1000
        // and sidePadding 50 give (100 + 1000) / 1000 = 1.1.
        contentScale = (sidePadding * 2 + measuredWidth).toFloat() / measuredWidth
    }

    class ArticleItemIdGenerator : ItemIdGenerator {
    }

    /**
     * Requires initialize to have run. It clears the adapter's rows, builds a fresh list in
     * several passes and only then inserts it into the adapter.
     */
    open fun setArticle(model: ArticleModel) {
        val d = contentAdapter.apply {
            helper.article = model
            items.clear()
        }
        // Keys are indices into model.items, with an ad keyed i placed before item i; the key
        // equal to the item count means after the last item.
        val adViewInfos = d.adInjector.getInlineAdInfos(model)
        d.updateViewTypeIndices(adViewInfos, true)

        val items = mutableListOf<Any?>()
        d.helper.run {
            // textBuffer collects text from consecutive type 3 and type 10 items. The lock covers
            // the whole pass, so other code synchronizing on the buffer cannot clear or append to
            // it mid-build.
            synchronized(textBuffer) {
                textBuffer.clear()
                // The model itself is always the first row.
                items.add(model)
                val array = model.items.toTypedArray()
                val size = array.size

                var resultIndex = -1
                var inserted = false
                for (i in 0 until size) {
                    // ad placed before the item at this position
                    if (adViewInfos.indexOfKey(i) >= 0) {
                        items.add(InlineAdItem(adViewInfos.get(i) as AdViewInfo))
                    }
                    val contentItem = array[i]
                    if (contentItem != null) {
                        contentItem.javaClass.toString()
                        // The lookup uses the item's exact class. Unmapped items hit continue, so
                        // they add no row and are never tested for the story gap.
                        val type = RecyclerAdapterHelper.itemTypeMap[contentItem.javaClass]
                        if (type == null) {
                            for (j in 0 until RecyclerAdapterHelper.customItemViewCache.size()) {
                                RecyclerAdapterHelper.customItemViewCache.valueAt(j)
                            }
                            continue
                        }
                        when (type) {
                            // Type 9 and the types listed below break any pending text block and
                            // become rows of their own.
                            9 -> {
                                flushTextBlock(items)
                                items.add(array[i])
                            }
                            2, 5, 6, 7, 8, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26 -> {
                                flushTextBlock(items)
                                val contentItem1 = array[i]
                                items.add(contentItem1)
                                if (contentItem1 is DateModel) {
                                    // Only the first DateModel, and only on a tablet, is followed
                                    // by a GalveNorModel row; the inserted flag keeps it to one
                                    // per article.
                                    if (inserted == false && this.isTablet) {
                                        val galveNorModel = GalveNorModel()
                                        items.add(galveNorModel)
                                        inserted = true
                                    }
                                }
                            }
                            3 -> {
                                val textContent = array[i] as TextItem
                                val html = textContent.content
                                // Plain text is used as is, other content is parsed as legacy
                                // HTML, and null HTML becomes an empty string.
                                val text = if ("text/plain" == textContent.mimeType)
                                    textContent.content
                                else
                                    if (html == null)
                                        ""
                                    else
                                        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                                val typeface = textContent.typeface
                                // The heading tag is derived from the raw content even for plain
                                // text, and it is written into the buffer ahead of the text.
                                headingTag = detectHeadingLevel(html)
                                // The separator goes into the buffer before flushTextBlock runs.
                                // textBlockInfo takes its typeface and start only while its
                                // typeface is still null, so the first text item of a block sets
                                // them.
                                if (textBuffer.length > 0)
                                    textBuffer.append("\n")
                                flushTextBlock(items)
                                val info = textBlockInfo
                                if (info.typeface == null) {
                                    info.typeface = typeface
                                    info.start = textBuffer.length
                                }
                                textBuffer.append(headingTag)
                                textBuffer.append(text)
                            }
                            10 -> {
                                val list = array[i] as TextList
                                val listItems = list.items
                                val typeface1 = list.typeface
                                if (textBuffer.length > 0)
                                    textBuffer.append("")
                                flushTextBlock(items)
                                val info1 = textBlockInfo
                                if (info1.typeface == null) {
                                    info1.typeface = typeface1
                                    info1.start = textBuffer.length
                                }
                                // Each entry is formatted by formatItem(j) and appended in order;
                                // a list whose items are null adds nothing.
                                if (listItems != null) {
                                    var j = 0
                                    while (j < listItems.size) {
                                        val item = list.formatItem(j)
                                        textBuffer.append(item)
                                        textBuffer.append("")
                                        j++
                                    }
                                }
                            }
                        }
                        // index is the position of the last row added to items. resultIndex is
                        // recorded at most once because of the resultIndex == -1 check, and is
                        // later used as an insertion point in items.
                        val index = items.size - 1
                        if (array[i].isBelowGap == false && items.size > 1 && index > 0 && index < array.size && array[index].isBelowGap && resultIndex == -1) {
                            resultIndex = i - 1
                        }
                    }
                }
                // ad after the last item, unless it is of type 1
                if (adViewInfos.indexOfKey(size) >= 0 && (adViewInfos.get(size) as AdViewInfo).type != 1) {
                    items.add(InlineAdItem(adViewInfos.get(size) as AdViewInfo))
                }
                // Trailing text is flushed after the end ad that is not of type 1, so that ad
                // comes before the last text block.
                if (textBuffer.length > 0) {
                    flushTextBlock(items)
                }
                // The gap goes one past the recorded index and only inside the list, e.g.
                // resultIndex 4 inserts at 5 only when items.size is above 5.
                if (resultIndex >= 0) {
                    resultIndex++
                    if (resultIndex < items.size) {
                        items.add(resultIndex, StoryGapItem())
                    }
                }
                // ad of type 1 goes after the story gap
                if (adViewInfos.indexOfKey(size) >= 0 && (adViewInfos.get(size) as AdViewInfo).type == 1) {
                    items.add(InlineAdItem(adViewInfos.get(size) as AdViewInfo))
                }
            }
        }

        // Rows the adapter cannot render are dropped here, so the wrapping and gallery passes
        // below only see renderable rows.
        val listItemsIterator = items.listIterator()
        while (listItemsIterator.hasNext()) {
            val item = listItemsIterator.next()
            if (d.resolveViewType(item) == ArticleContentRecyclerAdapter.ViewType.VIEW_TYPE_UNKNOWN) {
                listItemsIterator.remove()
            }
        }
        val recyclerView = d.recyclerView
        var leftIndex = -1
        var leftView: HalfWidthContentItem? = null
        var leftViewHolder: SideContentViewHolder? = null
        var sideContentViewHeight = 0
        // Stays true while the merged text is still shorter than the side media; merging continues
        // only while it is true.
        var stopWrapping = true

        // text blocks following half-width media are merged beside it while they fit next to it
        for (i in 0 until items.size) {
            val item = items[i]
            // CharSequence rows are flushed text blocks. Each is appended to the open half-width
            // item with a newline, and its slot is nulled for removal later.
            if (leftView != null && item is CharSequence && stopWrapping != false) {
                if (TextUtils.isEmpty(leftView.text)) {
                    leftView.text = item
                } else {
                    leftView.text = TextUtils.concat(leftView.text, "\n", item)
                }
                items[i] = null

                if (leftViewHolder != null) {
                    // The holder is bound and measured off-screen, at the RecyclerView's exact
                    // width and unbounded height, to test whether the text still fits beside the
                    // media.
                    leftViewHolder.bind(leftView, i, d.helper)
                    leftViewHolder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.measuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
                    (leftViewHolder.itemView as ArticleFlowableView).setMeasureSideView(false)

                    // The side height is taken once per half-width item, from its first measure
                    // plus vertical padding.
                    if (sideContentViewHeight == 0) {
                        sideContentViewHeight = leftViewHolder.itemView.measuredHeight + leftViewHolder.itemView.paddingTop + leftViewHolder.itemView.paddingBottom
                    }
                    // E.g. side height 600 and a text view of 450 plus padding 40 gives 490 < 600,
                    // so the next text block is merged too; at 600 or more merging stops.
                    stopWrapping = (leftViewHolder.itemView as ArticleFlowableView).run {
                        textView.measuredHeight + paddingTop + paddingBottom < sideContentViewHeight
                    }
                    (leftViewHolder.itemView as ArticleFlowableView).setMeasureSideView(true)
                }
            } else {
                // Any row that is not merged closes the open group. The half-width item replaces
                // the original media row and the holder goes back to the pool. The closing row
                // itself is not examined as new media.
                if (leftView != null) {
                    items[leftIndex] = leftView
                    leftViewHolder?.let { recyclerView.recycledViewPool.putRecycledView(it) }
                    leftIndex = -1
                    leftView = null
                    sideContentViewHeight = 0
                    leftViewHolder = null
                    stopWrapping = true
                } else {
                    val playable: Boolean = item is PlayableMediaItem
                    // Instagram and Twitter items are never wrapped, and only media with a
                    // non-zero alignment become half-width: view type 13 when playable, 8
                    // otherwise.
                    if ((playable || item is MediaItem) && item !is InstagramPlayableItem && item !is TwitterItem) {
                        val mediaItem = item as MediaItem
                        if (mediaItem.alignment != 0) {
                            leftView = if (playable) HalfWidthContentItem.PlayableMedia(item, 13) else HalfWidthContentItem.Media(item, 8)

                            val viewType = leftView!!.viewType
                            mediaItem.fullWidth = false
                            // Reuses a pooled holder for that view type or creates one; the cast
                            // assumes these view types yield SideContentViewHolder.
                            leftViewHolder = recyclerView.recycledViewPool.getRecycledView(viewType) as SideContentViewHolder?
                            if (leftViewHolder == null) {
                                leftViewHolder = d.createViewHolder(recyclerView, viewType) as SideContentViewHolder
                            }
                            leftIndex = i
                        }
                    }
                }
            }
        }
        // A group still open at the end of the list is closed the same way.
        if (leftView != null) {
            items[leftIndex] = leftView
            leftViewHolder?.let { recyclerView.recycledViewPool.putRecycledView(it) }
        }
        // Drops the slots emptied by merging.
        items.removeAll { item -> item == null }

        // Expands galleries in place. For 5 children and 3 per row, children 1 and 2 go at p+1 and
        // p+2, and a button counting 2 more goes at p+3. The index then advances by 1 + 2 + 1 to
        // p+4, past the inserted rows.
        var zoomabilityIndex = 0
        val itemsPerRow = d.galleryHelper.displayCount
        while (zoomabilityIndex < items.size) {
            val item = items[zoomabilityIndex]
            if (item is GalleryParentItem) {
                val children = item.galleryItems as List<*>
                var k = 1
                while (k < itemsPerRow && k < children.size) {
                    val childItem = children[k]
                    items.add(zoomabilityIndex + k, childItem)
                    k++
                }
                if (children.size > itemsPerRow) {
                    val remainingCount = children.size - itemsPerRow
                    val buttonItem = GalleryButtonItem(item, remainingCount)
                    items.add(zoomabilityIndex + itemsPerRow, buttonItem)
                    zoomabilityIndex++
                }
                zoomabilityIndex += k - 1
            }
            zoomabilityIndex++
        }

        d.helper.galleryClickListener = AdapterCallback(d)
        // The tag line is appended only when the adapter has a positive layout resource.
        if (d.layoutResId > 0) {
            items.add(TagLine())
        }

        // Additional ads are inserted at absolute positions in the order keyAt returns them. Each
        // insertion shifts later rows, so each key is a position in the list as it stands at that
        // moment.
        val adViewInfo2 = d.adInjector.getAdditionalAdInfos(model)
        d.updateViewTypeIndices(adViewInfo2, false)
        for (m in 0 until adViewInfo2.size()) {
            items.add(adViewInfo2.keyAt(m), InlineAdItem(adViewInfo2.valueAt(m) as AdViewInfo))
        }
        // Nulls are filtered out, and the rows are appended to the cleared adapter list and
        // announced as one inserted range before the adapter is attached.
        d.items.addAll(items.filterNotNull())
        d.notifyItemRangeInserted(0, d.items.size)
        this.setAdapter(contentAdapter)

    }

    /**
     * The same listener goes to the gallery helper and to the adapter helper, which the scroll
     * status listener later reads.
     */
    open fun setGalleryBarVisibilityListener(listener: GalleryBarVisibilityListener) {
        contentAdapter.apply {
            galleryHelper.barVisibilityListener = listener
            helper.galleryBarListener = listener
        }
    }

    /**
     * Stores the flag on the adapter helper. The background is recolored only when it is a
     * GradientDrawable, to the night color or to white.
     */
    open fun setNightMode(on: Boolean) {
        contentAdapter.helper.paragraphOpen = on
        val background = background
        if (background is GradientDrawable) {
            val color = context.getColor(if (on) R.color.articles_background_night_mode else android.R.color.white)
            background.setColor(color)
        }
    }

    /**
     * requestLayout leads to onMeasure, which recomputes contentScale from the new padding.
     */
    open fun setSidePadding(padding: Int) {
        sidePadding = padding
        requestLayout()
    }

    /**
     * Scales both axes over 250 ms.
     */
    fun animateScale(scale: Float) {
        isScaling = true
        ViewCompat.animate(this).run {
            scaleX(scale)
            scaleY(scale)
            setDuration(250)
            setListener(object : ViewPropertyAnimatorListenerAdapter() {
                override fun onAnimationEnd(view: View) {
                    isScaling = false
                }
            })
            start()
        }
    }

    /**
     * The update runs later on the adapter's handler rather than inline.
     */
    fun postAdapterUpdate() {
        contentAdapter.mainHandler.post(AdapterUpdateRunnable(contentAdapter))
    }
    /**
     * The order matters. layoutManager is assigned before
     * ArticleViewItemsScrollStatusChangeListener is built, because that listener casts it in its
     * initializer. The same id generator is shared by the gallery helper and the adapter.
     */
    fun initialize(loader: AnimatedImageLoader, injector: AdInjector?, viewCacheSize: Int, maxViewPoolItems: Int, articleItemsClickProvider: ArticleItemsClickProvider, articleTracker: ArticleTracker, footerAd: FooterAd?, liveBlogViewModel: LiveBlogViewModel, trinityPlayerListener: CustomTrinityPlayerListener, fastReloadEnabled: Boolean) {
        contentView = this@ArticleContentView
        val generator = ArticleItemIdGenerator()
        // The gallery helper is sized from the embedded gallery display count resource.
        val viewPoolSize = context.resources.getInteger(R.integer.embedded_gallery_display_count)
        val galleryHelper = GalleryHelper(generator, viewPoolSize)

        val layoutManager = ArticleLayoutManager().apply { useReverseLayout = false }
        this.layoutManager = layoutManager
        // The layout manager is registered with the player listener's callbacks.
        trinityPlayerListener.callbacks.add(layoutManager)
        this.contentAdapter = ArticleContentRecyclerAdapter(this@ArticleContentView, loader, injector, galleryHelper, generator, viewCacheSize, maxViewPoolItems, liveBlogViewModel, trinityPlayerListener, fastReloadEnabled)
        this.clickProvider = articleItemsClickProvider
        this.footerAd = footerAd
        contentAdapter.helper.clickProvider = articleItemsClickProvider
        addOnScrollListener(ExpandingScrollListener())
        addOnScrollListener(ArticleTrackerScrollListener(articleTracker))
        addOnScrollListener(VideoScrollListener())
        addOnScrollListener(ArticleViewItemsScrollStatusChangeListener(this, this.contentAdapter, footerAd))
        val animator = ArticleItemAnimator(this@ArticleContentView, galleryHelper)
        itemAnimator = animator
        // The item animator also supplies the child drawing order.
        setChildDrawingOrderCallback(animator.childDrawingOrderCallback)

    }

    /**
     * Scrolling down away from the top zooms to contentScale. Scrolling up with the first row's
     * top under 10 px while zoomed in returns to 1. Both are skipped while the click provider
     * disallows scaling or an animation runs.
     */
    inner class ExpandingScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!clickProvider.shouldScaleOnScroll()) {
                return
            }
            if (isScaling) {
                return
            }
            // Zoom is detected from the current scaleX alone.
            val isZoomedIn = scaleX > 1f
            val isFirstVisible = firstVisiblePosition == 0
            val childTop = getChildAt(0)?.top ?: 0
            if (dy < 0 && isFirstVisible && childTop < 10 && isZoomedIn) {
                if (isScaling) {
                    return
                }
                animateScale(1f)
            } else if (dy > 0 && !isFirstVisible && !isZoomedIn && !isScaling) {
                animateScale(contentScale)
            }
        }
    }

    inner class VideoScrollListener : RecyclerView.OnScrollListener() {


        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val totalScrolledHeight = ArticleContentView.initialOffset
            recyclerView.context.applicationContext
        }
    }

    /**
     * dragStarted is set on the first user drag. reachedEnd is set once the list settles after a
     * drag with the adapter's last position as its last child. Neither flag is reset here.
     */
    inner class ArticleTrackerScrollListener(val tracker: ArticleTracker) : RecyclerView.OnScrollListener() {
        var dragStarted = false
        var reachedEnd = false


        @Synchronized
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && dragStarted == false) {
                dragStarted = true
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE && dragStarted && reachedEnd == false && recyclerView.childCount > 0) {
                val lastChild = recyclerView.getChildAt(recyclerView.childCount - 1)
                val position = recyclerView.getChildAdapterPosition(lastChild)
                // Returns without marking the end if no adapter is attached.
                val adapter = recyclerView.adapter ?: return
                if (position == adapter.itemCount - 1) {
                    reachedEnd = true
                }
            }
        }
    }

    class ArticleViewItemsScrollStatusChangeListener(view: ArticleContentView, private val adapter: ArticleContentRecyclerAdapter, private val footerAd: FooterAd?) : RecyclerView.OnScrollListener() {
        /**
         * Captured once at construction, so the view's layout manager must already be a
         * LinearLayoutManager by then.
         */
        private val layoutManager = view.layoutManager as LinearLayoutManager
        lateinit var adapterHelper: RecyclerAdapterHelper
        private val tag: String = "ArticleContentView"

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            try {
                adapter.helper.run {
                    adapterHelper = this
                    val firstVisibleIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleIndex = layoutManager.findLastVisibleItemPosition()
                    val firstCompleteIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val lastCompleteIndex = layoutManager.findLastCompletelyVisibleItemPosition()
                    val adViews = adapter.adViews
                    // The footer ad is hidden whenever any partly visible position has an entry in
                    // adViews.
                    val adVisible = adViews != null && (firstVisibleIndex..lastVisibleIndex).any {
                        adViews[it, null] != null
                    }
                    footerAd?.setVisible(!adVisible)
                    updateGalleryVisibility(firstVisibleIndex, lastVisibleIndex, firstCompleteIndex, lastCompleteIndex)
                }
            } catch (e: Exception) {
                Log.e(tag, "${tag}OnScrolledException", e)
            }
        }

        /**
         * Runs only when all four positions are valid, as the layout manager reports -1 for none.
         */
        fun updateGalleryVisibility(firstVisible: Int, lastVisible: Int, firstComplete: Int, lastComplete: Int) {
            if (firstVisible >= 0 && lastVisible >= 0 && firstComplete >= 0 && lastComplete >= 0) {
                val firstItem = adapter.items[firstVisible]
                val lastItem = adapter.items[lastVisible]
                val firstItemComplete = adapter.items[firstComplete]
                val lastItemComplete = adapter.items[lastComplete]
                // The partly visible range counts as inside a gallery when it runs from a parent
                // or child to a child. The bar is then shown and the close button hidden.
                val inGallery = (firstItem is GalleryParentItem && lastItem is GalleryChildItem) || (firstItem is GalleryChildItem && lastItem is GalleryChildItem)
                if (inGallery) {
                    adapterHelper.galleryBarListener?.onVisibilityChanged(true)
                    adapterHelper.closeGalleryBinding?.viewHolder?.run {
                        closeGalleryButtonBar.visibility = View.INVISIBLE
                        closeGalleryButton.visibility = View.INVISIBLE
                    }
                }
                // Uses the completely visible range, so both branches may fire in one call. The
                // listener then gets true and then false, and the close buttons end up visible.
                if (!((firstItemComplete is GalleryParentItem && lastItemComplete is GalleryChildItem) || (firstItemComplete is GalleryChildItem && lastItemComplete is GalleryChildItem))) {
                    adapterHelper.galleryBarListener?.onVisibilityChanged(false)
                    adapterHelper.closeGalleryBinding?.viewHolder?.run {
                        closeGalleryButtonBar.visibility = View.VISIBLE
                        closeGalleryButton.visibility = View.VISIBLE
                    }
                }

                // A close-gallery row at the bottom of the visible range also hides the bar and
                // shows the close buttons.
                if (lastItem is CloseGalleryButtonItem) {
                    adapterHelper.galleryBarListener?.onVisibilityChanged(false)
                    adapterHelper.closeGalleryBinding?.viewHolder?.run {
                        closeGalleryButtonBar.visibility = View.VISIBLE
                        closeGalleryButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
