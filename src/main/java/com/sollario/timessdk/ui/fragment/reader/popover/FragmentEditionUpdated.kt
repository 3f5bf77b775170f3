/*
 * Shows a popover that offers the reader a newer or updated edition, filled from the
 * published-editions manager. setupArguments keeps the edition id, setupViews looks up and styles
 * the views, and setupComponents finds the edition by that id and fills the views. setupComponents
 * writes only through the view fields that setupViews assigns, so it shows nothing unless
 * setupViews has already run. Button taps go to the listener: download calls downloadEdition,
 * continue calls closeDialog through dismissEditionDialog. Each setup method and
 * dismissEditionDialog catches any Throwable and reports it through ReaderManager.reportError
 * instead of letting it propagate.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.published.getEditions
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

class FragmentEditionUpdated : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_reader_editionupdated
    }

    var titleView: AppCompatTextView? = null
    var editionTitleView: AppCompatTextView? = null
    var editionDateView: AppCompatTextView? = null
    var downloadButton: AppCompatButton? = null
    var continueButton: AppCompatButton? = null
    var thumbnailView: AppCompatImageView? = null
    /**
     * Stays null when the argument is missing or is not a String; the lookup then searches with an
     * empty guid.
     */
    var editionId: String? = null
    /**
     * Read only when a button is tapped, so the host may assign it after setup; while it is null,
     * taps do nothing.
     */
    var listener: IEditionUpdatedListener? = null
    /**
     * The update wording is chosen only inside setupComponents, so this must be set before that
     * call to have any effect.
     */
    var updateMode: Boolean = false

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            if (args != null && args.containsKey("arg_edition_id")) {
                // The safe cast yields null instead of throwing when the stored value has another
                // type.
                this.editionId = args["arg_edition_id"] as? String
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        try {
            val manager = SdkManagerInstance.instance
            // On this early return the layout's default texts stay and neither button gets a click
            // listener.
            if (manager == null || !manager.usePublishedEditions) {
                return
            }

            // A missing publishedEditionsManager leaves edition null, and the whole block below is
            // skipped.
            val edition = manager.publishedEditionsManager?.let {
                it.findEditionByGuid(
                    editionId ?: "",
                    it.getEditions()
                )
            }

            if (edition != null) {
                // Without reader settings the edition title keeps whatever text the layout gives
                // it.
                manager.configModel?.appStyle?.readerSettings?.let { readerSettings ->
                    if (readerSettings.showEditionName) {
                        editionTitleView?.text = edition.name
                    } else {
                        editionTitleView?.text = getString(R.string.loading_screen_default_edition_name)
                    }
                }
                editionDateView?.text = manager.formatDateString(edition.getDate())

                if (updateMode) {
                    titleView?.text = getString(R.string.editionUpdated_title_update)
                    downloadButton?.text = getString(R.string.editionUpdated_downloadButton_update)
                    continueButton?.text = getString(R.string.editionUpdated_continueButton_update)
                }

                downloadButton?.setOnClickListener { listener?.downloadEdition() }
                continueButton?.setOnClickListener { dismissEditionDialog() }

                val imageUrl = edition.getImage()
                // A null or empty URL skips the load and leaves the layout's image in place.
                if (!TextUtils.isEmpty(imageUrl)) {
                    thumbnailView?.apply {
                        // The URL is stored on the view under tag_imageUrl before the image
                        // manager is asked to load it.
                        setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, imageUrl)
                        ReaderManagerInstance.getInstance()?.imageManager?.loadImage(this, imageUrl)
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)
        try {
            view?.apply {
                val manager = SdkManagerInstance.instance
                // Resolves the headline font by name; if any link in the chain is null, font is
                // null and the title keeps its typeface.
                val font: Typeface? = manager?.readerManager?.stylingManager?.getFont(
                    manager?.configModel?.appStyle?.readerSettings?.styleSettings?.fonts?.get(
                        TemplateConsts.TemplateFonts.FONT_HEADLINE
                    )?.name
                )

                // A result of 0 is treated as no colour below, and the download button then keeps
                // its background untinted.
                val primaryColour: Int = ColourUtils.convertResourceToColour(manager?.configModel?.app?.theme?.primaryColour)

                titleView = findViewById(R.id.editionUpdated_title)

                editionTitleView = findViewById<AppCompatTextView?>(R.id.editionUpdated_editionTitle)?.apply {
                    font?.let { this.setTypeface(it, Typeface.BOLD) }
                }

                editionDateView = findViewById(R.id.editionUpdated_editionDate)

                downloadButton = findViewById<AppCompatButton>(R.id.editionUpdated_downloadButton)?.apply {
                    if (primaryColour != 0) {
                        // SRC_ATOP paints the colour only over the drawable's existing pixels, so
                        // the button's shape and transparency are kept.
                        background?.colorFilter = PorterDuffColorFilter(
                            primaryColour,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }

                continueButton = findViewById(R.id.editionUpdated_continueButton)
                thumbnailView = findViewById(R.id.editionUpdated_thumbnail)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Only forwards to the listener; closing the dialog itself is left to the listener's
     * closeDialog.
     */
    fun dismissEditionDialog() {
        try {
            listener?.closeDialog()
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /** Hears the reader's choice: update (download) the edition or keep the one open. */
    interface IEditionUpdatedListener {
        fun onEditionUpdated()

        fun onEditionUpdateCancelled()

        /**
         * The default forwards to onEditionUpdated, so implementers need only the two abstract
         * methods; an override here skips onEditionUpdated unless it calls it.
         */
        fun downloadEdition() {
            onEditionUpdated()
        }

        /**
         * By default forwards to onEditionUpdateCancelled, the counterpart of downloadEdition.
         */
        fun closeDialog() {
            onEditionUpdateCancelled()
        }
    }
}
