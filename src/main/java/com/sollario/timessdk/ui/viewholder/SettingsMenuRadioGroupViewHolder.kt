/*
 * Extends the text settings row with an icon and, for the editionStorage item, a description built
 * from the auto-cleaner's selected interval. bind runs the text-row binding first, then tags the
 * icon with the current state's url and tints it with "reader_text_primary". It loads that url
 * through the image manager, or clears the icon when there is no url. getDescription maps the
 * selected interval to a label by finding its index in the forceClear int array and reading the
 * same index in the string array. If no label matches, it falls back to the number plus a days
 * word.
 */
package com.sollario.timessdk.ui.viewholder

import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuRadioGroupViewHolder(view: View?, listener: View.OnClickListener?) :
    SettingsMenuTextViewHolder(view, listener) {
    var iconView: AppCompatImageView? = null
    /**
     * One ImageOptions per holder, created in init and reused for every image load.
     */
    var imageOptions: ImageOptions? = null

    final override fun init(view: View?) {
        super.init(view)
        imageOptions = ImageOptions()
        iconView = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_icon_iv)
    }

    final override fun bindDataToViewHolder(data: Any?, position: Int) {
        super.bindDataToViewHolder(data, position)

        try {
            if (data is IConfigItem) {
                iconView?.run {
                    // The tag is written even when the url is null, so a recycled icon never keeps
                    // the previous item's url tag.
                    this.setTag(
                        R.id.tag_imageUrl,
                        (data.currentConfigItemState?.url ?: null)
                    )
                    SdkManagerInstance.instance?.readerManager?.stylingManager?.applyImageTint(
                        this,
                        "reader_text_primary"
                    )
                    if (!TextUtils.isEmpty(data.currentConfigItemState?.url)) {
                        ReaderManagerInstance.getInstance().imageManager.loadImage(
                            this,
                            data.currentConfigItemState?.url ?: null,
                            imageOptions
                        )
                    } else {
                        // Resource id 0 removes the drawable, so a recycled row does not keep
                        // showing the previous item's icon.
                        setImageResource(0)
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }

    }


    final override fun getDescription(obj: ToolbarItem): String? {
        try {
            when (obj.itemType) {
                "editionStorage" -> {
                    ReaderManagerInstance.getInstance()?.let { instance ->
                        val cleaner = instance.autoCleaner

                        val currentlySelected = cleaner.getSelectedInterval()

                        val intValues = instance.applicationContext.resources.getIntArray(
                            com.spreedinc.providers.talrotia.ladailynews.R.array.forceClear_intValues)
                        val titleValues = instance.applicationContext.resources.getStringArray(
                            com.spreedinc.providers.talrotia.ladailynews.R.array.forceClear_delayOptions)
                        // Label at the same position as the selected interval value
                        val hoursStringKey = titleValues.getOrNull(intValues.indexOf(currentlySelected))

                        // Example: if intValues were [1, 7] and the selected interval 7, indexOf
                        // gives 1 and titleValues[1] is translated. An interval of 3 gives index
                        // -1, getOrNull returns null, and the text below is built instead.
                        if (hoursStringKey != null) {
                            return PSLanguageTranslations.getTranslation(hoursStringKey)
                        }
                        // Fallback: the selected number followed by the localized days word, or
                        // "Days" if that lookup yields null.
                        return "${currentlySelected} ${instance.applicationContext?.getString(com.spreedinc.providers.talrotia.ladailynews.R.string.ps_settings_days) ?: "Days"}"
                    }
                }
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }

        // Reached for any other item type, when there is no reader instance, and after a reported
        // exception.
        return obj.description
    }
}
