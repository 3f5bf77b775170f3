/*
 * Renders a reader page built from an HTML template. The fragment takes a TemplatePage, loads its
 * articles, fills the template's {{{...}}} tokens with article text, image URLs, section colour,
 * font size and page flags, and hands the finished markup to a TemplateListener or shows it in a
 * TemplateWebViewFragment. Control runs loadPageContent → loadWebView → loadArticles (or
 * showWebViewContent for "webview" pages), and scheduleRender then posts renderRunnable.
 * renderDelayed posts fillTemplate, which substitutes tokens and branches to renderSectionContents
 * for single-column pages or to renderArticles for multi-column ones. The html string is rewritten
 * in place by every step, and renderArticles shares pendingImageCount and imagesJson with
 * asynchronous image-download callbacks, which call applyContentJson when the counter returns to
 * zero.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.sollario.configlib.util.TemplateConsts
import com.sollario.downloads.components.BaseError
import com.sollario.psreadersdkcontainer.ui.fragment.publication.TemplateListener
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IPopupWebViewContentLoadListener
import com.sollario.reader_sdk.component.listener.IPopupWebViewInteractionListener
import com.sollario.reader_sdk.component.listener.IPopupWebViewLoadListener
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.SimpleContent
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment
import com.sollario.reader_sdk.fragment.page.popup.PopupWebViewFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.component.embedding.TemplateEmbeddingManager
import com.sollario.timessdk.ui.component.print.HighResImageDownloader
import com.sollario.timessdk.ui.component.print.MultiImagePrintDocumentAdapter
import com.sollario.timessdk.ui.viewholder.TemplatePageErrorViewHolder
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils
import com.spreedinc.providers.talrotia.ladailynews.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Page fragment for template pages. Most state lives in mutable fields that the load, render,
 * print and rotation paths read and reset, so a method's outcome depends on which of those paths
 * ran before it. Almost every method wraps its body in a catch that reports the throwable through
 * ReaderManager.reportError instead of letting it escape.
 */
open class TemplatePageFragment : PopupPageFragment() {
    /**
     * Supplies the collection, current section, page index and fragment lookups used while
     * rendering and when an article is opened. It may be null, and onDestroy clears it, so every
     * use goes through a null check.
     */
    var contentDelegate: IContentDelegate? = null
    /**
     * Set at the start of onCreate and used only to compute the elapsed times that the load steps
     * write to the log.
     */
    private var loadStartTime: Long = 0
    /**
     * Assigned in loadWebView from the page group. It is the source of the section, template name,
     * article stubs, page number and colours, and onDestroy sets it back to null.
     */
    var templatePage: TemplatePage? = null
    /**
     * Filled by loadArticles, either from the page's fullArticles or from the database query.
     * fillTemplate and renderArticles read it by index, and the index plus one becomes the token
     * suffix.
     */
    private var articles: List<TemplateArticle>? = null
    /**
     * Recomputed by fillTemplate on every fill. It is true only on a non-phone device whose
     * template contains "multiColumn". It picks renderArticles over renderSectionContents, is
     * passed to the web view fragment, and decides how printPage prints.
     */
    var multiColumn: Boolean = false
    /**
     * True when the template contains "isScrolling", when the section is "puzzles" in any case, or
     * when loadPageContent sees a "webview" page. It changes which headline is preferred and which
     * CSS renderSectionContents injects.
     */
    var scrolling: Boolean = false
    /**
     * Counts image downloads that have started and not yet called back. renderArticles increments
     * it before each download, the download callback decrements it in a finally block, and the
     * callback that brings it to zero calls applyContentJson. fillTemplate resets it to zero.
     */
    private var pendingImageCount: Int = 0
    /**
     * The template markup being built. Each step replaces tokens and stores the result back here,
     * so a token consumed by one call is no longer present for a later one. onDestroy clears it.
     */
    var html: String? = null
    /**
     * Records that the web view must reload. It is set by markReloadPending when no
     * TemplateWebViewFragment exists yet and on rotation. showWebViewContent consumes it by
     * calling reload and then setting it back to false.
     */
    private var reloadPending: Boolean = false
    /**
     * Guards printPage against a second request while a print is running. The print-completion
     * lambdas, onPrintError and onDestroy reset it.
     */
    internal var printInProgress: Boolean = false
    /**
     * Taken from the SDK manager in doPostOnCreate. Until then it is null, and calls made through
     * it with ?. are skipped.
     */
    private var readerManager: IReaderManager? = null
    /**
     * Fixed at true. It gates both the image-token substitution in fillTemplate and every download
     * in renderArticles.
     */
    private val imagesEnabled: Boolean = true
    /**
     * Scale written into the {{fontsize}} token and mapped to a size name for {{fontsizename}}.
     * For example, the default 1.05 is written as "1.05".
     */
    var fontSize = 1.05F

    // Lets the page callback know the articles are ready so the template can be generated
    val renderRunnable = Runnable { templatePage?.let { onPageContentLoaded(it) } }

    /**
     * Returns the template-specific holder. showErrorCard checks for this type before forwarding
     * the error to it.
     */
    final override fun createErrorCardVH(
        container: ViewGroup,
        clickListener: View.OnClickListener,
        reportClicked: View.OnClickListener
    ): ErrorCardVH {
        return TemplatePageErrorViewHolder(container, clickListener, reportClicked)
    }

    /**
     * Adds the template event name and the edition's application guid to the page-viewed action
     */
    final override fun createPageViewedAction(): Action {
        // The page level sets the event name: "article" gives "feedEdition.articleView", "section"
        // gives "feedEdition.sectionView", and any other level, or no page at all, gives an empty
        // string.
        val action = super.createPageViewedAction()
        var eventName = ""
        val that = templatePage
        if (that != null) {
            eventName =
                if ("article" == that.level) "feedEdition.articleView" else if ("section" == that.level) "feedEdition.sectionView" else ""
        }
        action.addParam(Action.ActionParam.EVENT_NAME, eventName)
        // The application GUID is added only when the delegate's collection is a TemplateEdition.
        // Otherwise the action carries just the event name.
        if (null != contentDelegate) {
            val collection = contentDelegate!!.getCollection()
            if (collection is TemplateEdition) {
                action.addParam(
                    Action.ActionParam.APPLICATION_GUID,
                    collection.applicationGuid
                )
            }
        }
        return action
    }

    /**
     * Reports that template pages do not need decrypting.
     */
    override fun decrypt(): Boolean {
        return false
    }

    /** The page's HTML shows in the template web view (showWebViewContent sets its listeners). */
    override fun getWebViewFragment(): PopupWebViewFragment = TemplateWebViewFragment()

    /**
     * Image descriptors collected by the download callbacks. fillTemplate replaces it with a new
     * empty array, and applyContentJson places it under the "images" key of the content JSON.
     */
    var imagesJson: JSONArray = JSONArray()
    final override fun doPostOnCreate(restart: Boolean) {
        super.doPostOnCreate(restart)
        // The reader manager is captured after the base setup. Downloads, dark-mode checks,
        // courier passing and action notifications all depend on it.
        readerManager = SdkManagerInstance.sdkManager?.readerManager
    }

    /**
     * Replaces every template token in html for the current page and articles, then continues into
     * renderSectionContents or renderArticles. Article tokens use a one-based suffix, so the
     * article at index 0 fills tokens such as {{{Articles.Headline.1}}}. Because html is rewritten
     * in place, a second call without fresh template text finds most tokens already gone. The
     * method returns at once when the fragment is not attached.
     */
    fun fillTemplate(edition: TemplateEdition?, listener: TemplateListener) {
        try {
            if (!isAdded) {
                return
            }
            // Clears the state left by an earlier fill, so image descriptors and the pending count
            // never carry over into this render.
            pendingImageCount = 0
            imagesJson = JSONArray()
            // Starts from the page's own section. When that is null, the loop takes the first
            // article that has a non-empty section name.
            var sectionName: String? = templatePage?.section
            val count = articles?.size ?: 0
            // On "templateSection" pages, articles show their short description instead of the
            // full one.
            val multiColumnSection = templatePage?.templateName == "templateSection"
            // Passed to every resolveLocalUrl call, which receives both the full and the small URL
            // for each image.
            val isLowResOnlyEdition = SdkManagerInstance.sdkManager?.isLowResEdition(mEditionGuid) ?: false
            var sectionColourApplied = false
            // The {{{DARKMODE}}} token becomes the class name "ps-dark-mode" in dark mode and an
            // empty string otherwise.
            if (html?.contains("{{{DARKMODE}}}") == true) {
                html = if (SdkManagerInstance.sdkManager?.readerManager?.isDarkMode == true) {
                    html?.replace("{{{DARKMODE}}}", "ps-dark-mode")
                } else {
                    html?.replace("{{{DARKMODE}}}", "")
                }
            }
            html = html?.replace("{{{Edition.Name}}}", edition?.name ?: "")

            // The date token is filled from the edition date, and the page title token from the
            // edition name.
            html = html?.replace("{{{EditionDate}}}", edition?.date ?: "")
            html = html?.replace("{{{AMPM}}}", edition?.dateMode ?: "")

            html = html?.replace("{{{Page.Title}}}", edition?.name ?: "")
            // A tablet whose template contains the text "multiColumn" gets true. A phone gets
            // false whatever the template says.
            multiColumn =
                !DeviceUtils.isPhone(context) && html?.contains("multiColumn") == true
            scrolling =
                html?.contains("isScrolling") == true || "puzzles".equals(sectionName, ignoreCase = true)
            html?.contains("bylineImageTemplate")
            // In multi-column mode, "<br />" is stripped from headlines and author emails. In
            // single-column mode, replacing an empty string with an empty string leaves the text
            // as it is.
            val splitOn: String = if (multiColumn) "<br />" else ""
            var image: IContent?
            for (i in 0 until count) {
                val that = articles?.get(i)
                if (sectionName == null && (null != that && null != that.sectionName && that.sectionName.isNotEmpty())) {
                    sectionName = that.sectionName
                }
                var tempHeadline: String? = that?.shortHeadline
                // The first article with a section colour replaces every "lightseagreen" and
                // "PageSectionColor" in the page with "rgb(<colour>)". Later articles then find
                // nothing left to replace, so the first colour wins for the whole page. The value
                // must be a component list that fits inside rgb().
                if (!TextUtils.isEmpty(that?.sectionColour)) {
                    html = html?.replace("lightseagreen", "rgb(" + that?.sectionColour + ")")
                    html = html?.replace(
                        "PageSectionColor",
                        "rgb(" + that?.sectionColour + ")"
                    )
                    sectionColourApplied = true
                }
                val images = that?.images
                // The caption and credit tokens come from the first entry in the article's images
                // list, not from its lead asset. With no images, both tokens are blanked.
                if (null != images && images.isNotEmpty()) {
                    val imageCaption = images[0].imageCaption
                    html = html?.replace(
                        "{{{Articles.ImageCaption." + (i + 1) + "}}}",
                        imageCaption
                    )
                    val imageCopyright = images[0].imageCopyright
                    html = html?.replace(
                        "{{{Articles.ImageCredit." + (i + 1) + "}}}",
                        imageCopyright
                    )
                } else {
                    html = html?.replace("{{{Articles.ImageCaption." + (i + 1) + "}}}", "")
                    html = html?.replace("{{{Articles.ImageCredit." + (i + 1) + "}}}", "")
                }
                // Non-scrolling pages prefer the short headline and fall back to the full one.
                // Scrolling pages prefer the full headline and fall back to the short one. For
                // example, short "Rates rise" and full "Rates rise again" give "Rates rise" when
                // not scrolling and "Rates rise again" when scrolling.
                if (!isScrolling()) {
                    if (TextUtils.isEmpty(tempHeadline)) {
                        tempHeadline = that?.headline
                    }
                } else if (!TextUtils.isEmpty(that?.headline)) {
                    tempHeadline = that?.headline
                }

                // A missing headline becomes an empty string. The same chosen text then fills both
                // the Headline and the ShortHeadline tokens.
                tempHeadline = if (tempHeadline != null) tempHeadline.replace(splitOn, "") else ""

                html = html?.replace("{{{Articles.Headline." + (i + 1) + "}}}", tempHeadline)
                html = html?.replace(
                    "{{{Articles.ShortHeadline." + (i + 1) + "}}}",
                    tempHeadline
                )
                // A null description becomes an empty string, so the token is always removed.
                var tempDescription = if (multiColumnSection) that?.shortDescription else that?.description
                if(tempDescription == null)
                    tempDescription = ""
                html = html?.replace("{{{Articles.Description." + (i + 1) + "}}}", tempDescription)

                html = html?.replace("{{{Articles.Label." + (i + 1) + "}}}", that?.label ?: "")
                html = html?.replace("{{{Articles.Byline." + (i + 1) + "}}}", that?.byline ?: "")
                html = html?.replace("{{{Articles.Author." + (i + 1) + "}}}", that?.author ?: "")
                html = html?.replace(
                    "{{{Articles.AuthorCredit." + (i + 1) + "}}}",
                    that?.authorCredit ?: ""
                )
                html = html?.replace(
                    "{{{Articles.SubHeadline." + (i + 1) + "}}}",
                    that?.subHeadline ?: ""
                )
                html = html?.replace(
                    "{{{Articles.AuthorEmail." + (i + 1) + "}}}",
                    that?.authoremail?.replace(splitOn, "") ?: ""
                )
                // Both the Section and the Category tokens receive sectionName. That is the page's
                // section or, failing that, the first article section found so far.
                html =
                    html?.replace(
                        "{{{Articles.Section." + (i + 1) + "}}}",
                        sectionName ?: ""
                    )

                html =
                    html?.replace(
                        "{{{Articles.Category." + (i + 1) + "}}}",
                        sectionName ?: ""
                    )
                // The first-letter CSS selectors are renamed so they no longer match. The rename
                // applies to the whole page html, so one article with drop caps disabled turns
                // them off for every article on the page.
                if(that != null && that.isDropcapsDisabled) {
                    html = html?.replace("description:first-letter", "disableddescription:first-letter")?.replace("description::first-letter", "disableddescription:first-letter")?.replace("description p:first-of-type::first-letter", "disableddescription p:first-of-type::first-letter")
                }
                var largeImage: String?
                var smallImage11: String? = null
                var smallImage23: String? = null
                var smallImage32: String? = null
                image = that?.leadAsset
                // A lead image resolves its full and small URLs into one local or remote URL. A
                // lead video resolves its thumbnail the same way. Any other lead asset blanks the
                // caption token and leaves the image empty.
                if (image is TemplateImage) {

                    largeImage = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                            image.image,
                            image.imageSmall,
                            isLowResOnlyEdition,
                            edition?.editionGuid
                        )

                    val imageCaption = image.imageCaption
                    html = html?.replace(
                        "{{{Articles.Caption." + (i + 1) + "}}}",
                        imageCaption ?: ""
                    )
                    // Crop URLs are resolved only when the large image resolved to a non-empty
                    // string. Each of the 1:1, 2:3 and 3:2 crops is resolved on its own and may
                    // stay null.
                    if (!largeImage.isNullOrEmpty() && null != Uri.parse(largeImage)) {
                        val crops = image.crops
                        if (null != crops) {
                            if(crops.crop11 != null) {
                                smallImage11 = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                    crops.crop11?.url,
                                    crops.crop11?.urlSmall,
                                    isLowResOnlyEdition,
                                    edition?.editionGuid
                                )
                            }
                            if(crops.crop23 != null) {
                                smallImage23 = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                    crops.crop23?.url,
                                    crops.crop23?.urlSmall,
                                    isLowResOnlyEdition,
                                    edition?.editionGuid
                                )
                            }
                            if(crops.crop32 != null) {
                                smallImage32 = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                    crops.crop32?.url,
                                    crops.crop32?.urlSmall,
                                    isLowResOnlyEdition,
                                    edition?.editionGuid
                                )
                            }
                        }
                    }
                } else if (image is TemplateVideo) {
                    val videoImage = image
                    largeImage = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                            videoImage.videoImageUrl,
                            videoImage.videoImageUrlSmall,
                            isLowResOnlyEdition,
                            edition?.editionGuid
                        )
                    val videoCaption = videoImage.videoCaption
                    html = html?.replace(
                        "{{{Articles.Caption." + (i + 1) + "}}}",
                        videoCaption ?: ""
                    )
                    if (!largeImage.isNullOrEmpty() && null != Uri.parse(largeImage)) {
                        val crops = image.crops
                        if (null != crops) {
                            if(crops.crop11 != null) {
                                smallImage11 = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                    crops.crop11?.url,
                                    crops.crop11?.urlSmall,
                                    isLowResOnlyEdition,
                                    edition?.editionGuid
                                )
                            }
                            if(crops.crop23 != null) {
                                smallImage23 = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                    crops.crop23?.url,
                                    crops.crop23?.urlSmall,
                                    isLowResOnlyEdition,
                                    edition?.editionGuid
                                )
                            }
                            if(crops.crop32 != null) {
                                smallImage32 = SdkManagerInstance.sdkManager?.resolveLocalUrl(
                                    crops.crop32?.url,
                                    crops.crop32?.urlSmall,
                                    isLowResOnlyEdition,
                                    edition?.editionGuid
                                )
                            }
                        }
                    }
                } else {
                    html = html?.replace("{{{Articles.Caption." + (i + 1) + "}}}", "")
                    largeImage = ""
                }
                // Crop tokens are handled only when the template contains one. A token is replaced
                // only for a crop that resolved, and a crop that did not resolve leaves its token
                // in the html.
                if (html?.contains("{{{Articles.ImageCrop") == true) {
                    if(null != smallImage11) {
                        html = html?.replace("{{{Articles.ImageCrop11." + (i + 1) + "}}}", smallImage11)
                    }
                    if(null != smallImage23) {
                        html = html?.replace("{{{Articles.ImageCrop23." + (i + 1) +"}}}", smallImage23)
                    }
                    else {
                        smallImage23 = smallImage11
                    }
                    if(null != smallImage32) {
                        html = html?.replace("{{{Articles.ImageCrop32." + (i + 1) +"}}}", smallImage32)
                    }
                    else {
                        smallImage32 = smallImage23
                    }
                }


                // The article's image token receives the resolved large image URL, or an empty
                // string when none resolved.
                if (imagesEnabled) {
                    pendingImageCount++
                    html = html?.replace("{{{Articles.Image." + (i + 1) + "}}}", largeImage ?: "")
                    pendingImageCount--
                }
            }
            // Page-level section tokens without an article index receive the same sectionName.
            html = html?.replace("{{{Articles.Section.}}}", sectionName ?: "")
            html = html?.replace("{{{Articles.Category.}}", sectionName ?: "")
            // The page-number token is filled only when the page number is zero or greater.
            if ((templatePage?.pageNum ?: 0) > -1) {
                html = html?.replace("{{{Articles.PageNumber}}}", templatePage?.pageNum.toString())
            }
            var sectionFirstPageClass = ""
            var pageFirstClass = ""
            // Any section page gets the "first-in-section" class and a header height. The first
            // section page of all also gets "first-page" and the header token "showLogo". The
            // height is 80 when platformId is 3 and 120 otherwise.
            if (templatePage?.isSectionPage != TemplatePage.SECTION_PAGE.NONE) {
                if (templatePage?.isSectionPage == TemplatePage.SECTION_PAGE.FIRST_EVER) {
                    html = html?.replace("{{{Edition.Showheader}}}", "showLogo")
                    sectionFirstPageClass = "first-page"
                }
                pageFirstClass = "first-in-section"

                val size = if (templatePage?.platformId == 3) 80 else 120
                html = html?.replace("{{{Page.HeaderHeight}}}", "$size")
            }

            // On pages that are not section pages, both class tokens are replaced with empty
            // strings.
            html = html?.replace("{{{Template.ClassNames}}}", pageFirstClass)
            html = html?.replace("{{{Template.SectionFirstPage}}}", sectionFirstPageClass)

            // Fall back to the page's section colour when no article supplied one
            if (!sectionColourApplied) {
                html = html?.replace("lightseagreen", "rgb(" + templatePage?.sectionColour + ")")
                html = html?.replace(
                    "PageSectionColor",
                    "rgb(" + templatePage?.sectionColour + ")"
                )
            }

            html = html?.replace("{{fontsize}}", "${fontSize}")
            html = html?.replace("{{fontsizename}}", TemplateConsts.TemplateTextSize.nameFor(fontSize))

            // Remove the template's own viewport meta tag
            val viewPort = html?.indexOf("name=\"viewport\"") ?: -1
            var viewPortEnd = -1
            if (viewPort > -1) {
                viewPortEnd = html?.indexOf(">", viewPort) ?: -1
            }
            if (viewPort > -1 && viewPortEnd > -1) {
                html = html?.removeRange(viewPort..viewPortEnd)
            }
            // Single-column pages finish with plain markup. Multi-column pages instead build
            // article JSON and may wait for image downloads.
            if (!multiColumn) {
                renderSectionContents(listener)
            } else {
                renderArticles(listener, edition)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Posts fillTemplate to run 333 ms later on the web view container. If the fragment is
     * detached when it was posted, nothing is scheduled. Subclasses may override it.
     */
    open fun renderDelayed(listener: TemplateListener, edition: TemplateEdition?) {
        try {
            if (!isAdded) {
                if (Consts.isDebug) {
                    Exception("NotAdded()").printStackTrace()
                }
                return
            }
            mWebViewContainer.postDelayed(
                { fillTemplate(edition, listener) },
                333
            )
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Finishes single-column markup by replacing the first "<head>" with "<head>" plus an injected
     * style block, filling the puzzle and contents-page data, and passing html to the listener.
     * The disableScaling script line is removed before the styles are added.
     */
    fun renderSectionContents(listener: TemplateListener) {
        try {
            if (!isAdded) {
                if (Consts.isDebug) {
                    Exception("NotAdded()").printStackTrace()
                }
                return
            }
            html = html?.replace("var disableScaling = true;", "")
            var addin =
                "<head><style>.pinnedbottom {position:absolute;bottom:-0.0vh}  body{height:100% !important;overflow:auto !important} html{height:calc(100% - 10px) !important;overflow:auto !important;width:100% !important; transform-origin:left top;} @media (orientation: landscape) {.pinnedbottom {position:absolute;bottom:-0.0vh} html{margin-top:0.0vh !important; height:calc(100% - 10px) !important;width:100% !important;}}</style>"
            // Scrolling pages get a simpler style block that keeps html and body at full size with
            // automatic overflow. Other pages get fixed heights and a landscape media rule.
            if (scrolling) {
                addin =
                    "<head><style>html, body{ height:100% !important;width:100% !important; overflow:auto} .pinnedbottom {position:absolute;bottom:-0.0vh}  body{ }@media (orientation: landscape) {.pinnedbottom {position:absolute;bottom:-0.0vh}}</style>"
            }
            Log.d("TemplatePageFragment", "renderSectionContents: $addin")
            html = html?.replace("<head>", addin)?.replace("<body>", "<body>")
            val puzzles = templatePage?.puzzles
            // The puzzles become a JSON array of objects with id, title, url and type, and that
            // array replaces {{{Puzzles}}}. With no puzzles, the token is left as it is.
            if(puzzles != null && !puzzles.isEmpty()) {
                val json = JSONArray()
                for ( puzzle in puzzles) {
                    val puzzleObj = JSONObject()
                    puzzleObj.put("id", puzzle.id)
                    puzzleObj.put("title", puzzle.displayName)
                    puzzleObj.put("url", puzzle.url)
                    puzzleObj.put("type", puzzle.puzzleType)
                    json.put(puzzleObj)
                }
                val newHtml = html?.replace("{{{Puzzles}}}", json.toString())
                html = newHtml
            }
            val sectionsJson = templatePage?.sectionsJson
            // Contents-page data is inserted only when the token is present and the page has
            // section JSON.
            if (html?.contains("{{{ContentsPageData}}}") == true && sectionsJson != null) {
                Log.d("TemplatePageFragment", "renderSectionContents: $sectionsJson")
                html =
                    html?.replace("{{{ContentsPageData}}}", sectionsJson.toString())
            }
            // On this path fillTemplate leaves the counter at zero, so the listener is normally
            // notified here.
            if (pendingImageCount == 0) {
                listener.templateGenerated(templatePage, html)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Builds one JSON object per article for the multi-column template and starts downloads for
     * its lead asset, extra videos and gallery images. Double quotes become apostrophes and
     * newlines are removed from text fields before they go into the JSON. With no articles, the
     * method returns without notifying the listener.
     */
    fun renderArticles(listener: TemplateListener, edition: TemplateEdition?) {
        try {
            if (!isAdded) {
                if (Consts.isDebug) {
                    Exception("NotAdded()").printStackTrace()
                }
                return
            }
            if (null == articles || articles!!.isEmpty()) {
                Exception("NoArticles()").printStackTrace()
                return
            }
            val count = articles?.size ?: 0
            // The defaults of both hooks return an empty string, so the "video" and "imageGallery"
            // fields stay empty unless a subclass supplies data.
            val videoData = getVideoData() ?: ""
            val imageGalleryData = getImageGalleryData() ?: ""

            val lowResOnly = SdkManagerInstance.sdkManager?.isLowResEdition(mEditionGuid) ?: false
            for (i in 0 until count) {
                val that = articles?.get(i)
                val videos = that?.videos
                val images = that?.images
                // The full headline is preferred here and the short one is used only when it is
                // empty, whatever the scrolling setting.
                val headline = if (!TextUtils.isEmpty(that?.headline)) that?.headline else that?.shortHeadline
                val subHeadline = that?.subHeadline ?: ""
                val tempContent = JSONObject()
                tempContent.put(
                    "headline",
                    headline?.replace("<br />", "")?.replace("\"", "'")?.replace("\n", "")
                )
                // The delegate's current section name takes precedence over the article's own
                // section name.
                tempContent.put(
                    "section",
                    contentDelegate?.getSection()?.name ?: that?.sectionName
                )
                var description = that?.description
                // Embeds inside the description are processed only in multi-column mode and only
                // for a non-empty description. When the page has no id, the description is dropped
                // and set to null.
                if (multiColumn && !description.isNullOrEmpty()) {
                    val pageId = templatePage?.id
                    if (pageId != null) {
                        val embeddingManager = SdkManagerInstance.sdkManager?.readerManager?.embeddingManager
                        if (embeddingManager is TemplateEmbeddingManager) {
                            val tapText = PSLanguageTranslations.getInstance().tapToOpenEmbed ?: "Tap to open embed"
                            description = embeddingManager.process(description, tapText, multiColumn, pageId)
                            val embedCount = embeddingManager.embedHandler.getEmbedCount(pageId)
                            if (embedCount > 0) {
                                Log.d("TemplatePageFragment", "Processed $embedCount embeds for page '$pageId'")
                            }
                        }
                    } else {
                        description = null
                    }
                }
                tempContent.put(
                    "description",
                    description?.replace("\"", "'")?.replace("\n", "")
                )
                tempContent.put(
                    "standfirst",
                    subHeadline.replace("\"", "'")
                )
                tempContent.put(
                    "byline",
                    that?.byline?.replace("\"", "'")
                )
                tempContent.put(
                    "contact",
                    (that?.authoremail ?: "").replace("\"", "'")
                )
                tempContent.put(
                    "credit",
                    (that?.authorCredit ?: "").replace("\"", "'")
                )
                // The "darkMode" field is written as the string "true" only in dark mode.
                // Otherwise it is absent.
                if(readerManager?.isDarkMode == true) {
                    tempContent.put( "darkMode", "true")
                }

                val image = that?.leadAsset
                var creditString: String
                // Each download is counted before it starts, so the counter reaches zero only
                // after every started download has called back.
                if (image is TemplateImage) {
                    val largeImage = SdkManagerInstance.sdkManager?.resolveLocalUrl(image.image, image.imageSmall, lowResOnly, edition?.editionGuid)
                    val captionString = image.imageCaption ?: ""
                    creditString = image.imageCopyright ?: ""
                    if (!TextUtils.isEmpty(largeImage) && imagesEnabled) {
                        pendingImageCount++
                        downloadArticleImage(largeImage, captionString, creditString, tempContent = tempContent, listener = listener)
                    }
                } else if (image is TemplateVideo) {
                    val largeImage = SdkManagerInstance.sdkManager?.resolveLocalUrl(image.videoImageUrl, image.videoImageUrlSmall, lowResOnly, edition?.editionGuid)
                    val captionString = image.videoCaption ?: ""
                    creditString = ""
                    // A non-empty base64 payload is wrapped as a PNG data URI. An empty one gives
                    // an empty string.
                    tempContent.put("video", if (!TextUtils.isEmpty(videoData)) "data:image/png;base64,$videoData" else "")
                    if (!TextUtils.isEmpty(largeImage) && imagesEnabled) {
                        pendingImageCount++
                        downloadArticleImage(largeImage, captionString, "", isVideoThumbnail = true, tempContent = tempContent, listener = listener)
                    }
                } else {
                    creditString = ""
                }
                // Videos other than the lead asset are added. The check skips items flagged as the
                // lead asset and the very object used as the lead. Each one overwrites the
                // article's "video" field and queues its thumbnail.
                if (videos != null && videos.isNotEmpty()) {
                    for (video in videos) {
                        if (!video.isLeadAsset && video != image) {
                            val videoCaption = video.videoCaption
                            val largeImage = SdkManagerInstance.sdkManager?.resolveLocalUrl(video.videoImageUrl, video.videoImageUrlSmall, lowResOnly, edition?.editionGuid)
                            creditString = creditString.replace("\"", "'")
                            val captionString = videoCaption.replace("\"", "'")
                            tempContent.put("video", if (!TextUtils.isEmpty(videoData)) "data:image/png;base64,$videoData" else "")
                            if (!TextUtils.isEmpty(largeImage) && imagesEnabled) {
                                pendingImageCount++
                                downloadArticleImage(largeImage, captionString, creditString, isVideoThumbnail = true, tempContent = tempContent, listener = listener)
                            }
                        }
                    }
                }
                // Gallery images follow the same rule. Each one carries its own caption, credit,
                // advert flag and video-thumbnail flag into the download.
                if (images != null && images.isNotEmpty()) {
                    for (galleryImage in images) {
                        if (!galleryImage.isLeadAsset && galleryImage != image) {
                            val imageCaption = galleryImage.imageCaption
                            val largeImage = SdkManagerInstance.sdkManager?.resolveLocalUrl(galleryImage.image, galleryImage.imageSmall, lowResOnly, edition?.editionGuid)
                            val imageCopyright = galleryImage.imageCopyright
                            val isAdvert = galleryImage.isAdvert
                            val isVideoThumbnail = galleryImage.isVideoThumbnail
                            val galleryCredit = imageCopyright.replace("\"", "'")
                            val galleryCaption = imageCaption.replace("\"", "'")
                            tempContent.put("imageGallery", if (!TextUtils.isEmpty(imageGalleryData)) "data:image/png;base64,$imageGalleryData" else "")
                            if (!TextUtils.isEmpty(largeImage) && imagesEnabled) {
                                pendingImageCount++
                                downloadArticleImage(largeImage, galleryCaption, galleryCredit, isAdvert, isVideoThumbnail, tempContent, listener)
                            }
                        }
                    }
                }
                // Nothing to download, so the template can be generated straight away
                if (pendingImageCount == 0) {
                    // When no download was started, the media fields are cleared and the content
                    // is applied at once for this article.
                    tempContent.put("video", "")
                    tempContent.put("imageGallery", "")
                    applyContentJson(listener, tempContent)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Adds the collected image descriptors, puts the serialised article JSON in place of
     * {{content}}, and styles the body for horizontal paging before passing html to the listener.
     * A second call finds the {{content}} token already replaced.
     */
    fun applyContentJson(listener: TemplateListener, tempContent: JSONObject) {
        try {
            if (!isAdded) {
                if (Consts.isDebug) {
                    Exception("NotAdded()").printStackTrace()
                }
                return
            }

            tempContent.put("images", imagesJson)

            html = html?.replace("{{content}}", tempContent.toString() ?: "")
            html = html?.replace("<body>", "<body style=\"overflow-x: auto; overflow-y: -webkit-paged-x;\">")
            listener.templateGenerated(templatePage, html)
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Fetches one image through the image manager. The callback adds a descriptor to imagesJson
     * when a content URI is available. Descriptors are appended in the order the callbacks arrive,
     * not the order the downloads were requested.
     */
    open fun downloadArticleImage(
        largeImage: String?,
        captionString: String,
        creditString: String,
        isAdvert: Boolean = false,
        isVideoThumbnail: Boolean = false,
        tempContent: JSONObject,
        listener: TemplateListener
    ) {
        try {
            readerManager?.imageManager?.downloadImage(readerManager?.applicationContext, largeImage) {
                result, path, localUri, msg ->
                    try {
                        // Returning here still runs the finally block, so the count is
                        // decremented. applyContentJson then returns early because the fragment is
                        // detached.
                        if (!isAdded) {
                            return@downloadImage
                        }

                        // A blank local URI or an unresolved content URI adds no descriptor, but
                        // the download still counts as finished.
                        if (!localUri.isNullOrBlank()) {
                            val uri = readerManager?.imageManager?.getContentUri(
                                readerManager?.applicationContext,
                                localUri
                            )
                            if (null != uri) {
                                val imgObj = JSONObject().apply {
                                    put("image", uri)
                                    put("credit", creditString.replace("\"", "'"))
                                    put("caption", captionString.replace("\"", "'"))
                                    put("advert", isAdvert)
                                    put("videoThumbnail", isVideoThumbnail)
                                    put("darkMode", ReaderManagerInstance.getInstance().isDarkMode)
                                }
                                imagesJson.put(imgObj)
                            }
                        }
                    } catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
                    }
                finally {
                    // Only the callback that brings the count to zero applies the content, using
                    // the JSON object of the article whose download finished last.
                    pendingImageCount--
                    if (pendingImageCount == 0) {
                        applyContentJson(listener, tempContent)
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }


    override fun setupViews(view: View) {
        super.setupViews(view)
        // Applies the reader background colour once the base views exist.
        applyStyling()

    }

    /**
     * Sets the root view's background from the "reader_primary" styling colour, with white as the
     * default. It is called at setup and again after rotation.
     */
    fun applyStyling()
    {
        try {
            if(mRootView != null) {
                val bgColour =
                    ReaderManagerInstance.getInstance().stylingManager.getColor("reader_primary", Color.WHITE)

                ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(mRootView, "reader_primary", bgColour)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Prints the page in one of three ways: as an HTML document, as the live web view, or as a
     * downloaded high-res page image. A second request while a print runs is ignored.
     */
    final override fun printPage(page: SimpleContent<*>) {
        if (printInProgress) {
            Log.d("TemplatePageFragment", "Print operation already in progress, ignoring duplicate request")
            return
        }

        printInProgress = true

        try {
            // Single-column article templates print their HTML and web view templates their web view;
            // everything else prints the high-res page image
            val printHtml = when (templatePage?.originalTemplateName) {
                "templateArticle", "templateMultiArticles" -> !multiColumn
                "templateWebview" -> {
                    super.printPage(page)
                    printInProgress = false
                    return
                }
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf", "page_pdf", "replica_pdf_page" -> false
                else -> false
            }

            if (!printHtml) {
                val url = templatePage?.highResImageUrl
                // The high-res image URL and the number of pages in the image, 1 when unknown, go
                // to the downloader with a callback that wraps this fragment.
                HighResImageDownloader.download(url, templatePage?.pagesInImage ?: 1, TemplatePageFragmentPrintCallback(this))
                return
            }

            val printActivity = activity
            // Without an activity nothing can print, so the flag is cleared straight away.
            if (printActivity != null) {
                val content = html
                if (content != null) {
                    // Prints the generated html through a temporary web view kept in mTempWebView.
                    // The completion lambda clears the flag.
                    mTempWebView = PrintHelper.printHtml(
                        printActivity,
                        content,
                        mWebViewFragment?.rootUrl,
                        mRootView,
                        mWebViewFragment?.webView,
                        multiColumn
                    ) {
                        printInProgress = false
                    }
                } else {
                    // With no generated html, the web view fragment's live web view is printed
                    // instead.
                    PrintHelper.printWebView(
                        mWebViewFragment?.webView,
                        printActivity
                    ) {
                        printInProgress = false
                    }
                }
            } else {
                printInProgress = false
            }
        } catch (t: Throwable) {
            onPrintError(t)
        }
    }

    /**
     * Clears the print guard so printing can be tried again, then reports the throwable.
     */
    fun onPrintError(t: Throwable) {
        printInProgress = false
        ReaderManager.reportError(
            ContentException(
                ContentException.Reason.EXCEPTION,
                "TemplatePageFragment",
                t
            )
        )
    }

    /**
     * Tints the spinner after the base method shows it. Dark mode always gets white. Otherwise the
     * configured progress colour is used, and a parse result of 0 leaves the default tint.
     */
    final override fun showProgressBar() {
        super.showProgressBar()
        try {
            mProgressBar?.let { progressBar ->
                if(SdkManagerInstance.sdkManager?.readerManager?.isDarkMode == true) {
                    progressBar.indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    progressBar.progressDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    return
                }

                val colour = SdkManagerInstance.sdkManager?.configModel?.app?.theme?.progressColour
                if (colour != null && !TextUtils.isEmpty(colour)) {
                    val spinnerColor = ColourUtils.parseColour(colour)
                    if (spinnerColor != 0) {
                        progressBar.progressDrawable?.setColorFilter(spinnerColor, PorterDuff.Mode.SRC_ATOP)
                        progressBar.indeterminateDrawable?.setColorFilter(spinnerColor, PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Sets the web view container's dimension ratio from the orientation's string resource.
     * "templateArticle" pages get a null ratio, which removes the constraint. An empty resource
     * leaves the layout unchanged.
     */
    fun applyAspectRatio() {
        try {
            if (mRootView is ConstraintLayout) {
                val aspectRatio: String? = if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getString(R.string.feedEdition_aspectRatio_landscape)
                } else getString(R.string.feedEdition_aspectRatio_portrait)
                if (null != aspectRatio && aspectRatio.isNotEmpty()) {
                    val root = mRootView as ConstraintLayout
                    val constraintId = mWebViewContainer.id
                    ConstraintSet().also {
                        it.clone(root)
                        val ratio: String? = if (templatePage?.templateName == "templateArticle") null else aspectRatio
                        it.setDimensionRatio(constraintId, ratio)
                        it.applyTo(root)
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Reloads the template web view right away when it exists. Otherwise it leaves a flag for
     * showWebViewContent to act on.
     */
    fun markReloadPending() {
        if (mWebViewFragment is TemplateWebViewFragment) {
           (mWebViewFragment as TemplateWebViewFragment).reload()
            return
        }
        reloadPending = true
    }

    /**
     * Acts only when the orientation really changed. The listed templates lose their web view
     * fragment reference, so the next showWebViewContent builds a new fragment, replaces the old
     * one in the container and reloads it. Meanwhile the progress bar shows and a render is
     * scheduled.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            if (mPreviousOrientation != newConfig.orientation) {
                applyAspectRatio()
                val templateName: String? = templatePage?.templateName
                if (templateName == "templateArticle" ||
                    templateName == "advert_html" ||
                    templateName == "templateSection" ||
                    templateName == "contents" ||
                    templateName == "templateContents"
                ) {
                    //Hide the PopupWebViewFragment until it is reloaded after rotation
                    val webViewFragment = mWebViewFragment
                    if (webViewFragment is TemplateWebViewFragment) {
                        try {
                            // Hiding the content stops the old layout from showing at the wrong
                            // size while the new fragment loads.
                            webViewFragment.contentView?.visibility = View.INVISIBLE
                        } catch (t: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplateWebViewFragment", t))
                        }
                    }
                    mWebViewFragment = null
                    reloadPending = true
                    showProgressBar(false)
                    scheduleRender()
                }
                applyStyling()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The timer starts before the base onCreate, so the logged durations include the base
        // setup.
        loadStartTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Clean up embeds for this page
        try {
            // Embeds tracked for this page id are removed from the shared embed handler so they do
            // not outlive the page.
            templatePage?.let {
                it.id?.let { pageId ->
                    val embeddingManager = SdkManagerInstance.sdkManager?.readerManager?.embeddingManager
                    if (embeddingManager is TemplateEmbeddingManager) {
                        val embedsCleared = embeddingManager.embedHandler.getEmbedCount(pageId)
                        if (embedsCleared > 0) {
                            embeddingManager.embedHandler.pageEmbeds.remove(pageId)
                            Log.d("TemplatePageFragment", "Cleared $embedsCleared embeds for page '$pageId'")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("TemplatePageFragment", "Error clearing embeds in TemplatePageFragment onDestroy", e)
        }

        // The web view fragment is removed only while the child manager can still take a
        // transaction, and the commit is asynchronous.
        if (mWebViewFragment != null && !childFragmentManager.isDestroyed) {
            Log.e("Morgan", "### Removing...")
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(mWebViewFragment)
            transaction.commit()
        }
        contentDelegate = null
        templatePage = null
        articles = null
        html = null
        readerManager = null
        mWebViewFragment = null
        printInProgress = false
        super.onDestroy()
        try {
            // Unregistering from the action manager comes after the base onDestroy, and a failure
            // there is reported rather than thrown.
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
        }
        catch(t: Throwable)
        {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
    }

    /**
     * Makes the page's articles available and schedules a render. Full articles already held by
     * the page are used directly. Otherwise the article GUIDs from the stubs, in stub order, are
     * looked up in the database and the result replaces articles in the callback. Load errors are
     * only reported.
     */
    open fun loadArticles() {
        try {
            if (!isAdded) {
                if (Consts.isDebug) {
                    Exception("NotAdded()").printStackTrace()
                }
                return
            }
            val thatPage = templatePage

            if (thatPage != null) {
                Log.d(
                    "Morgan",
                    "[" + thatPage.section + "]" + loadStartTime.toString() + " Time to loadArticles: " + (System.currentTimeMillis() - loadStartTime)
                )
                if (templatePage?.fullArticles != null) {
                    articles = templatePage?.fullArticles
                    scheduleRender()
                    return
                }
                val articlesList = ArrayList<String>()
                templatePage?.articles?.let { stubs ->
                    for (article in stubs) {
                        articlesList.add(article.articleGuid)
                    }
                }
                articlesList.trimToSize()

                readerManager?.contentManager?.getTemplateArticlesFromDb(articlesList, ContentOptions(), object : IContentManager.IContentListListener {
                        override fun contentLoaded(
                            contentRequestId: String?,
                            page: BaseReaderPage?,
                            content: IContent?
                        ) {
                            try {
                                // The loaded page content is treated as a list of TemplateArticle.
                                // Content of any other type ends in the catch below.
                                @Suppress("UNCHECKED_CAST")
                                articles = content?.pageContent as List<TemplateArticle>?
                                scheduleRender()
                            } catch (t: Throwable) {
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
                            }
                        }

                        override fun contentLoadError(
                            contentRequestId: String?,
                            page: BaseReaderPage?,
                            error: ContentException?
                        ) {
                            ReaderManager.reportError(error)
                        }
                    })
            } else if (Consts.isDebug) {
                Exception("NoTemplatePage()").printStackTrace()
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Debounces rendering: any pending post is cancelled before a new one is made 333 ms ahead.
     * For example, calls at 0 ms and 200 ms give one run at about 533 ms. Without a handler,
     * nothing happens.
     */
    open fun scheduleRender() {
        try {
            if(mHandler != null) {
                mHandler?.removeCallbacks(renderRunnable)
                mHandler?.postDelayed(renderRunnable, 333)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Notifies the page callback with the loaded content, then hides the progress bar and marks
     * the load as complete.
     */
    final override fun onPageContentLoaded(content: IContent) {
        try {
            mPageCallback?.onPageLoaded(content)
            hideProgressBar()
            loadCompleted()
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * "webview" pages skip the base loading. They are marked as scrolling and shown from their
     * URL.
     */
    final override fun loadPageContent(page: PageGroup, listener: IContentManager.IContentListener<PageGroup>) {
        Log.d(
            "Morgan",
            "" + loadStartTime.toString() + " Time to loadPageContent: " + (System.currentTimeMillis() - loadStartTime)
        )
        if (page.page.contentType == "webview") {
            scrolling = true
            loadWebView(page)
            return
        }
        super.loadPageContent(page, listener)
    }

    /**
     * Template pages with byte content and article stubs go to loadArticles, and webview pages go
     * to showWebViewContent. Both return early. Every other case, including a caught exception,
     * falls through to the base loadWebView.
     */
    final override fun loadWebView(pageGroup: PageGroup) {
        try {
            Log.d(
                "Morgan",
                "" + loadStartTime.toString() + " Time to loadWebView: " + (System.currentTimeMillis() - loadStartTime)
            )
            if (usable()) {
                val that = pageGroup.page
                if (that is TemplatePage) {
                    templatePage = that
                    if (that.pageContent is ByteContent) {
                        if (that.articles != null) {
                            loadArticles()
                            return
                        }
                        if (Consts.isDebug) {
                            Exception("NoArticles()").printStackTrace()
                        }
                    } else {
                        if (that.contentType == "webview") {
                            showWebViewContent(that, that.url)
                            return
                        }
                        if (Consts.isDebug) {
                            Exception("PageContentNotBytes()").printStackTrace()
                        }
                    }
                } else if (Consts.isDebug) {
                    Exception("NoWebViewInLoadWebView()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }

        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }

        super.loadWebView(pageGroup)
    }

    /**
     * Builds the arguments for the template web view and passes the rendered content through the
     * courier under "templateContents" plus the page id. It creates the web view fragment and its
     * listeners only once, then either adds it to the container or asks the existing one to load
     * again.
     */
    open fun showWebViewContent(that: TemplatePage, pageContent: String) {
        try {
            if (!isAdded) {
                Exception("NotAdded()").printStackTrace()
                return
            }
            val args = Bundle()
            args.putString("arg_edition_id", mEditionGuid)
            args.putString("popupContent", that.id)
            args.putString("popupContentDir", that.contentDir)
            args.putString("templateType", that.originalTemplateName)
            args.putBoolean("templateIsScrolling", scrolling)
            args.putBoolean("templateIsMulticolumn", multiColumn)
            if (!TextUtils.isEmpty(that.appendToUrl)) {
                args.putString("templateAppendToUrl", that.appendToUrl)
            }


            args.putString("url", that.url)
			// Only real webview pages keep the redirect prompt. Rendered templates disable it.
			args.putBoolean("disableRedirectPrompt", that.contentType != "webview")
			if (that.contentType == "webview") {
				Log.e(
					"Morgan", "[" + that.id + "][" + templatePage?.section + ", Loading webview: " + templatePage?.url + "]"
				)

            } else {
                // Logs the rendered size in whole kilobytes by integer division, so 5000 bytes
                // prints as 4KB.
                Log.e(
                    "Morgan",
                    "[" + that.id + "][" + templatePage?.section + ", " + templatePage?.url + "] RenderedContent: " + pageContent.toByteArray().size / 1024 + "KB"
                )
            }
            args.putString("arg_contentType", that.contentType)
            readerManager?.courierManager?.passObjectViaBundle(args, pageContent, "templateContents" + that.id)
            if (mWebViewFragment == null) {
                mWebViewFragment = getWebViewFragment()
                mWebViewFragment.setWebViewLoadListener(object : IPopupWebViewLoadListener {
                    override fun onLoadStarted() {}
                    override fun onLoadFinished() {}

                    override fun onRenderError(e: BaseError, httpStatusCode: Int, responseHeaders: Map<*, *>?) {
                        if (e is ContentException) {
                            showErrorCard(e)
                        }
                    }

                    override fun onPageProgressChanged(progress: Int) {}
                })


                mWebViewFragment.setWebViewContentLoadListener(object : IPopupWebViewContentLoadListener {
                    // Each generated HTML is stored on the template fragment as its current
                    // content.
                    override fun contentGenerated(assetUrl: String, html: String) {
                        (mWebViewFragment as? TemplateWebViewFragment)?.setCurrentContent(html)
                    }
                })

                mWebViewFragment.setArticleInteractionListener(object : IPopupWebViewInteractionListener {
                    override fun staticToggleClicked(id: String) {

                    }

                    override fun clickableIntentTriggered(extraParamGuid: String?) {

                    }

                    // The id from the web view is passed on as the article reference.
                    // openArticleByIndex reads it as a one-based position.
                    override fun articleSelected(
                        articlePosition: Int?,
                        articleId: String?
                    ) {
                        openArticleByIndex(articleId, articlePosition)
                    }
                })
            }
            (mWebViewFragment as TemplateWebViewFragment).lookupListener = object : IFragmentLookupListener {
                override fun lookup(id: String?): BaseFragment? {
                    return contentDelegate?.lookup(id)
                }
            }


            // Arguments are set before a pending reload runs, so the reload sees this call's URL
            // and content key.
            mWebViewFragment.arguments = args

            if(reloadPending)
            {
                (mWebViewFragment as TemplateWebViewFragment).reload()

                reloadPending = false
            }

            // A fragment not yet added is placed in the container by an asynchronous replace. One
            // already added resets its first-load state and loads the new content.
            if (!mWebViewFragment.isAdded) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.webViewContainer, mWebViewFragment, null)
                transaction.commit()

            } else {
                mWebViewFragment.resetFirstLoad()
                mWebViewFragment.loadContent()
            }
            Log.d("Morgan", "" + loadStartTime.toString() + " Time to commitFragment: " + (System.currentTimeMillis() - loadStartTime))
        } catch (t: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment")
            exception.setInternalException(t)
            ReaderManager.reportError(exception)
        }
    }

    /**
     * Sends an article-selected action when the id is a digit string. The digits are read as a
     * one-based position, so "3" selects index 2 if the page has at least three article stubs. A
     * non-digit id leaves the index at -1 and sends nothing.
     */
    open fun openArticleByIndex(guid: String?, articlePosition: Int?) {
        try {
            if(!TextUtils.isEmpty(guid)) {
                var indexString = -1
                templatePage?.let { page ->
                    if (page.articles != null) {
                        val count = page.articles!!.size
                        if (count > 0) {
                            if (TextUtils.isDigitsOnly(guid)) {
                                // A digit string too long for an Int does not parse and falls back
                                // to index 0, the first article.
                                indexString = guid?.toIntOrNull()?.minus(1) ?: 0
                            }
                            if (indexString >= 0 && indexString < count) {
                                val action = Action(
                                    Action.ActionName.ARTICLE_SELECTED,
                                    "TemplatePageFragment"
                                )
                                action.addParam(
                                    Action.ActionParam.PAGE_GUID,
                                    page.articles!![indexString].articleGuid
                                )

                                if(templatePage != null) {
                                    action.addParam(
                                        Action.ActionParam.EDITION_GUID,
                                        templatePage!!.editionGuid
                                    )
                                }

                                // The action carries the selected article GUID, the page's edition
                                // GUID, the page index from the delegate and the zero-based index.
                                action.addParam(
                                    Action.ActionParam.PAGE_INDEX,
                                    contentDelegate?.getPageIndex(templatePage?.id)
                                )
                                action.addParam(
                                    Action.ActionParam.VALUE,
                                    indexString
                                )
                                readerManager?.actionManager?.notify(action)
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    /**
     * Prints all the supplied high-res images in one job through a single
     * MultiImagePrintDocumentAdapter with default attributes. An empty map or an unusable fragment
     * only logs a warning. A missing print service shows a toast.
     */
    fun printHighResImages(highResImages: Map<Int, String>) {
        try {
            if (usable() && highResImages.isNotEmpty()) {
                val printManager: PrintManager? =
                    activity?.getSystemService(Context.PRINT_SERVICE) as? PrintManager

                if (printManager == null) {
                        Toast.makeText(
                        activity,
                        R.string.error_print_notAvailable,
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // Create printing job - one job for all images
                val jobName = "${getString(R.string.app_name)} High-Res Images"

                // Create the adapter once for all images
                val documentAdapter =
                    MultiImagePrintDocumentAdapter(highResImages)

                // Send to printer with default attributes
                printManager.print(
                    jobName,
                    documentAdapter,
                    PrintAttributes.Builder().build()
                )
                Log.d(
                    "TemplatePageFragment",
                    "Started single print job for ${highResImages.size} high-res images"
                )
                return
            }
            Log.w(
                "TemplatePageFragment",
                "Cannot print: fragment not usable or no images available"
            )

        } catch (t: Throwable) {
            Log.e("TemplatePageFragment", "Failed to print images", t)
            // A failure shows a toast and then clears the print guard through onPrintError.
            Toast.makeText(
                activity,
                R.string.error_print_failedToPrint,
                Toast.LENGTH_SHORT
            ).show()
            onPrintError(t)
        }
    }

    /**
     * On the puzzles section, in any case, an error equal to CONNECTION_ERROR or INVALID_URL gets
     * the puzzles-specific message. Everything else uses the base text.
     */
    final override fun translateException(e: BaseError): String {
        try {
            val page = mContent?.page as? TemplatePage
            if (page != null &&
                (ContentException.Reason.CONNECTION_ERROR == e || ContentException.Reason.INVALID_URL == e) &&
                page.section.equals("Puzzles", ignoreCase = true)
            ) {
                return getString(R.string.puzzles_error_message)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return super.translateException(e)
    }
    /**
     * The same puzzles case shows a refresh icon, which needs a context. Otherwise the base icon
     * is used.
     */
    final override fun getErrorIcon(e: BaseError?): Drawable? {
        try {
            context?.let { c ->
                val page = mContent?.page as? TemplatePage
                if (page != null &&
                    (ContentException.Reason.CONNECTION_ERROR == e || ContentException.Reason.INVALID_URL == e) &&
                    page.section.equals("Puzzles", ignoreCase = true)
                ) {
                    return c.getDrawable(com.sollario.reader_sdk.R.drawable.ic_refresh)
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
        }
        return super.getErrorIcon(e)
    }

    final override fun showErrorCard(e: ContentException) {
        // The base card is shown first, then the template holder gets the error for its own
        // display.
        super.showErrorCard(e)
        try {
            val errorCard = mErrorCardVH
            if (errorCard is TemplatePageErrorViewHolder) {
                errorCard.showError(e)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "TemplatePageFragment", t))
        }
    }

    final override fun getPageTypeDef(): String {
        return "template"
    }

    /**
     * Base64 image data for the gallery placeholder. The default empty string makes renderArticles
     * write an empty "imageGallery" field.
     */
    open fun getImageGalleryData(): String? {
        return ""
    }

    /**
     * Base64 image data for the video placeholder. The default empty string leaves the "video"
     * field empty.
     */
    open fun getVideoData(): String? {
        return ""
    }

    fun isScrolling(): Boolean {
        return scrolling
    }

    companion object
}
