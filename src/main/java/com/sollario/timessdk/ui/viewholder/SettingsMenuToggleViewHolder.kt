/*
 * Binds a settings-menu row with an icon and a switch that shows and changes a toolbar item's
 * setting. init finds the views, colours the switch and wires its click to sendToggleAction.
 * bindDataToViewHolder loads the icon, keeps the bound ToolbarItem in toolbarItem and sets the
 * switch's enabled and checked state from SdkManagerInstance. sendToggleAction builds an Action
 * from that stored item, so a click does nothing until a bind has set it. For items whose action
 * FLAG arg is "downloadOnWifiOnly", the value is inverted both when shown and when sent.
 */
package com.sollario.timessdk.ui.viewholder

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class SettingsMenuToggleViewHolder(parent: View?, listener: View.OnClickListener?) : SettingsMenuButtonViewHolder(parent, listener) {

    //vars
    var toggle: SwitchCompat? = null
    var imageOptions: ImageOptions? = null
    var icon: AppCompatImageView? = null
    /**
     * The last bound item; null before the first bind, and sendToggleAction then sends nothing.
     */
    var toolbarItem: ToolbarItem? = null

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Data Binding for viewHolder
     */
    final override fun bindDataToViewHolder(obj: Any?, position: Int){
        super.bindDataToViewHolder(obj, position)
        try {
            (obj as? IConfigItem)?.also {
                icon?.also { icon ->
                    icon.setTag(R.id.tag_imageUrl, it.currentConfigItemState?.url)
                    SdkManagerInstance.instance?.readerManager?.stylingManager?.applyImageTint(this.icon, "reader_text_primary")
                    if (!TextUtils.isEmpty(it.currentConfigItemState?.url)) {
                        ReaderManagerInstance.getInstance().imageManager.loadImage(icon, it.currentConfigItemState?.url, imageOptions)
                    } else {
                        icon.setImageResource(0)
                    }
                }
            }

            if(obj is ToolbarItem) {
                toolbarItem = obj
                // With no SDK instance, the switch is disabled and unchecked.
                toggle?.isEnabled = SdkManagerInstance.instance?.isToolbarItemEnabled(obj)?:false

                var toggleOn = SdkManagerInstance.instance?.isToolbarItemSelected(obj)?:false
                // Example: a downloadOnWifiOnly item that isToolbarItemSelected reports as true is
                // shown with the switch off.
                when(obj.state?.action?.args?.get("FLAG")){
                    "downloadOnWifiOnly" -> {
                        //flip
                        toggleOn = !toggleOn
                    }
                }
                toggle?.isChecked = toggleOn
            }
            itemView.setTag(R.id.tag_metaPosition, position)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * Builds thumb and track tint lists. ColorStateList picks the first matching state set, so a
     * disabled switch takes the disabled colour even when checked, and the empty set catches every
     * other state.
     */
    fun applySwitchColours(){
        try {
            val stylingManager = SdkManagerInstance.instance?.readerManager?.stylingManager
            val accentThemeColour = SdkManagerInstance.instance?.configModel?.app?.theme?.accentColour
            var accentColor: Int? = if(accentThemeColour != null){
                stylingManager?.getColor("reader_text_primary", ColourUtils.getColour(accentThemeColour))
            } else {
                null
            }
            accentColor = accentColor ?: -16711936
            // Dark mode is read on every call, so calling this again from refreshViews picks up a
            // mode change.
            val isDarkMode = SdkManagerInstance.instance?.readerManager?.isDarkMode ?: false
            val offThumbColor = if (isDarkMode) -7829368 else -3355444
            val thumbStates = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )
            val thumbColors = intArrayOf(-12303292, accentColor as Int, offThumbColor)
            val thumbTint = ColorStateList(thumbStates, thumbColors)
            val offTrackColor = if (isDarkMode) -12303292 else -7829368
            // The on track is the accent colour at alpha 128 of 255, about half opacity.
            val onTrackColor = Color.argb(
                128, Color.red(accentColor as Int),
                Color.green(accentColor as Int),
                Color.blue(accentColor as Int))
            // The disabled track uses the disabled thumb's RGB at alpha 64.
            val trackColors = intArrayOf(
                Color.argb(
                    64,
                    Color.red(-12303292),
                    Color.green(-12303292),
                    Color.blue(-12303292)),
                onTrackColor,
                offTrackColor)
            val trackStates = arrayOf(
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )
            val trackTint = ColorStateList(trackStates, trackColors)

            toggle?.thumbTintList = thumbTint
            toggle?.trackTintList = trackTint
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    fun sendToggleAction(isChecked: Boolean) {
        try {
            // An item without an action sends nothing.
            if(toolbarItem?.state?.action != null){
                val action = Action(toolbarItem?.state?.action)
                var checked = isChecked

                // Example: turning the switch on (isChecked true) for downloadOnWifiOnly sends
                // VALUE false, which matches the inverted display set in bindDataToViewHolder.
                when(toolbarItem?.state?.action?.args?.get("FLAG")){
                    "downloadOnWifiOnly" -> {
                        //flip
                        checked = !checked
                    }
                }
                action.addParam(Action.ActionParam.VALUE, checked)

                // The CUSTOM_VIEW arg is forwarded as FLAG only for OPEN_CUSTOM_VIEW actions, and
                // only when it is present.
                if(toolbarItem?.state?.action?.name == Action.ActionName.OPEN_CUSTOM_VIEW.getConfigName()) {
                    val customViewFlag = toolbarItem?.state?.action?.args?.get("CUSTOM_VIEW")
                    if (customViewFlag != null) {
                        action.addParam(Action.ActionParam.FLAG, customViewFlag)
                    }
                }

                // The origin is set to the runtime class name, so subclasses report under their
                // own name.
                action.setOrigin(this.javaClass.simpleName)
                SdkManagerInstance.instance?.readerManager?.actionManager?.notify(action)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    final override fun init(view: View?) {
        super.init(view)
        try {
            imageOptions = ImageOptions()
            icon = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_icon_iv)
            toggle = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_switch)

            // Colours are applied only when the layout has a switch.
            if(toggle != null){
                applySwitchColours()
            }

            // SwitchCompat flips its checked state before the click listener runs, so isChecked
            // here is the new value the user chose.
            toggle?.setOnClickListener {
                sendToggleAction(toggle?.isChecked?:false)
            }

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    final override
    fun refreshViews() {
        super.refreshViews()
        try {
            // Re-tints the icon and rebuilds the switch colours against the current styling and
            // dark mode.
            SdkManagerInstance.instance?.readerManager?.stylingManager?.applyImageTint(icon, "reader_text_primary")
            if(toggle != null){
                applySwitchColours()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }
}
