/*
 * Base card view for a lead edition. It inflates a layout that can be chosen through XML
 * attributes, looks up the cover image, title and download button in it, and leaves binding and
 * download callbacks to subclasses. A title flows from onPublicationSelected through updateTitle
 * to formatDateTitle, which may reformat a date string before posting it to the title view.
 * loadEditionImage picks scaling and cropping from the thumbnail mode and hands the load to the
 * SDK image manager. The concrete methods catch and report their own errors, so a failed step
 * leaves the view partly set up instead of crashing.
 */
package com.sollario.readerui.widget

import listeners.AdapterItemClickListener

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.widget.TopCropImageView
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.ThumbnailMode
import com.spreedinc.providers.talrotia.ladailynews.R

import java.text.SimpleDateFormat
import java.util.Locale

abstract class AbstractLeadEditionView<T> constructor(context: Context?, attrs: AttributeSet?) : RelativeLayout (context, attrs) {

    companion object {
        /**
         * Used as the attribute index when reading the layout override, so the styleable's first
         * attribute supplies it.
         */
        const val DEFAULT_ZERO = 0
    }

    open var mLeadPublication : T? = null
    open var mLeadEditionImage : ImageView? = null
    open var mLeadEditionTitle : TextView? = null
    open var mLeadEditionDownloadButton : PSDownloadButton? = null
    open var imageClickListener : ((T?) -> Unit?)? = null
    open var mDownloadCompleteImage : Drawable? = null
    open var mDownloadImage : Drawable? = null
    open var mDateFormatInput : String? = null
    open var mDateFormatInputSecond : String? = null
    open var mDateFormatOutput : String? = null
    open var blockedClickHandler : (() -> Unit?)? = null
    /**
     * This default must hold its value before init runs, because the styled attribute may replace
     * it and inflation uses whatever it holds at that point.
     */
    open var mLayoutId : Int = R.layout.ps_widget_newsstand_leadedition
    open var mThumbnailMode: ThumbnailMode? = null
    init {
        try {
            // The layout override is read before inflating, so a layout given in XML is the one
            // that gets inflated. The TypedArray is recycled right after its single read.
            val ta = context?.obtainStyledAttributes(attrs, com.sollario.readerui.R.styleable.AbstractLeadEditionView)
            if (ta != null) {
                mLayoutId = ta.getResourceId(DEFAULT_ZERO, mLayoutId)
                ta.recycle()
            }
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "AbstractLeadEditionView")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }

        try {
            // With this view as root, inflate attaches the layout to it and returns it, so the
            // lookups below search this view's new children.
            View.inflate(context, mLayoutId, this)?.let { view ->
                mLeadEditionImage = view.findViewById(R.id.ps_newsstand_leadEdition_image)
                mLeadEditionTitle = view.findViewById(R.id.ps_newsstand_leadEdition_title)
                mLeadEditionDownloadButton= view.findViewById(R.id.ps_newsstand_leadEdition_downloadButton)
            }
            // The date patterns come from string resources. An empty input or output pattern turns
            // formatting off in formatDateTitle.
            mDateFormatInput = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_input)
            mDateFormatInputSecond = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_inputSecond)
            mDateFormatOutput = context?.resources?.getString(R.string.ps_dateFormat_leadEdition_output)
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "AbstractLeadEditionView")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }
    }

    abstract fun bindPublication(publication: Any?)
    @Suppress("UNCHECKED_CAST")
    open fun onPublicationSelected(publication: Any?) = updateTitle(publication as T?)
    /**
     * Uses the content's date and falls back to its name when the date is null. Input that is not
     * a BaseContent passes null, which ends up as an empty title.
     */
    open fun updateTitle(publication: T?) = formatDateTitle((publication as? BaseContent)?.let { it.getDate() ?: it.getName() })
    abstract fun onDownloadStarted()
    abstract fun onDownloadCompleted()

    fun refreshDownloadButton() {
        try {
            mLeadEditionDownloadButton?.setDownloadComplete()
        }
        catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "AbstractLeadEditionView")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }
    }

    open fun loadEditionDownloadButton(download: Any?, complete: Boolean?) {
        try {
            // Each custom drawable is copied only when it is set, so an unset one leaves the
            // button's own image in place.
            if(mDownloadImage != null) {
                mLeadEditionDownloadButton?.mDownloadImage = mDownloadImage
            }
            if(mDownloadCompleteImage != null) {
                mLeadEditionDownloadButton?.mDownloadCompleteImage = mDownloadCompleteImage
            }
        }
        catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }
    }

    fun loadEditionImage(imageUrl: String?, requestedPath: String?, imagePlaceholder: Any?) {
        try {
            mLeadEditionImage?.setTag(R.id.tag_imageUrl, "$imageUrl")
            val loadOptions = ImageOptions()
            loadOptions.placeholderResource = R.drawable.cover_placeholder

            // An explicit mThumbnailMode wins over the global NewsstandManager.thumbnailMode.
            // Ordinal 1 forces MATRIX scaling for every image state and turns cropping on, ordinal
            // 2 changes nothing, and any other ordinal turns cropping off.
            when ((mThumbnailMode ?: NewsstandManager.thumbnailMode).ordinal) {
                1 -> {
                    loadOptions.loadedScaleType = ImageView.ScaleType.MATRIX
                    loadOptions.errorScaleType = ImageView.ScaleType.MATRIX
                    loadOptions.placeholderScaleType = ImageView.ScaleType.MATRIX
                    loadOptions.mFallbackScaleType = ImageView.ScaleType.MATRIX

                    if (mLeadEditionImage is TopCropImageView) {
                        (mLeadEditionImage as TopCropImageView).setCroppingEnabled(true)
                    }
                }
                2 -> {
                    // image view is left unchanged
                }
                else -> {
                    if (mLeadEditionImage is TopCropImageView) {
                        (mLeadEditionImage as TopCropImageView).setCroppingEnabled(false)
                    }
                }
            }
            loadOptions.requestedPath = requestedPath
            // The SDK image manager does the actual load with these options. The click listener is
            // attached afterwards, with action code 6 and the placeholder argument.
            ReaderManagerInstance.getInstance().imageManager.loadImage(mLeadEditionImage, imageUrl, loadOptions, LoadEditionImageFromUrlListener())
            mLeadEditionImage?.setOnClickListener(AdapterItemClickListener(6, this, imagePlaceholder))
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }
    }

    fun formatDateTitle(templateNameString: String?) {
        try {
            var templateName = templateNameString
            // Formatting runs only when the global flag is exactly true and the name is not empty.
            // Otherwise the text is posted unchanged.
            if (NewsstandManager.useFormatDateInLeadEdition == true
                    && (templateName != null) && (templateName.isNotEmpty())) {
                if (!TextUtils.isEmpty(mDateFormatInput) && !TextUtils.isEmpty(mDateFormatOutput)) {
                    try {
                        val inputFormat = SimpleDateFormat(mDateFormatInput, Locale.getDefault())
                        // SimpleDateFormat.parse throws on text it cannot read, and that sends
                        // control to the secondary pattern below.
                        val date = inputFormat.parse(templateName)
                        if (date != null) {
                            val outputFormat = SimpleDateFormat(mDateFormatOutput, Locale.getDefault())
                            templateName = outputFormat.format(date)
                        }
                    } catch (e: Throwable) {
                        // A failure with the secondary pattern as well is swallowed, so the
                        // original unformatted name is shown.
                        try {
                            // use secondary format
                            val inputFormat = SimpleDateFormat(mDateFormatInputSecond, Locale.getDefault())
                            val date = inputFormat.parse(templateName)
                            if (date != null) {
                                val outputFormat = SimpleDateFormat(mDateFormatOutput, Locale.getDefault())
                                templateName = outputFormat.format(date)
                            }
                        } catch (ignored: Throwable) {  }
                    }
                }
            }
            // Posting defers the text change to the view's UI thread queue, so this method may be
            // called from any thread.
            mLeadEditionTitle?.post { mLeadEditionTitle?.text = templateName }
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "PSLeadEditionView")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }
    }
}
