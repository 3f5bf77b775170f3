/*
 * Binds one settings menu entry to a list row. It tints the entry's icon with the reader's primary
 * text colour and loads the icon from the entry's current state URL. For toolbar items it also
 * shows a trailing arrow (opens a custom menu) or a tick (a setting that is currently selected).
 * init must run before bindDataToViewHolder, because binding reads the views and image options
 * that init stores; if they are missing, the null-safe calls simply skip them. Both methods report
 * exceptions through ReaderManager instead of throwing, so one bad row does not break the list.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R as AppR

/**
 * SettingsMenuViewHolder to display options to user
 */
open class SettingsMenuViewHolder constructor(view: View?, listener : View.OnClickListener?) : SettingsMenuButtonViewHolder(view, listener) {

    /**
     * Options
     */
    private var imageOptions: ImageOptions? = null
    /**
     * Stays null until init finds it, and stays null if the layout lacks the ID; binding then
     * skips every icon step.
     */
    var menuIconView: AppCompatImageView? = null
    var tickedIconView: AppCompatImageView? = null

    override fun init(view: View?)
    {
        super.init(view)
        try {

            // One ImageOptions instance per holder, reused for every image load this row makes.
            imageOptions = ImageOptions()
            menuIconView = view?.findViewById(AppR.id.menu_icon_iv)
            tickedIconView = view?.findViewById(AppR.id.menu_ticked_iv)
        } catch (throwable: Throwable) {
            // Any lookup failure is reported, not rethrown, so the fields left unset stay null and
            // binding tolerates that.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }
    }

    override fun bindDataToViewHolder(data: Any?, position: Int) {
        super.bindDataToViewHolder(data, position)
        try {
            if (data is IConfigItem) {

                //Get current text color, black if unavailable
                var settingsMenuColor = SdkManagerInstance.sdkManager?.readerManager?.stylingManager?.getColor("reader_text_primary", Color.BLACK) ?: Color.BLACK

                //Tag and tint menu icon
                menuIconView?.setTag(R.id.tag_imageUrl, data.currentConfigItemState?.url)
                // The icon is tinted before any image loads, so the loaded image also gets the
                // colour; with no styling manager the tint is black.
                menuIconView?.setColorFilter(PorterDuffColorFilter(settingsMenuColor, PorterDuff.Mode.SRC_ATOP))

                //Show menu option thumb image if exists
                if (!TextUtils.isEmpty(data.currentConfigItemState?.url) && menuIconView != null) {
                    // Runs only for a non-empty URL on an existing view, so the image manager
                    // never gets a null target or blank address.
                    ReaderManagerInstance.getInstance().imageManager.loadImage(menuIconView, data.currentConfigItemState?.url, imageOptions)
                }
                else {
                    // Resource 0 clears the drawable, so a recycled row does not keep the previous
                    // entry's icon.
                    menuIconView?.setImageResource(0)
                }

                //Show ticked icon, unless is action forwarding
                if(data is ToolbarItem) {

                    //If Settings Menu
                    if(data.action == Action.ActionName.OPEN_CUSTOM_MENU.configName) {

                        //Show arrow
                        tickedIconView?.visibility = View.VISIBLE
                        // OPEN_CUSTOM_MENU rows get an arrow in the same tint as the icon, showing
                        // that the row leads to a submenu.
                        tickedIconView?.setImageResource(R.drawable.ic_next_arrow)
                        tickedIconView?.setColorFilter(PorterDuffColorFilter(settingsMenuColor, PorterDuff.Mode.SRC_ATOP))
                    }
                    else if(data.action == Action.ActionName.UPDATE_SETTING.configName)
                    {
                        //Show tick if is selected
                        if(SdkManagerInstance.sdkManager?.isToolbarItemSelected(data) == true)
                        {
                            tickedIconView?.visibility = View.VISIBLE
                            // Selection is true only when sdkManager exists and reports true; a
                            // null manager falls to the hidden branch.
                            tickedIconView?.setImageResource(AppR.drawable.ic_check_black_24dp)
                            tickedIconView?.setColorFilter(PorterDuffColorFilter(settingsMenuColor, PorterDuff.Mode.SRC_ATOP))

                        }
                        else{
                            // An unselected setting hides the tick entirely (GONE), so it takes no
                            // space in the row.
                            tickedIconView?.visibility = View.GONE
                        }
                    }
                    else{
                        // Other actions hide the indicator; non-ToolbarItem config items leave its
                        // visibility as the recycled row had it.
                        tickedIconView?.visibility = View.GONE
                    }
                }
            }

            //Set position so it can be extracted from view and used to reference array position
            itemView.setTag(R.id.tag_metaPosition, position)
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable))
        }
    }
}
