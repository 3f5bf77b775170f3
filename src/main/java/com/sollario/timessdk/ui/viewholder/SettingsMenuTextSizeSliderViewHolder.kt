/*
 * Binds a settings-menu row that holds an icon and a font-size adjuster widget, and colours both
 * from the reader's styling manager. init looks up the icon and adjuster once, shows the adjuster
 * and colours it. bindDataToViewHolder then loads the icon from the bound config item's
 * current-state URL and colours the adjuster again. refreshViews re-applies the container
 * backgrounds and the seek-bar thumb colour, and reset hands the adjuster its onDestroy. Failures
 * in init, binding and refresh go to ReaderManager.reportError instead of being thrown, while
 * applyColours only prints its stack trace.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.TemplateFontAdjusterView
import com.sollario.utilities.ColourUtils

open class SettingsMenuTextSizeSliderViewHolder(parent: View?, listener: View.OnClickListener?) : SettingsMenuButtonViewHolder(parent, listener) {

    //vars
    var imageOptions: ImageOptions? = null
    /**
     * Null until init finds the menu icon view, and stays null if the layout has none, in which
     * case binding skips the icon entirely.
     */
    var icon: AppCompatImageView? = null
    /**
     * Null until init runs; every later colouring and the reset step go through safe calls, so a
     * layout without the adjuster turns them into no-ops.
     */
    var fontAdjuster: TemplateFontAdjusterView? = null

    /**
     * Data Binding for viewHolder
     */
    final override fun bindDataToViewHolder(obj: Any?, position: Int){
        // The base class binds first, so this override only adds the icon and colours on top of
        // it.
        super.bindDataToViewHolder(obj, position)
        try {
            (obj as? IConfigItem)?.also {
                icon?.also { icon ->
                    icon.setTag(R.id.tag_imageUrl, it.currentConfigItemState?.url)
                    SdkManagerInstance.instance?.readerManager?.stylingManager?.applyImageTint(this.icon, "reader_text_primary")
                    // A null or empty URL clears the image with resource 0, so the view keeps no
                    // earlier image.
                    if (!TextUtils.isEmpty(it.currentConfigItemState?.url)) {
                        ReaderManagerInstance.getInstance().imageManager.loadImage(icon, it.currentConfigItemState?.url, imageOptions)
                    } else {
                        icon.setImageResource(0)
                    }
                }
            }
            // Colours are applied on every bind, even when obj is not an IConfigItem.
            applyColours()
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    final override fun reset() {
        // Only the adjuster is released here; the icon and its tag are left as they are.
        fontAdjuster?.onDestroy()
    }

    fun applyColours(){
        // Errors here are printed, not reported, so a failed colouring leaves binding and init
        // running.
        runCatching {
            val seekBar = fontAdjuster?.findViewById<View?>(com.spreedinc.providers.talrotia.ladailynews.R.id.fontadjuster_container)
            seekBar?.background = null

            val bg = itemView?.resources?.getColor(com.spreedinc.providers.talrotia.ladailynews.R.color.defaults_settings_background_color, null) ?: Color.WHITE
            val finalBg = SdkManagerInstance.instance?.readerManager?.stylingManager?.getColor("reader_primary", bg) ?: bg
            seekBar?.setBackgroundColor(finalBg)
            // Runs after the container background is set, so the widget recolours its own parts
            // last.
            fontAdjuster?.updateColouring()

        }.getOrElse {
            it.printStackTrace()
        }
    }

    final override fun init(view: View?) {
        super.init(view)
        try {
            // One ImageOptions per holder, reused by every later loadImage call.
            imageOptions = ImageOptions()
            icon = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_icon_iv)
            fontAdjuster = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.settings_fontAdjustView)
            fontAdjuster?.showView()

            // Colours are set once here, so the row is already styled before its first bind.
            applyColours()
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    final override
    fun refreshViews() {
        super.refreshViews()
        try {
            // The seek bar is searched inside this container, so a missing container also leaves
            // seekBar null and the thumb untouched.
            val seekContainer = fontAdjuster?.findViewById<View?>(com.spreedinc.providers.talrotia.ladailynews.R.id.fontadjuster_container)
            val progressContainer = fontAdjuster?.findViewById<View?>(com.sollario.timessdk.R.id.fontadjuster_progressContainer)
            val seekBar = seekContainer?.findViewById<AppCompatSeekBar>(com.spreedinc.providers.talrotia.ladailynews.R.id.fontadjuster_seekBar)
            val stylingManager = SdkManagerInstance.instance?.readerManager?.stylingManager

            // Without a styling manager, nothing in this block is restyled.
            if (stylingManager != null) {
                stylingManager.applyBackgroundColor(seekContainer, "reader_primary")
                stylingManager.applyBackgroundColor(progressContainer, "reader_primary")
                val buttonTextColour = SdkManagerInstance.instance?.configModel?.app?.theme?.accentColour
                // When the theme has an accent colour, it is parsed and used as the default for
                // the "reader_text_primary" lookup that tints the thumb; mutate keeps the filter
                // on this thumb drawable.
                if (!TextUtils.isEmpty(buttonTextColour)) {
                    val themedDefault = ColourUtils.getColour(buttonTextColour)
                    val color = stylingManager.getColor("reader_text_primary", themedDefault)

                    (seekBar?.thumb?.mutate())?.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
                } else {
                    (seekBar?.thumb?.mutate())?.setColorFilter(PorterDuffColorFilter(ColourUtils.getColour(buttonTextColour), PorterDuff.Mode.SRC_ATOP))
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }
}
