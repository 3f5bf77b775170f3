package com.sollario.timessdk.ui.fragment.published

import selnevel.loading.skeleton.drawer.ISkeletonDrawer

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.progressindicator.LinearProgressIndicator
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Font
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.published.addDownloadListener
import com.sollario.timessdk.sdk.published.downloadListeners
import com.sollario.timessdk.sdk.published.removeDownloadListener
import com.sollario.utilities.ColourUtils

/**
 * Loading screen for one edition. Its inputs (readerEdition, publishedEdition, templatePullout)
 * are assigned from outside, and setBrowsable can replace them after the views exist, so every
 * loader reads them again on each call instead of caching them.
 */
class PublishedEditionLoadingScreen : BaseFragment() {
    var readerEdition: ReaderEdition? = null
    var publishedEdition: PublishedEdition? = null
    var templatePullout: TemplatePullout? = null
    private var configModel: ConfigModel? = null
    private var loadingListener: LoadingScreenListener? = null

    private var watermarkImage: AppCompatImageView? = null
    private var coverImage: AppCompatImageView? = null
    private var headerImage: AppCompatImageView? = null
    private var editionNameView: AppCompatTextView? = null
    private var editionDateView: AppCompatTextView? = null
    private var downloadLabelView: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    private var copyrightView: AppCompatTextView? = null

    override fun getLayout(): Int {
        return com.spreedinc.providers.talrotia.ladailynews.R.layout.fragment_published_loadingscreen
    }

    override fun setupComponents() {
        super.setupComponents()
        // Any failure while populating the views is reported, not thrown, so the screen still
        // shows with whatever was applied before the failure.
        try {
            val sdk = SdkManagerInstance.instance
            val config = sdk?.configModel
            if (config != null) {
                configModel = config
            }
            val styleSettings = config?.appStyle
            val appStyle = styleSettings?.readerSettings
            if(appStyle != null) {
                //Retrieve & apply the defaults for the style settings on the view.
                updatePublicationName()

                val styleFonts = appStyle.styleSettings
                val fontMap = styleFonts?.fonts
                val copyrightFontDesc = TemplateConsts.TemplateFonts.FONT_DESCRIPTION
                if (fontMap?.containsKey(copyrightFontDesc) == true) {
                    val desc = fontMap[copyrightFontDesc] as? Font
                    desc?.let {
                        val fontName = desc.name
                        copyrightView?.let { copyrightView ->
                            val textColour = ColourUtils.parseColour(desc.colour)
                            if (textColour != 0) {
                                copyrightView.setTextColor(textColour)
                            }

                            if (!TextUtils.isEmpty(fontName)) {
                                val typeface =
                                    SdkManagerInstance.instance?.readerManager?.stylingManager?.getFont(
                                        fontName
                                    )
                                copyrightView.typeface = typeface
                            }

                            val size = desc.size
                            if (size > 0) {
                                copyrightView.textSize = size.toFloat()
                            }
                        }
                    }
                }
            }

            if(config?.app?.copyright != null) {
                //Should we display copyright on loading screen?
                val div2_show = resources.getBoolean(com.spreedinc.providers.talrotia.ladailynews.R.bool.flag_showEditionLoadingCopyright)
                if(div2_show) {
                    val copyright = config.app?.copyright
                    if(!TextUtils.isEmpty(copyright)){
                        copyrightView?.text = copyright
                    }
                }
            }

            //Set edition date or name
            if (publishedEdition?.isNameDisplayed() == true) {
                editionDateView?.text = publishedEdition?.getName()
            } else if ((publishedEdition?.getDate()?.length ?: 0) > 0) {
                editionDateView?.text =
                    SdkManagerInstance.instance?.formatDateString(publishedEdition?.getDate())
            } else if (readerEdition is TemplateEdition) {
                val templateEdition = readerEdition as TemplateEdition
                val date = templateEdition.epochPubDate
                editionDateView?.text = SdkManagerInstance.instance?.formatTimeMillis(date)
            }

            //Header image
            loadHeaderImage()

            //Cover Image
            loadThumbnail()

            //Watermark image
            watermarkImage?.let { iv ->
                var tag = SdkManagerInstance.instance?.configModel?.app?.watermarkUrl
                if (!TextUtils.isEmpty(tag)) {
                    // The URL is stored on the view under tag_imageUrl before loadImage is called,
                    // so the tag always matches the last requested image.
                    iv.setTag(R.id.tag_imageUrl, tag)
                    ReaderManagerInstance.getInstance()?.imageManager?.loadImage(iv, tag)
                }
            }

            //Register listener
            val listener = LoadingScreenListener(this)
            loadingListener = listener
            // This is keyed by the published edition's guid. onDestroy removes the listener using
            // the same guid, so publishedEdition must not change to a different guid between here
            // and onDestroy, or the listener stays registered.
            publishedEdition?.guid?.let { guid ->
                SdkManagerInstance.instance?.publishedEditionsManager?.downloadListeners?.addDownloadListener(
                    guid,
                    listener
                )
            }

            //Turn off skeleton
            if (publishedEdition == null && readerEdition == null) {
                return
            }

            stopSkeletons()
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    th
                )
            )
        }
    }

    /**
     * When showPublicationName is true, the reader edition's publication name is used, falling
     * back to the published edition's name. That value may be null, which clears the text. In
     * every other case the default edition-name string is shown.
     */
    private fun updatePublicationName() {
        try {
            configModel?.let { configModel ->
                val div2_show =
                    configModel.appStyle?.readerSettings?.showPublicationName

                if (div2_show == true) {
                    // readerEdition is preferred, so a TemplateEdition set through setBrowsable
                    // overrides the name of the published edition.
                    val publicationName =
                        readerEdition?.getPublicationName() ?: publishedEdition?.getName()

                    editionNameView?.text = publicationName
                    return
                }
            }

            editionNameView?.text = getString(com.spreedinc.providers.talrotia.ladailynews.R.string.loading_screen_default_edition_name)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun loadHeaderImage() {
        try {
            headerImage?.let {iv ->
                val tag = SdkManagerInstance.instance?.getEditionTitle(readerEdition as? TemplateEdition)
                if (!TextUtils.isEmpty(tag)) {
                    iv.setTag(R.id.tag_imageUrl, tag)
                    ReaderManagerInstance.getInstance()?.imageManager?.loadImage(iv, tag)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun setupViews(view: View?) {
        super.setupViews(view)

        try {
            if (view != null) {
                ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(
                    view,
                    "reader_primary"
                )
                watermarkImage = view.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.published_loading_watermark)
                coverImage = view.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.published_loading_coverImage)
                headerImage = view.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.published_loading_headerImage)

                editionNameView =
                    view.findViewById<AppCompatTextView?>(com.spreedinc.providers.talrotia.ladailynews.R.id.published_loading_editionName)
                        ?.apply {
                            this.setTextColor(
                                ReaderManagerInstance.getInstance().stylingManager.getColor(
                                    "reader_text_primary",
                                    this.currentTextColor
                                )
                            )
                        }

                editionDateView =
                    view.findViewById<AppCompatTextView?>(com.spreedinc.providers.talrotia.ladailynews.R.id.published_loading_editionDate)
                        ?.apply {
                            this.setTextColor(
                                ReaderManagerInstance.getInstance().stylingManager.getColor(
                                    "reader_text_primary",
                                    this.currentTextColor
                                )
                            )
                        }

                downloadLabelView =
                    view.findViewById<AppCompatTextView?>(com.spreedinc.providers.talrotia.ladailynews.R.id.published_loading_downloadLabel)
                        ?.apply {
                            this.setTextColor(
                                ReaderManagerInstance.getInstance().stylingManager.getColor(
                                    "reader_text_primary",
                                    this.currentTextColor
                                )
                            )
                        }

                progressBar =
                    view.findViewById<ProgressBar?>(com.spreedinc.providers.talrotia.ladailynews.R.id.published_loading_progressBar)?.apply {
                        val progressHex =
                            SdkManagerInstance.instance?.configModel?.app?.theme?.colour
                        var progressColor =
                            if ((progressHex?.length ?: 0) > 0) ColourUtils.parseColour(
                                progressHex!!
                            ) else null
                        // Int.MAX_VALUE is passed to getColor as the fallback when the config has
                        // no theme colour. If the styling manager has no "progress_bar" entry,
                        // that value comes back and is used as the indicator colour.
                        progressColor = progressColor ?: Int.MAX_VALUE
                        progressColor = ReaderManagerInstance.getInstance().stylingManager.getColor(
                            "progress_bar",
                            progressColor
                        )
                        // parseColour and getColor results are treated as "no colour" when they
                        // are 0, so a fully transparent colour is never applied. Only a
                        // LinearProgressIndicator is recoloured; a plain ProgressBar keeps the
                        // colours from its layout.
                        if (progressColor != 0 && this is LinearProgressIndicator) {
                            this.setTrackColor(view.context.getColor(com.spreedinc.providers.talrotia.ladailynews.R.color.defaults_loadingScreens_track_color));
                            this.setIndicatorColor(progressColor)
                        }
                    }

                copyrightView = view.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.published_loading_copyright)
                SdkManagerInstance.instance?.let { sdk ->
                    if (!sdk.downloadWhileReading) {
                        // The label and bar row is only resized when getDownloadWhileReading is
                        // false. Otherwise the layout's own sizes are used.
                        postDeferredAction()
                    }
                }
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    th
                )
            )
        }
    }

    private fun postDeferredAction(){
        try {
            // This runs after the next layout pass, so the parent and the label already have
            // layout params. The label is cast to LinearLayout.LayoutParams, so the layout must
            // keep the label and the progress bar inside a LinearLayout.
            downloadLabelView?.post(Runnable {
                if(progressBar != null) {
                    val downloadParent =
                        (downloadLabelView!!.parent as ViewGroup)
                    // Sizes below are in dp
                    val density = downloadParent.resources.displayMetrics.density
                    val lpDownloadContainer = downloadParent.layoutParams
                    // The container is 40 dp high. At density 2.75 that is (40 * 2.75).toInt() =
                    // 110 px, and the fraction is truncated, not rounded.
                    lpDownloadContainer.height = (40 * density).toInt()
                    downloadParent.layoutParams = lpDownloadContainer

                    val lpDownload =
                        downloadLabelView!!.layoutParams as LinearLayout.LayoutParams
                    lpDownload.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    lpDownload.width = 0
                    // With width 0 and weights 70 and 30, the label takes 70% of the row's width
                    // and the bar takes 30%.
                    lpDownload.weight = 70f
                    downloadLabelView!!.layoutParams = lpDownload

                    val lpProgress =
                        progressBar!!.layoutParams as LinearLayout.LayoutParams
                    lpProgress.height = (6 * density).toInt()
                    lpProgress.width = 0
                    lpProgress.weight = 30f
                    progressBar!!.layoutParams = lpProgress
                }
            })
        } catch (th: Throwable) {
            com.sollario.reader_sdk.ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    th
                )
            )
        }
    }

    private fun loadThumbnail() {
        try {
            coverImage?.let { iv ->
                var tag = templatePullout?.getThumbnail()
                if (tag == null && publishedEdition != null) {
                    tag = publishedEdition!!.getImage()
                }

                if (!TextUtils.isEmpty(tag)) {
                    iv.setTag(R.id.tag_imageUrl, tag)
                    ReaderManagerInstance.getInstance()?.imageManager?.loadImage(iv, tag)
                }
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Only views whose layout class implements ISkeletonDrawer have a placeholder to stop. Other
     * view types are skipped, so calling this more than once does no harm here.
     */
    private fun stopSkeletons() {
        try {
            if(coverImage is ISkeletonDrawer) {
                (coverImage as? ISkeletonDrawer)?.d()
            }

            if(headerImage is ISkeletonDrawer) {
                (headerImage as? ISkeletonDrawer)?.d()
            }

            if(editionNameView is ISkeletonDrawer) {
                (editionNameView as? ISkeletonDrawer)?.d()
            }

            if(editionDateView is ISkeletonDrawer) {
                (editionDateView as? ISkeletonDrawer)?.d()
            }

            if(downloadLabelView is ISkeletonDrawer) {
                (downloadLabelView as? ISkeletonDrawer)?.d()
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Any other IBrowsable type changes no field, but the skeletons are still stopped and the
     * views reloaded from the current fields. Edition name and date text from setupComponents are
     * not refreshed here.
     */
    fun setBrowsable(browsable: IBrowsable?) {
        try {
            if(browsable is ReaderEdition){
                readerEdition = browsable
            } else if(browsable is PublishedEdition){
                publishedEdition = browsable
            }

            stopSkeletons()

            loadHeaderImage()
            updatePublicationName()
            loadThumbnail()
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * The download listener is removed before the view references are cleared. Failures are
     * reported but do not prevent super.onDestroy.
     */
    override fun onDestroy() {
        try {
            try {
                val listener = loadingListener
                if (listener != null) {
                    publishedEdition?.guid?.let { guid ->
                        SdkManagerInstance.instance?.publishedEditionsManager?.downloadListeners?.removeDownloadListener(
                            guid,
                            listener
                        )
                    }
                }
            } catch (th: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName,
                        th
                    )
                )
            }
            coverImage = null
            headerImage = null
            editionNameView = null
            editionDateView = null
            downloadLabelView = null
        } catch (th: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    th
                )
            )
        }
        super.onDestroy()
    }
}
