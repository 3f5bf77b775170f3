/*
 * Provides the shared row binding for RecyclerView lists of items of type T, on top of
 * BaseRecyclerViewAdapter. onBindViewHolder fills a ContentViewHolder from getLabel, getSubLabel
 * and loadImage, then hands the button to bindDownloadState. Subclasses change rows by overriding
 * these open hooks. The ready flag decides whether getItemCount adds one extra row after mList;
 * that row and any position past the items get only the date picker texts. itemStates is created
 * when the adapter is first attached. getDisplayDate reformats only after setDateFormats has given
 * it patterns.
 */
package com.sollario.readerui.component.adapter

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.widget.TopCropImageView
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.ThumbnailMode
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Base of the newsstand's lists of editions, pages and search results: each row shows its item's
 * title, date and cover, and a download (or bookmark) button whose state the subclass binds. Rows
 * are tapped through the click listener (the row is tagged with its item and position); while the
 * list is not ready a loading row follows the items, and taps on it go to the blocked-click
 * listener. Dates are shown in the output format when the newsstand formats dates in lists.
 */
abstract class BasicContentAdapter<T>(
    clickListener: View.OnClickListener?,
    blockedClickListener: View.OnClickListener?,
    val datePickerClickListener: ContentViewHolder.DatePickerClickListener?
) : BaseRecyclerViewAdapter(clickListener) {

    /** What is happening to an item while its row waits. */
    enum class ITEM_STATE { DOWNLOADING, DELETING }

    val loadingClickListener: View.OnClickListener? = blockedClickListener
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /** Row states by edition id or guid; null until initMaps. */
    var itemStates: HashMap<String, ITEM_STATE>? = null
    var publicationsById: HashMap<String?, PageCollection>? = null
    /**
     * False adds the loading row. Changing this flag changes getItemCount and loadingPosition, so
     * the adapter must be notified afterwards.
     */
    var ready = true
    /**
     * When non-null, this overrides NewsstandManager.thumbnailMode for this list (see loadImage).
     */
    var thumbnailMode: ThumbnailMode? = null
    /**
     * Applied only when the thumbnail mode is neither TOP_CROP nor FLEXIBLE.
     */
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    /**
     * -1 selects no row; the row at this position is bound with isSelected true.
     */
    var selectedPosition = -1

    /** The date the list is filtered to, as the date picker row shows it. */
    var dateFormat: String? = null

    /** Told of the item of a tapped row, after the click listener. */
    var itemClickListener: ((Any?) -> Unit)? = null

    /**
     * Raw patterns kept for getDisplayDate, which builds fresh formatters from them on each call.
     */
    private var inputFormat: String? = null
    private var inputFormatSecond: String? = null
    private var outputFormat: String? = null

    /** The list's date formats as formatters (set with setDateFormats): input, second input, output. */
    var inputDateFormat: SimpleDateFormat? = null
    /**
     * Each formatter is null when its pattern is empty or invalid (see formatter).
     */
    var fallbackDateFormat: SimpleDateFormat? = null
    var displayDateFormat: SimpleDateFormat? = null

    /** The input formatter, as the replica lists name it. */
    var sourceDateFormat: SimpleDateFormat?
        get() = inputDateFormat
        set(value) {
            inputDateFormat = value
        }

    /** How the first row shows: 0 as the lead edition (its own layout), else like the other rows. */
    var viewMode = 0

    /**
     * The first row's mode, as the replica lists name it: 0 while the list has no editions yet (the
     * lead's slot shows its loading layout), else 1 (the lead edition in its own layout).
     */
    val headerMode: Int
        get() = if (mList.isEmpty()) 0 else 1

    /**
     * Read from NewsstandManager on every access, so a change there affects the next bind.
     */
    val useFormatDateInAdapters: Boolean
        get() = NewsstandManager.useFormatDateInAdapters

    /** The thumbnail size asked of the image endpoint. */
    val imageType: String
        get() = thumbnailHeight() ?: ""

    /**
     * Returns the same value as imageType: both read thumbnailHeight and give "" when it is null.
     */
    val thumbnailWidth: String
        get() = thumbnailHeight() ?: ""

    val imageWidth: String
        get() = thumbnailWidth

    /** The loading row's position: after the items while the list is not ready, else none. */
    val loadingPosition: Int
        get() = if (ready) -1 else mList.size

    /**
     * The cast is unchecked. An element of another type fails only later, where it is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getItems(): MutableList<T> = mList as MutableList<T>

    /**
     * While not ready there is one extra row. For example, 5 items with ready false gives 6 rows,
     * with the loading row at position 5.
     */
    override fun getItemCount(): Int = mList.size + if (ready) 0 else 1

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The map is created only once, so reattaching keeps existing states. A subclass initMaps
        // also runs here.
        if (itemStates == null) initMaps()
    }

    /** Makes the adapter's maps anew. */
    open fun initMaps() {
        // Replaces any earlier map, so every stored row state is lost.
        itemStates = HashMap()
    }

    /**
     * Stores the raw patterns, which getDisplayDate uses, and prebuilt formatters for subclasses.
     * An empty or bad pattern gives a null formatter.
     */
    fun setDateFormats(input: String?, inputSecond: String?, output: String?) {
        inputFormat = input
        inputFormatSecond = inputSecond
        outputFormat = output
        inputDateFormat = formatter(input)
        fallbackDateFormat = formatter(inputSecond)
        displayDateFormat = formatter(output)
    }

    private fun formatter(pattern: String?): SimpleDateFormat? =
        if (TextUtils.isEmpty(pattern)) null else try {
            SimpleDateFormat(pattern, Locale.getDefault())
        } catch (e: IllegalArgumentException) {
            // A pattern with an unknown letter, such as q, gives null instead of throwing.
            null
        }

    /** The date in the output format when lists format dates and it parses with an input format; else as given. */
    fun getDisplayDate(date: String?): String {
        // Null and empty input both give "", never null.
        if (date.isNullOrEmpty()) return ""
        // Without the newsstand-wide switch or an output pattern, the text is returned unchanged.
        if (!useFormatDateInAdapters || TextUtils.isEmpty(outputFormat)) return date
        // The first pattern is tried, then the second; the first one that parses wins.
        for (format in listOf(inputFormat, inputFormatSecond)) {
            if (TextUtils.isEmpty(format)) continue
            try {
                // parse ignores text after a match, so a string that only begins with a date in
                // this pattern still parses.
                val parsed = SimpleDateFormat(format, Locale.getDefault()).parse(date) ?: continue
                // Formats with the default locale, so month and day names follow the device
                // language.
                return SimpleDateFormat(outputFormat, Locale.getDefault()).format(parsed)
            } catch (e: Exception) {
                // try the next input format
            }
        }
        // Reached when no pattern parses, so unparseable text is shown as it came.
        return date
    }

    /** An edition's name as the list shows it (formatted like a date when it is one). */
    fun formatName(name: String): String = getDisplayDate(name)

    /**
     * Every row is inflated from this one layout, whatever its view type.
     */
    override fun getLayout(viewType: Int): Int = R.layout.view_simple_text

    override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder = createViewHolder(viewType, view)

    /**
     * All rows become ContentViewHolders wired to the base class's item click listener. Subclasses
     * return their own holder by overriding this method.
     */
    open fun createViewHolder(viewType: Int, view: View): ContentViewHolder = ContentViewHolder(view, mItemClickListener)

    //region Item texts and images
    open fun getThumbnailHeight(): String? = null

    /**
     * This indirection lets either getThumbnailHeight or thumbnailHeight be overridden. The null
     * default leaves imageType empty.
     */
    open fun thumbnailHeight(): String? = getThumbnailHeight()

    /**
     * Never null: a missing cover URL becomes "".
     */
    open fun getThumbnailUrl(content: T): String = getImageUrl(content) ?: ""

    /** The item's cover URL. */
    open fun getImageUrl(model: T): String? = (model as? BaseContent)?.getThumbnailUrl()

    open fun thumbnailUrl(content: T?): String? = content?.let { getThumbnailUrl(it) }

    /**
     * Takes Any so callers that lack T can ask; the unchecked cast is passed on to
     * getThumbnailDirectory.
     */
    @Suppress("UNCHECKED_CAST")
    open fun getThumbnailDir(content: Any): String = getThumbnailDirectory(content as T)

    /** The folder the item's cover is kept in ("" for the default). */
    open fun getThumbnailDirectory(model: T): String = ""

    open fun thumbnailDir(content: T?): String? = content?.let { getThumbnailDir(it) }

    /**
     * Items that are not BaseContent, or that have no display name, get "".
     */
    open fun getPublicationTitle(content: T): String? = (content as? BaseContent)?.getDisplayName() ?: ""

    open fun editionTitle(content: T?): String = content?.let { getPublicationTitle(it) } ?: ""

    /**
     * The content's raw date run through getDisplayDate, so a missing date gives "".
     */
    open fun getDateTitle(content: T): String? = getDisplayDate((content as? BaseContent)?.getDate())

    /**
     * Null by default, so getSubLabel falls back to the date.
     */
    open fun pageLabel(content: T?): String? = null

    /** The row's title: the edition's title by default. */
    open fun getLabel(model: T): String? = editionTitle(model)

    /** The row's second line: the page label, else the date. */
    open fun getSubLabel(model: T): String? = pageLabel(model) ?: getDateTitle(model)

    /**
     * JvmName keeps this Any? overload from clashing on the JVM with getImageUrl(model: T), which
     * erases to the same signature.
     */
    @JvmName("getImageUrlOf")
    fun getImageUrl(item: Any?): String? = @Suppress("UNCHECKED_CAST") thumbnailUrl(item as T?)

    /**
     * Untyped entry point to thumbnailDir; a null item gives null.
     */
    fun getRequestedPath(item: Any?): String? = @Suppress("UNCHECKED_CAST") thumbnailDir(item as T?)
    //endregion

    /** Binds the button of the row to the item's state (updateDownloadButton). */
    open fun bindDownloadState(holder: ContentViewHolder?, content: T?) = updateDownloadButton(holder, content)

    /** Shows the item's download state on the row's button; by default the button is left as it is. */
    open fun updateDownloadButton(holder: ContentViewHolder?, model: T?) {}

    /** A tap on the row's button (onDownloadClicked for an item). */
    open fun onDownloadButtonClick(holder: ContentViewHolder?, content: T?) {
        // A null item has no onDownloadClicked, so the tap is treated as a tap on the row itself.
        if (content != null) onDownloadClicked(holder, content) else holder?.itemView?.let { mItemClickListener?.onClick(it) }
    }

    /** A tap on the button of an item's row; by default the row's tap. */
    open fun onDownloadClicked(holder: ContentViewHolder?, model: T) {
        // By default the button has no action of its own: it passes the row's view to the item
        // click listener, as if the row had been tapped.
        holder?.itemView?.let { mItemClickListener?.onClick(it) }
    }

    open fun onShareClick(view: View?) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Routes ContentViewHolders to the open overload below; other holders keep the base
        // adapter's binding.
        if (holder is ContentViewHolder) onBindViewHolder(holder, position) else super.onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The same routing for partial binds with payloads.
        if (holder is ContentViewHolder) onBindViewHolder(holder, position, payloads) else super.onBindViewHolder(holder, position, payloads)
    }

    /** Binds a row with payloads; by default binds it in full. */
    open fun onBindViewHolder(holder: ContentViewHolder, position: Int, payloads: MutableList<Any>) = onBindViewHolder(holder, position)

    open fun onBindViewHolder(viewHolder: ContentViewHolder, position: Int) {
        // Any exception while binding is reported rather than thrown, so the row may be left
        // half-bound.
        try {
            // The date picker is bound before the position check, so the loading row and rows past
            // the items still show the current date.
            bindDatePicker(viewHolder)
            // The second test also covers a stale position after mList has shrunk.
            if (position == loadingPosition || position >= mList.size) return
            val item = getItems()[position]
            viewHolder.bindDataToViewHolder(item, position)
            // Set on every bind because holders are recycled; otherwise a reused row could keep an
            // old selected state.
            viewHolder.itemView.isSelected = position == selectedPosition
            viewHolder.textView?.text = getLabel(item)
            viewHolder.timeStamp?.text = getSubLabel(item)
            // Replaced on each bind, so the listener captures this position's item rather than one
            // from an earlier bind.
            viewHolder.itemView.setOnClickListener { v ->
                mItemClickListener?.onClick(v)
                // Runs after the shared click listener and receives the item itself.
                itemClickListener?.invoke(item)
            }
            viewHolder.downloadButton?.setOnClickListener { onDownloadButtonClick(viewHolder, item) }
            loadImage(viewHolder, item)
            // Runs last, after the labels and cover, so a subclass can adjust views that are
            // already set.
            bindDownloadState(viewHolder, item)
        } catch (t: Throwable) {
            NewsstandManager.reportException(ContentException(ContentException.Reason.EXCEPTION, "PS_BasicContentAdapter", t))
        }
    }

    private fun bindDatePicker(holder: ContentViewHolder) {
        if (holder.datePicker == null) return
        holder.datePickerButton1Text?.text = dateFormat ?: ""
        // The clear button shows only while a date is set.
        holder.datePickerClearButton?.visibility = if (dateFormat != null) View.VISIBLE else View.GONE
    }

    /** Loads the item's cover into the row's image, scaled as the thumbnail mode says. */
    fun loadImage(holder: ContentViewHolder, item: T) {
        // Rows without an image view skip cover loading.
        val imageView = holder.imageView ?: return
        val url = thumbnailUrl(item)
        // The view is tagged with the URL it was asked to show, even when that URL is null.
        imageView.setTag(R.id.tag_imageUrl, url)
        val options = ImageOptions()
        // The same drawable is used for the placeholder, fallback and error images.
        options.placeholderResource = R.drawable.cover_placeholder
        options.fallbackResource = R.drawable.cover_placeholder
        options.errorResource = R.drawable.cover_placeholder
        // The adapter's own mode wins; the newsstand-wide mode applies only when thumbnailMode is
        // null.
        when (thumbnailMode ?: NewsstandManager.thumbnailMode) {
            ThumbnailMode.TOP_CROP -> {
                // MATRIX leaves the scaling to the TopCropImageView's cropping. For any other
                // ImageView class, only the scale types change.
                options.loadedScaleType = ImageView.ScaleType.MATRIX
                options.placeholderScaleType = ImageView.ScaleType.MATRIX
                (imageView as? TopCropImageView)?.setCroppingEnabled(true)
            }
            // FLEXIBLE changes nothing, so the view keeps whatever scale type and cropping it
            // already had, including from an earlier bind.
            ThumbnailMode.FLEXIBLE -> {}
            else -> {
                (imageView as? TopCropImageView)?.setCroppingEnabled(false)
                // Cropping is turned off before the adapter's scaleType is applied, so a recycled
                // top-crop view returns to normal scaling.
                imageView.scaleType = scaleType
            }
        }
        options.requestedPath = thumbnailDir(item)
        // If the reader manager or its image manager is missing, nothing loads and the view keeps
        // its previous image.
        ReaderManagerInstance.getInstance()?.imageManager?.loadImage(imageView, url, options)
    }
}
