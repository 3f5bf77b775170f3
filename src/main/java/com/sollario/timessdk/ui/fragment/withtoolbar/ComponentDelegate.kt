/*
 * Answers an IContentDelegate's questions by reading state from an EditionsWithToolbarFragment:
 * its reader and bookmark reader, toolbar configs, nav bar views and managers. Section lookup
 * differs between normal and bookmark mode. Gallery and video placeholders are bitmaps encoded
 * once as Base64 JPEG strings and cached in fragment fields. Bar heights come from per-template
 * config scaled by the SDK text scale, falling back to the measured view height. Most methods
 * catch throwables, report them and return null or a fallback.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.view.View

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.IContentDelegate
import com.spreedinc.providers.talrotia.ladailynews.R

import java.io.ByteArrayOutputStream

class ComponentDelegate(private val fragment: EditionsWithToolbarFragment) : IContentDelegate {

    override fun getPageCollection(): PageCollection? {
        return fragment.getReaderFragment()?.pageCollection;
    }

    /**
     * In normal mode it returns the edition's own section whose name matches the current page. In
     * bookmark mode it builds a new section titled from a string resource, with
     * "{{{sectionName}}}" replaced by the matched name.
     */
    override fun getCurrentSection(): TemplateSection? {
        try {
            if (!fragment.bookmarkMode) {

                val currentPage = fragment.getReaderFragment()?.currentPage;
                if (currentPage is TemplatePage) {
                    // If the collection is null or not a TemplateEdition, this cast throws, the
                    // catch reports it and the method returns null.
                    val sections = (fragment.getReaderFragment()?.pageCollection as TemplateEdition).templateSections;
                    sections.forEach {
                        if (it.name.equals(currentPage.section)) {
                            // This returns from getCurrentSection itself, so the first section
                            // with a matching name wins.
                            return it;
                        }
                    }
                }
            } else {
                val currentPage = fragment.bookmarkReader?.currentPage;
                if (currentPage != null) {
                    val sections = (fragment.getReaderFragment()?.pageCollection as TemplateEdition).templateSections;

                    // If no section matches, the block below sees null and the method falls
                    // through to return null.
                    sections.firstOrNull{
                        it.name.equals(currentPage.section);
                    }.let {
                        if (it != null) {
                            val section = TemplateSection();
                            section.name = fragment.getString(R.string.browser_mycontent_sectionTitle).replace("{{{sectionName}}}", it.name, false);

                            if (!TextUtils.isEmpty(currentPage.sectionColour)) {
                                // Wraps the stored channel list, so "255, 0, 0" becomes "rgb(255,
                                // 0, 0)"; an empty colour gives black.
                                section.colour = "rgb(" + currentPage.sectionColour + ")";
                            } else {
                                section.colour = "rgb(0, 0, 0)";
                            }
                            return section;
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
        }

        return null;
    }

    override fun handleAction(action: Action) {
        fragment.showStandaloneFragment(action.params);
    }

    override fun getAppIdentifier(): String? {
        // Null when configModel or its app is missing.
        return fragment.configModel?.app?.identifier;
    }

    override fun getToolbarHeight(page: TemplatePage?): Int {
        return getToolbarHeightForTemplate(page);
    }

    /**
     * Returns the cached string if one exists. Otherwise it decodes the drawable once into
     * cachedBitmap, compresses it as JPEG at quality 100 and Base64-encodes the bytes; DEFAULT
     * encoding inserts line breaks.
     */
    override fun getGalleryPlaceholder(): String? {
        try {
            if (!TextUtils.isEmpty(fragment.pendingName)) {
                return fragment.pendingName;
            } else {
                if (fragment.cachedBitmap == null) {
                    fragment.cachedBitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.image_gallery_transparent);
                }
                val bos = ByteArrayOutputStream();
                if (fragment.cachedBitmap != null) {
                    fragment.cachedBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
                val bb = bos.toByteArray();
                // If the bitmap failed to decode, the stream is empty and so is this string, so
                // the next call tries again.
                fragment.pendingName = Base64.encodeToString(bb, Base64.DEFAULT);
                return fragment.pendingName;
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
        }
        return null;
    }

    override fun getPageGroupIndex(groupId: String?): Int {
        // There is no catch here, so a missing reader fragment makes the not-null assertion throw
        // to the caller.
        return fragment.getReaderFragment()!!.pageGroups.getIndexForId(groupId);
    }

    override fun getNavBarHeight(page: TemplatePage?): Int {
        return getNavBarHeightForTemplate(page);
    }

    /**
     * The config comes from the header toolbar, looked up by template name. A non-zero height is
     * scaled by textScale, which defaults to 1.0 when the instance or scale is null. For example,
     * 45 with a scale of 1.5 gives 67.5, which truncates to 67.
     */
    override fun getNavBarHeightForTemplate(page: TemplatePage?): Int {
        try {
            val templateName = page?.originalTemplateName
            if (!TextUtils.isEmpty(templateName)) {
                val config = fragment.getHeaderToolbarConfig(templateName);
                config?.height?.let {
                    if (it.toInt() == 0) {
                        return 0;
                    } else {
                        return (it.toInt() * (SdkManagerInstance.instance?.textScale?:1.0f)).toInt();
                    }
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
        }

        // Used when there is no template name, config or height, or after an error: the header nav
        // bar's measured height if it is visible, else 0.
        if(fragment.mHeaderNavBar != null && fragment.mHeaderNavBar?.visibility == View.VISIBLE) {
            return fragment.mHeaderNavBar?.height?:0;
        } else {
            return 0;
        }
    }

    override fun getPublishedEdition(editionId: String?): PublishedEdition? {
        // The first argument is null. The result is null if a manager or model is missing or the
        // list of editions is empty.
        return fragment.sdkManager?.publishedEditionsManager?.findModelForEdition(null, editionId)?.editions?.firstOrNull() as PublishedEdition?;
    }

    /**
     * Works like getGalleryPlaceholder, but with secondaryBitmap and pendingPublication as its
     * cache.
     */
    override fun getVideoPlaceholder(): String? {
        try {
            if (!TextUtils.isEmpty(fragment.pendingPublication)) {
                return fragment.pendingPublication;
            } else {
                if (fragment.secondaryBitmap == null) {
                    fragment.secondaryBitmap = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.video_transparent);
                }

                val bos = ByteArrayOutputStream();
                if (fragment.secondaryBitmap != null) {
                    fragment.secondaryBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
                val bb = bos.toByteArray();
                fragment.pendingPublication = Base64.encodeToString(bb, Base64.DEFAULT);

                return fragment.pendingPublication;
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
        }
        return null;
    }

    /**
     * Like getNavBarHeightForTemplate, but the footer config is looked up by the page itself; the
     * template name is only checked to be non-empty.
     */
    override fun getToolbarHeightForTemplate(page: TemplatePage?): Int {
        try {
            val templateName = page?.originalTemplateName
            if (!TextUtils.isEmpty(templateName)) {
                val config = fragment.getFooterToolbarConfig(page);
                config?.height?.let {
                    if (it.toInt() == 0) {
                        return 0;
                    } else {
                        return (it.toInt() * (SdkManagerInstance.instance?.textScale?:1.0f)).toInt();
                    }
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable));
        }

        // The fallback reads the footer nav bar's measured height only while it is visible;
        // otherwise it returns 0.
        if(fragment.getFooterNavBar() != null && fragment.getFooterNavBar()?.visibility == View.VISIBLE) {
            return fragment.getFooterNavBar()?.height?:0;
        } else {
            return 0;
        }
    }
}
