/*
 * Binds a divider row of the settings menu, which has a left and a right divider line. For a
 * ToolbarItem, bind sets currentState to INACTIVE when the user is logged in or subscribed and to
 * DEFAULT otherwise. It then colours both dividers with the state's tintColor and collapses the
 * row to height 0 when the state is disabled. The base bind runs first, so its title styling and
 * height handling happen before this override changes the state.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuDividerViewHolder(view: View?, listener: View.OnClickListener?) :
    SettingsMenuButtonViewHolder(view, listener) {

    /**
     * Either divider may be null if the layout lacks its id, so each use is a safe call.
     */
    var leftDivider: View? = null

    var rightDivider: View? = null

    final override fun init(view: View?) {
        super.init(view)
        try {
            leftDivider = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_divider_left)
            rightDivider = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_divider_right)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    final override fun bindDataToViewHolder(data: Any?, position: Int) {
        super.bindDataToViewHolder(data, position)
        try {
            if (data is IConfigItem) {
                if (data is ToolbarItem) {
                    val isLoggedIn =
                        SdkManagerInstance.instance?.readerManager?.securityManager?.isLoggedIn == true
                    val isSubscribed =
                        SdkManagerInstance.instance?.readerManager?.securityManager?.hasSubscription() == true
                    // Item type and registration are not checked here. Example: a user who is
                    // subscribed but not logged in still gets INACTIVE.
                    if (isLoggedIn || isSubscribed) {
                        data.currentState = PSConfigItemState.ITEM_STATE.INACTIVE
                    } else {
                        data.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
                    }
                }

                data.currentConfigItemState?.run {
                    leftDivider?.setBackgroundColor(this.tintColor)
                    rightDivider?.setBackgroundColor(this.tintColor)
                    // This only shrinks the row. An enabled state leaves whatever height the super
                    // call set.
                    if (!this.enabled) {
                        itemView.layoutParams.height = 0
                    }
                }
            }

            itemView.setTag(R.id.tag_metaPosition, position)
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }
}
