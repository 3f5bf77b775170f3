/*
 * Shows the closing helper screen page: an exit button that finishes the hosting activity, styled
 * from the button style in the inherited styleSettings when one is set.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils
import com.spreedinc.providers.talrotia.ladailynews.R

open class FragmentHelperScreenFinalPage : FragmentHelperScreen() {

    final override fun getLayout(): Int {
        return R.layout.fragment_reader_helperscreen_finalpage
    }

    final override fun setupViews(view: View) {
        super.setupViews(view)
        try {
            val finalButton = view.findViewById<AppCompatButton>(R.id.helperScreen_exitButton)
            if (finalButton != null) {
                // The activity reference is null once the fragment is detached, so the click then
                // does nothing.
                finalButton.setOnClickListener { activity?.finish() }
                // Without a button style, the button keeps the background, text and font from its
                // layout.
                if (styleSettings != null && styleSettings?.buttonStyle != null) {
                    val buttonModel = styleSettings?.buttonStyle
                    val text = buttonModel!!.text
                    val font = buttonModel.font
                    finalButton.setBackgroundColor(ColourUtils.parseColour(buttonModel.colour))
                    // The text colour comes from the font colour when it is non-empty, and
                    // otherwise from fallbackColour. A parsed value of 0 leaves the button's
                    // existing text colour in place.
                    val textColour: Int = ColourUtils.parseColour(
                        if (!TextUtils.isEmpty(font?.colour)) font?.colour else buttonModel.fallbackColour
                    )
                    if (textColour != 0) {
                        finalButton.setTextColor(textColour)
                    }
                    // An empty configured text keeps the label defined in the layout.
                    if (!TextUtils.isEmpty(text)) {
                        finalButton.text = text
                    }
                    if (font != null && !TextUtils.isEmpty(font.fontFamily)) {
                        // The typeface comes from the SDK reader manager's styling manager; if any
                        // link in that chain is missing, null is passed.
                        finalButton.setTypeface(
                            SdkManagerInstance.sdkManager?.readerManager?.getStylingManager()?.getFont(
                                font.fontFamily
                            )
                        )
                    }
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    "FragmentHelperScreen",
                    throwable
                )
            )
        }
    }
}
