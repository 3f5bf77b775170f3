/*
 * Radio group that shows the checked button in a bold font and the others in the regular font, and
 * passes each checked id to an optional changeListener. Both typefaces are loaded from font
 * resources at construction. previousCheckedItem remembers the last bolded button so it can be
 * reset to regular on the next change.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.res.ResourcesCompat

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.NewsstandManager
import com.spreedinc.providers.talrotia.ladailynews.R

open class PSCustomRadioGroup(context: Context?, attrs: AttributeSet?) : RadioGroup(context, attrs) {

    companion object {
        const val DEFAULT_ZERO = 0
    }

    open var shouldBoldCheckedItem: Boolean = true
    /**
     * Starts null, so a button checked before the first change, for example from XML, is never
     * bolded by this code.
     */
    open var previousCheckedItem : RadioButton? = null
    open var regularTypeface : Typeface? = null
    open var boldTypeface : Typeface? = null
    open var changeListener: ((Int) -> Unit?)? = null

    init{
        try{
            if(context != null) {
                regularTypeface = ResourcesCompat.getFont(context, R.font.ps_fonts_default)
                boldTypeface = ResourcesCompat.getFont(context, R.font.ps_fonts_default_bold)
            }

            setOnCheckedChangeListener { _, checkedId ->
                try {
                    // The listener runs before the font swap, so an exception from it skips the
                    // restyle and is reported below.
                    changeListener?.invoke(checkedId)
                    if(shouldBoldCheckedItem) {
                        // A cleared check arrives as -1, which finds no button, so the last bolded
                        // button keeps its bold font.
                        val selectedButton = findViewById<RadioButton?>(checkedId)
                        if(selectedButton != null) {
                            selectedButton.typeface = boldTypeface
                            previousCheckedItem?.typeface = regularTypeface
                            previousCheckedItem = selectedButton
                        }
                    }
                } catch (t: Throwable) {
                    val ce = ContentException(ContentException.Reason.EXCEPTION, "PSCustomRadioGroup")
                    ce.internalException = t
                    NewsstandManager.reportException(ce)
                }
            }
        }
        catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, "PSCustomRadioGroup")
            ce.internalException = t
            NewsstandManager.reportException(ce)
        }
    }
}
