/*
 * A text view that shows an audio story's listen line, built from the audio's title and its length
 * rounded up to whole minutes. nightMode switches the text between white and black.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.evrerel.flagship.features.sections.model.Audio

/** The "listen" line of a story that has an audio version: its title and length in minutes. */
class AudioView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatTextView(context, attrs, defStyleAttr) {
    var nightMode: Boolean = false
        set(value) {
            field = value
            setTextColor(if (value) Color.WHITE else Color.BLACK)
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(Color.BLACK)
    }

    fun setAudio(audio: Audio) {
        // Adding 59 before the whole-number division by 60 rounds partial minutes up, so 61 gives
        // 2 and 120 gives 2. The max keeps 0 at 1.
        val minutes = Math.max(1, (audio.duration + 59) / 60)
        // A null title falls back to the generic listen string.
        val title = audio.title ?: context.getString(R.string.audio_listen)
        text = context.getString(R.string.audio_line, title, minutes)
    }
}
