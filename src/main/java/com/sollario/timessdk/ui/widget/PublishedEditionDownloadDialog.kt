/*
 * Download-edition dialog that slides up from the bottom with its own layout and never downloads
 * automatically. initView colours the yes/no buttons from the config theme and styling manager.
 * Yes and no each run the parent handler and then send an UPDATE_SETTING action with the
 * downloadWhileReading flag and this edition's GUID. A hiddenByUser flag, set by hideView and
 * cleared by showView, makes isHidden report true even when the parent's own state does not.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.widget.DownloadEditionDialog
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Published Edition Download wrapper from SDK for Brand Specific Styling
 * and to report the user's download while reading choice
 */
open class PublishedEditionDownloadDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : DownloadEditionDialog(context, attrs) {

    /**
     * DownloadEditionDialog Methods
     */
    override fun getLayout(): Int {
        return R.layout.widget_published_download_dialog
    }

    override fun getAnimationTarget(): View {
        // The show and hide animations run on the dialog box only, not on this whole view.
        return mDialogBox
    }

    override fun getShowAnimation(): Int {
        return R.anim.in_from_bottom
    }

    override fun getHideAnimation(): Int {
        return R.anim.out_to_bottom
    }

    public override fun clickedNo() {
        super.clickedNo()
        // The setting action is sent after the parent's own no handling; the yes path mirrors this
        // with true.
        sendDownloadWhileReading(false)
    }

    public override fun clickedYes() {
        super.clickedYes()
        sendDownloadWhileReading(true)
    }

    protected override fun shouldAutoDownload(): Boolean {
        // False turns off automatic download, so it happens only through a yes choice.
        return false
    }

    override fun getUserPrefShowPrompt(): String {
        return "showPublishedDownloadPrompt"
    }

    override fun getTitleTypefaceStyle(): Int {
        return Typeface.BOLD
    }

    /**
     * Hidden by user methods
     */
    private var hiddenByUser = false
    public override fun hideView() {
        // The flag is set before the parent hides the view, so isHidden is already true during
        // that call.
        hiddenByUser = true
        super.hideView()
    }

    protected override fun initView() {
        super.initView()
        try {

            //Get button colour from config theme
            val btnColor = SdkManagerInstance.sdkManager?.configModel?.app?.theme?.buttonColor
            // Example: a theme buttonColor of "#1A73E8" is parsed into a colour int; a null or
            // empty value leaves this null.
            var colorPrimary: Int? =  null
            if (btnColor != null && btnColor.isNotEmpty()) {
                colorPrimary = ColourUtils.parseColour(btnColor)
            }
            // Without a theme colour, Int.MAX_VALUE becomes the default that getColor uses when
            // the styling manager lacks the key.
            colorPrimary = colorPrimary ?: Int.MAX_VALUE

            //Set button background colour
            tvYes?.setBackgroundColor(mStylingManager.getColor("reader_text_primary", colorPrimary))
            tvYes?.setTextColor(mStylingManager.getColor("reader_text_primary_dark", Color.WHITE))
            tvNo?.let {
                // mutate gives this button its own drawable state, so the tint does not carry over
                // to other views sharing the same background.
                it.background.mutate().setColorFilter(PorterDuffColorFilter(mStylingManager.getColor("reader_text_primary", colorPrimary), PorterDuff.Mode.SRC_ATOP))
                it.setTextColor(mStylingManager.getColor("reader_text_primary", colorPrimary))
            }
        } catch (throwable: Throwable) {
            // A styling failure is only printed, and the buttons keep whatever colours were
            // already applied.
            throwable.printStackTrace()
        }
    }

    public override fun isHidden(): Boolean {
        // Hidden if the user dismissed it or if the parent considers it hidden.
        return hiddenByUser || super.isHidden()
    }

    public override fun showView() {
        hiddenByUser = false
        // The view is made visible before the parent's show logic runs, so the entry animation has
        // a visible target.
        visibility = VISIBLE
        super.showView()
    }

    /**
     * Notifies the download while reading setting change
     *
     * @param value whether the user chose to download
     */
    fun sendDownloadWhileReading(value: Boolean) {
        try {

            //Setup action to register download while reading option change
            val action = Action(Action.ActionName.UPDATE_SETTING, "PublishedEditionDownloadDialog")
            // The flag names the setting, VALUE carries the user's choice, and the GUID ties the
            // choice to this dialog's edition.
            action.addParam(Action.ActionParam.FLAG, "downloadWhileReading")
            action.addParam(Action.ActionParam.VALUE, value)
            action.addParam(Action.ActionParam.EDITION_GUID, this.editionGuid)

            //Send event
            SdkManagerInstance.sdkManager?.readerManager?.actionManager?.notify(action)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
