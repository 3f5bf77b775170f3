/*
 * Shows a helper screen built from a HelperScreen model: a title, a description with tappable
 * links, colours and one image chosen by device type and orientation. loadContent pushes the model
 * into the inherited title, description and imageView and applies background and text colours.
 * setupViews applies the title and description fonts from the extended style settings.
 * onConfigurationChanged reruns loadContent so the image follows the new orientation. Failures are
 * reported under the name "FragmentHelperScreen" and are not rethrown.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.content.res.Configuration
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View

import com.sollario.configlib.model.ExtendedStyleSettings
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.styling.IStylingManager
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class FragmentHelperScreen : FragmentImageAbstract<HelperScreen>() {

    override fun getLayout(): Int {
        return R.layout.fragment_reader_helperscreen
    }

    /**
     * Adds the "screen.Helper" event name to the base page-viewed action.
     */
    override fun createPageViewedAction(): Action {
        var action = super.createPageViewedAction()
        action.addParam(Action.ActionParam.EVENT_NAME, "screen.Helper")
        return action
    }

    override fun loadContent() {
        try {
            content?.apply {
                //Set Background Color
                val fontColor = this.fontColour
                val backgroundColor = ColourUtils.convertResourceToColour(this.backgroundColour)

                ReaderManagerInstance.getInstance().stylingManager?.applyBackgroundColor(mRootView,
                    "reader_primary",
                    backgroundColor
                )

                this@FragmentHelperScreen.title?.apply {
                    // A null or empty titleText becomes "", and the title is then set to GONE so
                    // it takes no layout space.
                    var titleText = if (!TextUtils.isEmpty(this@FragmentHelperScreen.content?.titleText)) this@FragmentHelperScreen.content?.titleText else ""
                    var titleVisibility = View.VISIBLE
                    if (TextUtils.isEmpty(titleText)) {
                        titleVisibility = View.GONE
                    }
                    text = titleText

                    ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(this@FragmentHelperScreen.title,
                        "reader_text_primary",
                        ColourUtils.convertResourceToColour(fontColor)
                    )
                    visibility = titleVisibility
                }

                description?.apply {
                    // A null descriptionText leaves the TextView empty.
                    text = this@FragmentHelperScreen.content?.descriptionText
                    val color = ColourUtils.convertResourceToColour(fontColor)
                    ReaderManagerInstance.getInstance().stylingManager?.applyTextColor(description,
                        "reader_text_primary", color)

                    //Check for links in the text
                    movementMethod = LinkMovementMethod.getInstance()
                }

                if (imageView != null) {
                    // A tablet always uses tabletImage whatever its orientation; a phone in
                    // portrait uses portraitImage, and a phone in landscape uses landscapeImage.
                    var imageUrl: String? = if (DeviceUtils.isTablet(context)) this.tabletImage else {
                        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) this.portraitImage else this.landscapeImage
                    }
                    // An empty URL skips the load; after a rotation the view then keeps the image
                    // from the previous orientation.
                    if(!TextUtils.isEmpty(imageUrl)) {
                        val imageOptions = ImageOptions()
                        // The image manager's placeholder is passed in the options along with the
                        // URL.
                        imageOptions.placeholder = ReaderManagerInstance.getInstance().imageManager.getPlaceholderDrawable()
                        imageView?.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, imageUrl)
                        // The completion callback is empty, so nothing runs when loading ends.
                        ReaderManagerInstance.getInstance().imageManager.loadImage(imageView, imageUrl, imageOptions) { }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "FragmentHelperScreen", e))
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Also reapplies the texts and colours, not only the image.
        loadContent()
    }

    /**
     * Filled in setupViews from the reader settings; it stays null when any part of that config
     * chain is missing.
     */
    var styleSettings: ExtendedStyleSettings? = null

    override fun setupViews(root: View) {
        super.setupViews(root)
        try {
            // If the styling manager is null, each font assignment below sets the typeface to
            // null.
            var stylingManager: IStylingManager? = SdkManagerInstance.instance?.readerManager?.stylingManager;

            styleSettings =  SdkManagerInstance.instance?.configModel?.appStyle?.readerSettings?.extendedStyleSettings;
            if (styleSettings != null) {
                if(styleSettings?.fonts != null) {
                    var fonts = styleSettings!!.fonts

                    // The earlier null check on styleSettings.fonts is what makes the !! here
                    // hold.
                    if(fonts!!.containsKey(TemplateConsts.TemplateFonts.FONT_TITLE)) {
                        var font = fonts.get(TemplateConsts.TemplateFonts.FONT_TITLE)
                        if(font != null) {
                            var fontName = font.name
                            title?.apply {
                                var colour = ColourUtils.convertResourceToColour(font.colour)
                                // A converted colour of 0 is treated as unset, and the title keeps
                                // its current text colour.
                                if(colour != 0) {
                                    setTextColor(colour)
                                }

                                if(!TextUtils.isEmpty(fontName)) {
                                    typeface = stylingManager?.getFont(fontName)
                                }

                                var size = font.size
                                if(size > 0) {
                                    // TextView's textSize setter takes scaled pixels, so a
                                    // configured size of 18 gives 18sp; a size of 0 or less keeps
                                    // the layout's size.
                                    textSize = size.toFloat()
                                }
                            }
                        }
                    }

                    // The description follows the same rules as the title: a colour of 0 is
                    // skipped, an empty name keeps the typeface, and a size of 0 or less keeps the
                    // layout's size.
                    if(fonts.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)) {
                        var font = fonts.get(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)
                        if(font != null) {
                            var fontName = font.name
                            description?.apply {
                                var colour = ColourUtils.convertResourceToColour(font.colour)
                                if(colour != 0) {
                                    setTextColor(colour)
                                }

                                if(!TextUtils.isEmpty(fontName)) {
                                    typeface = stylingManager?.getFont(fontName)
                                }
                                var size = font.size
                                if(size > 0) {
                                    textSize = size.toFloat()
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, "FragmentHelperScreen", e))
        }
    }
}
