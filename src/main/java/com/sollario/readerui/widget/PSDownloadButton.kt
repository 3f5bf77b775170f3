/*
 * Renders a download control with three states (not downloaded, downloading with progress,
 * complete) plus a busy spinner, over an inflated layout holding an icon image, a circular
 * progress bar and an indeterminate spinner. The constructor reads styled attributes into the
 * drawable, colour and padding fields first, then inflates the layout, then drives the initial
 * not-downloaded state. The state methods mostly post their visibility, image and progress changes
 * to the child views instead of applying them at once, so they take effect later on the UI thread
 * in call order. Every failure is wrapped in a ContentException and reported to NewsstandManager
 * rather than thrown to the caller.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.widget.CircularProgressBar
import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Only the (Context, AttributeSet) constructor exists, so the button is built from XML attributes.
 * All fields are open so subclasses can supply other drawables, colours or a layout.
 */
open class PSDownloadButton : FrameLayout {

    /**
     * Drawables read from attributes in readAttributes; each stays null when its attribute is
     * absent.
     */
    open var mDownloadCompleteImage: Drawable? = null
    open var mDownloadImage: Drawable? = null
    open var mDownloadSelector: Drawable? = null
    open var mCancelImage: Drawable? = null
    /**
     * Child views are looked up in the inflated layout; if the layout lacks one of the ids, the
     * field stays null and every ?. call on it does nothing.
     */
    open var mDownloadImageView: ImageView? = null
    open var mProgressBar: CircularProgressBar? = null
    open var mSpinner: ProgressBar? = null

    /**
     * A colour of 0 doubles as "not set" in the != 0 checks, so a fully transparent colour can
     * never be requested as a tint.
     */
    open var mTintColour: Int = 0
    open var mIconTintColour: Int = 0
    open var mCompleteIconTintColour: Int = 0
    open var mSpinnerTintColour: Int = 0

    /**
     * Paddings are in pixels, applied equally on all four sides of the icon.
     */
    open var mIconPadding: Int = 0
    open var mCompleteIconPadding: Int = 0
    open var mCancelIconPadding: Int = 0

    /**
     * Read before inflation so the layout attribute can replace this default; a replacement layout
     * must reuse the ps_downloadButton_* ids.
     */
    open var mLayoutId: Int = R.layout.ps_widget_downloadbutton

    /**
     * Read the view's attributes from the given attribute set
     *
     * @param attributes The attributes of the view
     */
    fun readAttributes(attributes: AttributeSet?) {
        // An exception here leaves every field not yet assigned at its default and is only
        // reported, so construction still continues.
        try {
            // The styleable entries are read below by their positional index into this array.
            val styledAttributes = context?.obtainStyledAttributes(attributes, com.sollario.readerui.R.styleable.PSDownloadButton)
            if (styledAttributes != null) {
                // Selector for button
                var resId = styledAttributes.getResourceId(0, 0)
                if (resId != 0) {
                    // mutate() gives this instance its own drawable state, so the colour filters
                    // applied later do not change other drawables loaded from the same resource.
                    mDownloadSelector = context.getDrawable(resId)?.mutate()
                }

                // Download icon
                resId = styledAttributes.getResourceId(7, 0)
                if (resId != 0) {
                    mDownloadImage = context.getDrawable(resId)?.mutate()
                }

                // Complete Icon
                resId = styledAttributes.getResourceId(3, 0)
                if (resId != 0) {
                    mDownloadCompleteImage = context.getDrawable(resId)?.mutate()
                }

                // Cancel Icon
                resId = styledAttributes.getResourceId(1, 0)
                if (resId != 0) {
                    mCancelImage = context.getDrawable(resId)?.mutate()
                }

                // Manually override the layout
                mLayoutId = styledAttributes.getResourceId(6, mLayoutId)

                // Tint
                mTintColour = styledAttributes.getColor(11, 0)

                // Icon Tint
                mIconTintColour = styledAttributes.getColor(9, 0)

                // Complete Icon Tint
                mCompleteIconTintColour = styledAttributes.getColor(9, 0)

                // getDimensionPixelSize converts the dimension to whole pixels, with 0 meaning no
                // padding.
                mIconPadding = styledAttributes.getDimensionPixelSize(8, 0)
                mCompleteIconPadding = styledAttributes.getDimensionPixelSize(4, 0)
                mCancelIconPadding = styledAttributes.getDimensionPixelSize(2, 0)

                mSpinnerTintColour = styledAttributes.getColor(10, 0)

                // The TypedArray is handed back only on the success path.
                styledAttributes.recycle()
            }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Create a new PSDownloadButton
     *
     * @param context The context to run in
     * @param attrs The attributes of the view
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // readAttributes must run before inflation, because mLayoutId may change there.
        try {
            // Read Attributes
            readAttributes(attrs)

            // Create and attach the view
            val view = View.inflate(context, mLayoutId, this)

            // With a root given, View.inflate attaches the layout to this FrameLayout and returns
            // the root, so the lookups below search the button itself.
            if (view != null) {
                mDownloadImageView = view.findViewById(R.id.ps_downloadButton_image)

                // Apply the selector and tint to the download icon
                val stylingManager = ReaderManagerInstance.getInstance().stylingManager
                // The button tint is only applied when a selector background was set; without one
                // mTintColour is ignored.
                if (mDownloadSelector != null) {
                    mDownloadImageView?.background = mDownloadSelector
                    if (mTintColour != 0) {
                        applyTint(mTintColour)
                    }
                }

                mProgressBar = view.findViewById(R.id.ps_downloadButton_progress)

                mSpinner = view.findViewById(R.id.ps_downloadButton_spinner)
                if (mSpinnerTintColour != 0) {
                    // With a styling manager the tint goes through applyImageTint under the
                    // "reader_icon_primary" key; otherwise a SRC_ATOP colour filter is set
                    // directly on the spinner's drawable, and the progress bar receives the colour
                    // through setColor.
                    if (stylingManager != null) {
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mSpinner, "reader_icon_primary", mSpinnerTintColour)
                        ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mProgressBar, "reader_icon_primary", mSpinnerTintColour)
                    } else {
                        // mutate() keeps the filter from changing the shared indeterminate
                        // drawable used by other spinners.
                        mSpinner?.indeterminateDrawable?.mutate()?.colorFilter = PorterDuffColorFilter(mSpinnerTintColour, PorterDuff.Mode.SRC_ATOP)
                        mProgressBar?.setColor(mSpinnerTintColour)
                    }
                }

                // Puts the button into its starting state; most of that work is posted, so it
                // completes only after the view's message queue runs.
                setNotDownloaded()
            }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Used for the selector tint, the icon tint and the complete-icon tint, so the last caller
     * wins: whatever colour was applied most recently stays until another call replaces it.
     */
    fun applyTint(colour: Int) {
        if (ReaderManagerInstance.getInstance().stylingManager != null) {
            ReaderManagerInstance.getInstance().stylingManager?.applyImageTint(mDownloadImageView, "reader_icon_primary", colour)
        } else {
            mDownloadImageView?.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP)
        }
    }
    /**
     * Refresh the visibility of buttons
     */
    fun refreshVisibility() {
        // Produces the same visible result as setIsDownloading, but without the per-callback
        // exception handling.
        try {
            // These checks read visibility at call time, before any change posted earlier has run.
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post { mSpinner?.visibility = View.INVISIBLE }
            }
            if (mDownloadImageView?.visibility == View.VISIBLE) {
                mDownloadImageView?.post { mDownloadImageView?.visibility = View.INVISIBLE }
            }
            if (mProgressBar?.visibility != View.VISIBLE) {
                mProgressBar?.post { mProgressBar?.visibility = View.VISIBLE }
            }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Show the download as complete
     */
    fun setDownloadComplete() {
        // Posted callbacks run in the order they were queued, so the spinner and progress bar are
        // hidden before the complete icon is shown.
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    } catch (e: Throwable) {
                        var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                        contentException.setInternalException(e)

                        NewsstandManager.reportException(contentException)
                    }
                }
            }
            // Posted even when the bar is already hidden, unlike the spinner check above.
            mProgressBar?.post {
                try {
                    mProgressBar?.visibility = View.INVISIBLE
                } catch (e: Throwable) {
                    var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                    contentException.setInternalException(e)

                    NewsstandManager.reportException(contentException)
                }
            }
            mDownloadImageView?.post {
                try {
                    // Show the complete icon
                    mDownloadImageView?.setImageDrawable(mDownloadCompleteImage)
                    // mCompleteIconTintColour is passed even when it is 0.
                    applyTint(mCompleteIconTintColour)
                    if (mDownloadImageView?.visibility != View.VISIBLE) {
                        mDownloadImageView?.visibility = View.VISIBLE
                    }

                    // Any value that is not positive falls back to zero padding, so the
                    // not-downloaded icon padding does not carry over.
                    if (mCompleteIconPadding > 0) {
                        mDownloadImageView?.setPadding(mCompleteIconPadding, mCompleteIconPadding, mCompleteIconPadding, mCompleteIconPadding)
                    } else {
                        mDownloadImageView?.setPadding(0, 0, 0, 0)
                    }
                } catch (e: Throwable) {
                    var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                    contentException.setInternalException(e)

                    NewsstandManager.reportException(contentException)
                }
            }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Show the download as in progress
     */
    fun setIsDownloading() {
        // Shows progress and hides both the icon and the spinner; the progress value itself is
        // left for updateProgress.
        try {
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    } catch (e: Throwable) {
                        var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                        contentException.setInternalException(e)

                        NewsstandManager.reportException(contentException)
                    }
                }
            }
            if (mProgressBar?.visibility != View.VISIBLE) {
                mProgressBar?.post {
                    try {
                        mProgressBar?.visibility = View.VISIBLE
                    } catch (e: Throwable) {
                        var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                        contentException.setInternalException(e)

                        NewsstandManager.reportException(contentException)
                    }
                }
            }
            // Hidden rather than gone, so the icon keeps its space in the layout.
            mDownloadImageView?.post { mDownloadImageView?.visibility = View.INVISIBLE }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Show the download as not downloaded
     * - Hide Spinner
     * - Apply Icon tint
     * - Show download icon
     * - Reset progress
     */
    fun setNotDownloaded() {
        try {
            // Always hide spinner
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post {
                    try {
                        mSpinner?.visibility = View.INVISIBLE
                    } catch (e: Throwable) {
                        var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                        contentException.setInternalException(e)

                        NewsstandManager.reportException(contentException)
                    }
                }
            }

            // When either condition fails, no tint is applied here and the icon keeps whatever
            // tint was applied last, for example the complete-icon tint.
            if (mDownloadImage != null && mIconTintColour != 0) {
                mDownloadImageView?.post {
                    try {
                        applyTint(mIconTintColour)
                    } catch (e: Throwable) {
                        var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                        contentException.setInternalException(e)

                        NewsstandManager.reportException(contentException)
                    }
                }
            }

            // Outside edit mode the download icon is shown on the UI thread
            if (!isInEditMode) {
                mDownloadImageView?.post {
                    try {
                        showDownloadImage()
                    } catch (e: Throwable) {
                        var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                        contentException.setInternalException(e)

                        NewsstandManager.reportException(contentException)
                    }
                }
            } else {
                showDownloadImage()
            }

            mProgressBar?.post {
                try {
                    if (mProgressBar?.visibility == View.VISIBLE) {
                        mProgressBar?.visibility = View.INVISIBLE
                    }
                    // The reset happens on every call, so a later download starts its progress
                    // from 0.
                    mProgressBar?.setProgress(0f)
                } catch (e: Throwable) {
                    var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                    contentException.setInternalException(e)

                    NewsstandManager.reportException(contentException)
                }
            }

        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Display download image
     */
    fun showDownloadImage() {
        // Restores what setDownloadComplete changed: image, visibility, selector background and
        // padding.
        try {
            mDownloadImageView?.apply {
                // A null mDownloadImage leaves the icon view empty.
                setImageDrawable(mDownloadImage)
                if (visibility != VISIBLE) {
                    visibility = VISIBLE
                }
                // Reassigns the selector only if something else replaced the background, avoiding
                // a redundant background reset.
                if (mDownloadSelector != null && background != mDownloadSelector) {
                    setBackground(mDownloadSelector)
                }
                // Applied even when mIconPadding is 0, which clears any complete-icon padding.
                setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding)
            }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }
    }

    /**
     * Show the spinner while working
     */
    fun setShowWorking() {
        // The spinner is shown unconditionally and the icon hidden; the progress bar's visibility
        // is not touched, so a bar left visible by setIsDownloading stays visible alongside the
        // spinner.
        try {
            mSpinner?.post {
                try {
                    mSpinner?.visibility = View.VISIBLE
                } catch (e: Throwable) {
                    var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
                    contentException.setInternalException(e)

                    NewsstandManager.reportException(contentException)
                }
            }
            mDownloadImageView?.post { mDownloadImageView?.visibility = View.INVISIBLE }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }

    }

    /**
     * Update the progress of the progress bar
     *
     * @param value The current progress.
     * @param total The total value to achieve.
     */
    fun updateProgress(value: Int, total: Int) {
        try {
            // Any incoming progress ends the working state by hiding the spinner; the progress bar
            // is not made visible here.
            if (mSpinner?.visibility == View.VISIBLE) {
                mSpinner?.post { mSpinner?.visibility = View.INVISIBLE }
            }
            // The division is done in float, so 50 of 200 gives 25.0 (a percentage). A total of -1
            // (what the lists pass) means the value is already a percentage.
            mProgressBar?.post { mProgressBar?.setProgress(if (total > 0) value.toFloat() / total * 100f else value.toFloat()) }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }

    }

    /**
     * Set the handler to use when clicked
     *
     * @param clickHandler The handler of the button click
     */
    open fun setClickHandler(clickHandler: () -> Unit) {
        // The listener sits on the icon view, not on the whole FrameLayout, so taps on the
        // progress bar or spinner area do not reach it; a later call replaces the earlier handler.
        try {
            mDownloadImageView?.setOnClickListener {
                clickHandler.invoke()
            }
        } catch (e: Throwable) {
            var contentException = ContentException(ContentException.Reason.EXCEPTION, "PSDownloadButton")
            contentException.setInternalException(e)

            NewsstandManager.reportException(contentException)
        }

    }

    companion object {
        /**
         * The default state
         */
        @JvmField
        val defaultState: Int = 0
    }
}
