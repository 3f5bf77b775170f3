/*
 * Answers content layout and media questions for a TemplateReaderActivity through the
 * IContentDelegate interface, reading the activity's nav bars, page reader, configuration, SDK
 * manager and cached images. The offset methods combine activity.computePageOffset with the height
 * of the visible header or footer bar. The top and bottom variants return 0 while the bar's
 * lifecycle state is not VISIBLE, and they use the computed offset only when it is above -1.
 * Section lookup depends on bookmarkMode and builds a renamed, coloured section for bookmarked
 * pages. Placeholder images are decoded, JPEG-compressed and Base64-encoded, then cached as
 * strings on the activity.
 */
package com.sollario.timessdk.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.fragment.reader.IReader
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.IContentDelegate
import com.spreedinc.providers.talrotia.ladailynews.R
import java.io.ByteArrayOutputStream

/**
 * Holds no state of its own. Every value is read from, or cached on, activity.
 */
class TemplateReaderDelegate(val activity: TemplateReaderActivity) : IContentDelegate {

    /**
     * Returns the larger of the computed header offset and the visible header bar's height, so a
     * hidden or missing bar counts as 0. Example: a computed 40 with a visible 56-pixel bar gives
     * 56, and a computed 80 gives 80.
     */
    override fun getHeaderOffset(templatePage: TemplatePage?): Int {
        var offset = activity.computePageOffset(templatePage, true)
        var navBar: View? = null
        if (activity.mHeaderNavBar != null && activity.mHeaderNavBar!!.visibility == View.VISIBLE) navBar = activity.mHeaderNavBar
        offset = Math.max(offset, navBar?.height ?: 0)
        return offset
    }

    /**
     * A header bar whose lifecycle state is not VISIBLE forces 0. Otherwise a computed offset of 0
     * or more wins. An offset of -1 or less falls back to the header's height when it is shown,
     * else 0. Example: a computed -1 with a visible 56-pixel header gives 56.
     */
    override fun getPageTopOffset(templatePage: TemplatePage?): Int? {
        if (activity.mHeaderNavBar != null && activity.mHeaderNavBar!!.lifeCycleState !== PSNavigationBarView.NavBar_LifeCycle.VISIBLE) {
            return 0
        }
        var offset = activity.computePageOffset(templatePage, true)
        if (offset > -1) return offset
        var navBar: View? = null
        if (activity.mHeaderNavBar != null && activity.mHeaderNavBar!!.visibility == View.VISIBLE) navBar = activity.mHeaderNavBar
        offset = navBar?.height ?: 0
        return offset
    }

    override fun getPageBottomOffset(templatePage: TemplatePage?): Int? {
        // Works like getPageTopOffset but for the footer from TemplateReaderActivity.getNavBar,
        // which is fetched again before its visibility is read.
        var navBar = TemplateReaderActivity.getNavBar(activity)
        if (navBar != null && navBar.lifeCycleState !== PSNavigationBarView.NavBar_LifeCycle.VISIBLE) {
            return 0
        }
        var offset = activity.computePageOffset(templatePage, false)
        if (offset > -1) return offset
        var visibleBar: View? = null
        navBar = TemplateReaderActivity.getNavBar(activity)
        if (navBar != null && navBar.visibility == View.VISIBLE) visibleBar = navBar
        offset = visibleBar?.height ?: 0
        return offset
    }

    /**
     * Returns the larger of the computed bottom offset and the visible footer's height, treating
     * the footer the way getHeaderOffset treats the header.
     */
    override fun getPageHeight(templatePage: TemplatePage?): Int {
        var offset = activity.computePageOffset(templatePage, false)
        var navBar: View? = null
        val footerBar = TemplateReaderActivity.getNavBar(activity)
        if (footerBar != null && footerBar.visibility == View.VISIBLE) navBar = footerBar
        offset = Math.max(offset, navBar?.height ?: 0)
        return offset
    }

    override fun getApplicationGuid(): String? {
        return activity.configModel?.app?.applicationGuid
    }

    /**
     * Finds the model for editionGuid with a null first argument and returns its first edition. It
     * returns null when the SDK manager, editions manager, model or editions list is missing, or
     * when the list is empty.
     */
    override fun getPublishedEdition(editionGuid: String?): PublishedEdition? {
        val sdkManager = activity.sdkManager
        if (sdkManager != null) {
            val publishedEditionsManager = sdkManager.publishedEditionsManager
            if (publishedEditionsManager != null) {
                val model = publishedEditionsManager.findModelForEdition(null, editionGuid)
                if (model != null) {
                    val editions = model.editions()
                    return editions?.firstOrNull()
                }
            }
        }
        return null
    }

    /**
     * Returns -1 when there is no reader or its page groups are null or empty. Otherwise it
     * returns whatever getIndexForId gives for pageGuid.
     */
    override fun getPageIndex(pageGuid: String?): Int {
        var index = -1
        val reader: IReader? = TemplateReaderActivity.getPageReader(activity)
        if (reader != null
            && reader.getPageGroups() != null
            && !reader.getPageGroups().isEmpty()
        ) {
            index = reader.getPageGroups().getIndexForId(pageGuid)
        }
        return index
    }

    override fun dispatchActionParams(action: Action?) {
        // The action must not be null, because the !! throws here and nothing catches it.
        activity.handleActionParams(action!!.params)
    }

    override fun getCurrentEdition(): PageCollection? {
        return activity.getCurrentEdition()
    }

    /**
     * Outside bookmark mode, returns the edition section whose name equals the section of the
     * reader's current TemplatePage. In bookmark mode, returns a new section built from the
     * bookmarked page's matching section. It returns null when nothing matches. Errors, including
     * a current edition that is null or not a TemplateEdition, are reported and give null.
     */
    override fun getCurrentSection(): TemplateSection? {
        try {
            if (!activity.bookmarkMode) {
                // Get currently selected section
                val reader: IReader? = TemplateReaderActivity.getPageReader(activity)
                val `object` = if (reader != null) reader.currentPage else null
                if (`object` is TemplatePage) {
                    for (section in (activity.getCurrentEdition() as TemplateEdition).templateSections) {
                        if (section.name.equals(`object`.section)) return section
                    }
                }
            } else {
                val currentBookmarkedPage = activity.bookmarkReader?.currentPage
                currentBookmarkedPage?.let { page ->
                    val section: TemplateSection? = (activity.getCurrentEdition() as TemplateEdition).templateSections.firstOrNull {
                        it.name.equals(page.section)
                    }

                    section?.let {
                        val bookmarkSection = TemplateSection()
                        // Replaces {{{sectionName}}} case-sensitively. Example: a title string
                        // such as "Saved: {{{sectionName}}}" with section "Sports" gives "Saved:
                        // Sports".
                        bookmarkSection.name = activity.getString(R.string.browser_mycontent_sectionTitle).replace("{{{sectionName}}}", it.name, false)
                        if (!TextUtils.isEmpty(page.sectionColour)) {
                            // The page colour is wrapped as given, so "255, 0, 0" becomes
                            // "rgb(255, 0, 0)".
                            bookmarkSection.colour = "rgb(" + page.sectionColour + ")"
                        } else {
                            bookmarkSection.colour = "rgb(0, 0, 0)"
                        }
                        return bookmarkSection
                    }
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TemplateReaderActivity.getLogTag(),
                    throwable
                )
            )
        }
        return null
    }

    /**
     * A non-empty cached string is returned directly. Otherwise the drawable is decoded when
     * videoPlaceholderBitmap is null, then compressed as JPEG at quality 100 and Base64-encoded
     * with DEFAULT flags. The result is stored on the activity before it is returned.
     */
    override fun getVideoPlaceholderImage(): String? {
        try {
            if (!TextUtils.isEmpty(activity.videoPlaceholderImage)) return activity.videoPlaceholderImage

            // Get Placeholder bitmap
            if (activity.videoPlaceholderBitmap == null) activity.videoPlaceholderBitmap =
                BitmapFactory.decodeResource(activity.resources, R.drawable.video_transparent)

            // Get byte arrays from Bitmaps
            val stream = ByteArrayOutputStream()
            activity.videoPlaceholderBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val video: ByteArray = stream.toByteArray()
            activity.videoPlaceholderImage = Base64.encodeToString(video, Base64.DEFAULT)
            return activity.videoPlaceholderImage
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TemplateReaderActivity.getLogTag(),
                    throwable
                )
            )
        }
        return null
    }

    /**
     * Uses the same caching and encoding as getVideoPlaceholderImage, with the gallery drawable
     * and the activity's gallery fields.
     */
    override fun getGalleryPlaceholderImage(): String? {
        try {
            if (!TextUtils.isEmpty(activity.galleryPlaceholderImage)) return activity.galleryPlaceholderImage

            // Get Placeholder bitmap
            if (activity.galleryPlaceholderBitmap == null) activity.galleryPlaceholderBitmap =
                BitmapFactory.decodeResource(activity.resources, R.drawable.image_gallery_transparent)

            // Get byte arrays from Bitmaps
            val stream = ByteArrayOutputStream()
            activity.galleryPlaceholderBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val gallery: ByteArray = stream.toByteArray()
            activity.galleryPlaceholderImage = Base64.encodeToString(gallery, Base64.DEFAULT)
            return activity.galleryPlaceholderImage
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TemplateReaderActivity.getLogTag(),
                    throwable
                )
            )
        }
        return null
    }
}
