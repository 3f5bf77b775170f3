/*
 * Shows a helper screen as a video page on top of the Brightcove player fragment, with a title and
 * scrollable caption under the video. setupArguments stores the HelperScreen passed under
 * "arg_popup", and setupViews finds the title and scroll view inside the details container.
 * setupComponents then reads both: it styles the title and caption from the configured fonts and
 * fills them with the helper screen's title and content. The scroll view is reset to the top after
 * setup, on an orientation change, and when the player enters or leaves full screen. Failures in
 * these setup and event methods are caught and passed to ReaderManager.reportError instead of
 * being thrown.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.brightcove.player.event.EventListener
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.configlib.model.Font
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class FragmentHelperScreenBrightcovePlayer :
    FragmentBrightcovePlayer() {

    /**
     * Looked up inside itemDetails in setupViews; while it is null, setupComponents skips the
     * title styling and the title text.
     */
    var title: TextView? = null
    var itemDetails: ViewGroup? = null
    var scrollView: ScrollView? = null
    /**
     * Set only when the "arg_popup" argument holds a HelperScreen; while it is null, the title and
     * caption keep their layout values.
     */
    var helperScreen: HelperScreen? = null


    /**
     * Posts a smooth scroll to (0, 0) on the scroll view's queue 500 ms later, so it does not
     * happen inside the caller. Nothing happens if scrollView is null, and the lambda reads
     * scrollView again when it runs.
     */
    fun scrollToTop() {
        try {
            scrollView?.postDelayed({ scrollView?.smoothScrollTo(0, 0) }, 500)
        } catch (throwable: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * The analytics action always carries mContent and the fixed event name
     * "screen.Video.VideoView"; being final, subclasses cannot change it.
     */
    final override fun createPageViewedAction(): Action {
        val pageViewedAction = Action(
            Action.ActionName.PAGE_VIEWED,
            this.javaClass.simpleName
        )
        pageViewedAction.addParam(Action.ActionParam.CONTENT, mContent)

        //Event name
        pageViewedAction.addParam(Action.ActionParam.EVENT_NAME, "screen.Video.VideoView")
        return pageViewedAction
    }

    final override fun getLayout(): Int {
        return R.layout.fragment_reader_helpscreen_brightcove
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        // This is computed before super.onConfigurationChanged runs, so it compares against the
        // orientation held on entry, whatever the base class does with mCurrentOrientation.
        val orientationChanged: Boolean = mCurrentOrientation != newConfig.orientation
        super.onConfigurationChanged(newConfig)
        if (orientationChanged) {
            try {
                scrollToTop()
            } catch (throwable: Exception) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        this.javaClass.simpleName,
                        throwable
                    )
                )
            }
        }
    }

    final override fun onPageViewed() {
        try {
            ReaderManagerInstance.getInstance().actionManager.notify(
                createPageViewedAction()
            )
            ReaderManagerInstance.getInstance().applicationContext
            // FirebaseCrashlytics.getInstance needs an initialised default FirebaseApp, so the
            // breadcrumb is logged only when at least one app exists for the application context.
            // helperScreen?.title prints "null" when nothing was passed.
            if (!FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext)
                    .isEmpty()
            ) FirebaseCrashlytics.getInstance().log(this.javaClass.simpleName + ".onPageViewed: " + helperScreen?.title)
        } catch (throwable: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    throwable
                )
            )
        }
    }

    /**
     * Sets up arguments which should be non view specific
     */
    final override fun setupArguments(arguments: Bundle?) {
        // The base class handles its own arguments first; this override only adds the helper
        // screen.
        super.setupArguments(arguments)
        if (arguments != null) {
            try {
                if (arguments.containsKey("arg_popup")) {
                    val passedObj = arguments.getParcelable<Parcelable>("arg_popup")
                    // A parcelable of any other type is ignored and leaves helperScreen as it was.
                    if (passedObj is HelperScreen) {
                        helperScreen = passedObj
                    }
                }
            } catch (throwable: Throwable) {
                // Errors here are tagged "FragmentBrightcovePlayer" rather than the runtime class
                // name used elsewhere in this class.
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        "FragmentBrightcovePlayer", throwable
                    )
                )
            }
        }
    }

    /**
     * Applies the configured fonts and colours and fills in the helper screen texts
     */
    final override fun setupComponents() {
        super.setupComponents()
        try {
            // Each link in this chain is a safe call, so a missing manager, config or style
            // settings just skips the font styling; the text filling below still runs.
            val sdkManagerModel = SdkManagerInstance.sdkManager
            val uiManager = sdkManagerModel?.readerManager?.stylingManager
            val styleSettings =
                sdkManagerModel?.configModel?.appStyle?.readerSettings?.styleSettings
            if (styleSettings != null) {
                val fonts = styleSettings.fonts
                if (fonts != null) {
                    // Each font part is applied only when it is set. The colour goes through the
                    // shared styling manager under the key "reader_text_primary". The family is
                    // applied only if it is non-empty. The size is applied only if it is positive,
                    // as sp, so a size of 14 gives 14sp and 0 keeps the layout size.
                    if (fonts.containsKey(TemplateConsts.TemplateFonts.FONT_TITLE)) {
                        val titleFont =
                            fonts[TemplateConsts.TemplateFonts.FONT_TITLE] as Font?
                        if (titleFont != null) {
                            val fontFamily = titleFont.fontFamily
                            if (title != null) {
                                val fontColour: Int = ColourUtils.parseColour(titleFont.colour)
                                ReaderManagerInstance.getInstance().stylingManager.applyTextColor(
                                    title, "reader_text_primary", fontColour
                                )
                                if (!TextUtils.isEmpty(fontFamily)) {
                                    // The font comes from uiManager, so when the SDK's styling
                                    // manager is missing the typeface is set to null.
                                    title!!.typeface = uiManager?.getFont(fontFamily)
                                }
                                val fontSize = titleFont.size
                                if (fontSize > 0) {
                                    title!!.textSize = fontSize.toFloat()
                                }
                            }
                        }
                    }
                    if (fonts.containsKey(TemplateConsts.TemplateFonts.FONT_DESCRIPTION)) {
                        val descriptionFont =
                            fonts[TemplateConsts.TemplateFonts.FONT_DESCRIPTION] as Font?
                        if (descriptionFont != null) {
                            val fontFamily = descriptionFont.fontFamily
                            // captionView belongs to the base player fragment; the description
                            // font is applied to it the same way as the title font, except that
                            // its colour is applied last.
                            if (captionView != null) {
                                val fontColor: Int = ColourUtils.parseColour(descriptionFont.colour)
                                if (!TextUtils.isEmpty(fontFamily)) {
                                    captionView?.setTypeface(
                                        if (uiManager != null) uiManager.getFont(
                                            fontFamily
                                        ) else null
                                    )
                                }
                                val fontSize = descriptionFont.size
                                if (fontSize > 0) {
                                    captionView?.textSize = fontSize.toFloat()
                                }
                                ReaderManagerInstance.getInstance().stylingManager.applyTextColor(
                                    captionView, "reader_text_primary", fontColor
                                )
                            }
                        }
                    }
                }
            }
            // A local copy lets the compiler smart-cast the mutable property for the rest of the
            // block.
            val helperScreen = this.helperScreen
            if (helperScreen != null) {
                // The title is hidden unless the helper screen has a non-empty title; for example,
                // an empty title sets the text to "" and the visibility to GONE.
                var visibility = View.GONE
                if (title != null) {
                    var titleTxt: CharSequence? = ""
                    if (!TextUtils.isEmpty(helperScreen.title)) {
                        titleTxt = helperScreen.title
                        visibility = View.VISIBLE
                    }
                    title!!.text = titleTxt
                    title!!.visibility = visibility
                }
                if (captionView != null) {
                    captionView?.text = helperScreen.content
                    // LinkMovementMethod lets link spans in the content respond to taps.
                    captionView?.movementMethod = LinkMovementMethod.getInstance()
                }
            }
            // This runs on every setup, even when no helper screen was passed.
            scrollToTop()
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "FragmentBrightcovePlayer", throwable
                )
            )
        }
    }

    final override fun setupViews(view: View?) {
        super.setupViews(view)
        try {
            if (view != null) {
                // title and scrollView are searched only inside itemDetails; if that container is
                // missing, both are set to null.
                itemDetails = view.findViewById(R.id.helperScreen_itemDetails)
                this.title = itemDetails?.findViewById(R.id.image_title)
                scrollView = itemDetails?.findViewById(R.id.image_details_scroll)
            }
            // One listener serves both full-screen events, so either transition resets the scroll
            // position.
            val listener = EventListener {
                try {
                    scrollToTop()
                } catch (throwable: Exception) {
                    ReaderManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            this@FragmentHelperScreenBrightcovePlayer.javaClass.simpleName,
                            throwable
                        )
                    )
                }
            }
            // videoView is created by the base player fragment; without it, no full-screen
            // listeners are attached.
            if (videoView != null) {
                videoView!!.addListener("enterFullScreen", listener)
                videoView!!.addListener("exitFullScreen", listener)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "FragmentBrightcovePlayer", throwable
                )
            )
        }
    }
}
