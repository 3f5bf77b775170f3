/*
 * Shows an access-expired popover whose title and description text come from the fragment
 * arguments, styled with fonts and a button colour from the SDK configuration. setupArguments
 * fills the two text fields, setupViews binds the title, description and OK button views, and
 * setupComponents applies text, typefaces, colour and the click handler. setupComponents only uses
 * the text and views that the other two methods have already stored. Each override catches any
 * Throwable and passes it to ReaderManager.reportError, so a failing step is reported and does not
 * propagate out of the fragment.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import callbacks.ViewClickCallback
import com.sollario.configlib.model.Font
import com.sollario.configlib.util.TemplateConsts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class FragmentAccessExpired : FragmentWorking() {

    /**
     * Title text from the "arg_content" argument; popup below holds the description text from
     * "arg_popup".
     */
    var content2: String? = null
    var popup: String? = null

    var descriptionView: AppCompatTextView? = null
    var okButton: AppCompatButton? = null

    interface IClickHandler

    final override fun getLayout(): Int {
        return R.layout.fragment_access_expired
    }

    final override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)
        try {
            if (arguments != null) {
                // The safe cast yields null when the key is missing or holds a non-String value,
                // so bad arguments leave the layout's own text in place instead of throwing.
                content2 = arguments.get("arg_content") as? String
                popup = arguments.get("arg_popup") as? String
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final override fun setupViews(root: View?) {
        super.setupViews(root)
        try {
            if (root != null) {
                // titleView is inherited from FragmentWorking; the views stay null if root is
                // null, which makes setupComponents skip them.
                titleView = root.findViewById(R.id.accessExpired_title)
                descriptionView = root.findViewById(R.id.accessExpired_description)
                okButton = root.findViewById(R.id.accessExpired_okButton)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

    final override fun setupComponents() {
        super.setupComponents()
        try {
            val instance = SdkManagerInstance.instance
            // Any null link in this chain makes the font lookups below receive a null name, and
            // the typefaces are then only applied if getFont returns non-null.
            val template = instance?.configModel?.appStyle?.readerSettings?.styleSettings

            //Get Headline Font
            var headlineTypeface = instance?.readerManager?.stylingManager?.getFont(
                (template?.fonts?.get(TemplateConsts.TemplateFonts.FONT_HEADLINE) as Font?)?.name,
            )

            //Get Body Font
            val descriptionTypeface = instance?.readerManager?.stylingManager?.getFont(
                (template?.fonts?.get(TemplateConsts.TemplateFonts.FONT_DESCRIPTION) as Font?)?.name,
            )

            //Set button theme colour
            val themeColour = instance?.configModel?.app?.theme?.buttonColour
            val contentColour = ColourUtils.parseColour(themeColour)

            //Set Title
            if (titleView != null) {
                // An empty or missing argument keeps whatever text the layout already shows.
                if (content2 != null && !TextUtils.isEmpty(content2)) {
                    titleView?.text = content2
                }
                if (headlineTypeface != null) {
                    titleView?.typeface = headlineTypeface
                }
            }

            //Set Description
            if (descriptionView != null) {
                if (popup != null && !TextUtils.isEmpty(popup)) {
                    descriptionView?.text = popup
                }
                if (descriptionTypeface != null) {
                    descriptionView?.typeface = descriptionTypeface
                }
            }

            //Set Button Events
            if (okButton != null) {
                okButton?.setBackgroundColor(contentColour)
                // Clicks go to ViewClickCallback built with this fragment and selector 0.
                okButton?.setOnClickListener(ViewClickCallback(this, 0))
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this.javaClass.simpleName, t))
        }
    }

}
