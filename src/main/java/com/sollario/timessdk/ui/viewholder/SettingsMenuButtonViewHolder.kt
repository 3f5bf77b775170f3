/*
 * Binds one settings-menu entry to its row view: init finds the title TextView, and
 * bindDataToViewHolder first chooses a ToolbarItem's currentState from the security manager's
 * login and subscription flags, then styles the row from the item's currentConfigItemState. When a
 * state object exists, it supplies the background and text colours, the translated label and
 * whether the row is collapsed. Without one, only the styling manager's "reader_primary" and
 * "reader_text_primary" defaults are applied. Both methods catch every Throwable and report it as
 * a ContentException through ReaderManager.reportError instead of throwing. Subclasses call these
 * methods through super first and then bind their own views.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.reader_sdk.util.PSLanguageTranslations
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuButtonViewHolder(view: View?, listener: View.OnClickListener?) :
    BaseRecyclerViewVH(view, listener) {

    /**
     * Found in init. It stays null if the layout has no menu_title_tv or init failed, so every
     * later use goes through a safe call.
     */
    var titleView: TextView? = null
    var selected = false

    override fun init(view: View?) {
        super.init(view)
        try {
            val itemsBorders =
                view?.context?.resources?.getBoolean(com.spreedinc.providers.talrotia.ladailynews.R.bool.flag_subscriptionAllowsLogout)

            titleView = view?.findViewById(com.spreedinc.providers.talrotia.ladailynews.R.id.menu_title_tv)
        } catch (e: Throwable) {
            // A failure here, such as a missing resource, is reported rather than thrown, so the
            // holder is still created but titleView may be null.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun bindDataToViewHolder(
        data: Any?,
        position: Int
    ) {
        super.bindDataToViewHolder(data, position)
        try {
            if (data is IConfigItem) {
                if (data is ToolbarItem) {

                    // Each flag is false when the SDK instance, reader manager or security manager
                    // is null, because comparing with == true turns a null result into false.
                    val isLoggedIn =
                        SdkManagerInstance.instance?.readerManager?.securityManager?.isLoggedIn == true
                    val isSubscribed =
                        SdkManagerInstance.instance?.readerManager?.securityManager?.hasSubscription() == true
                    val isRegistered =
                        SdkManagerInstance.instance?.readerManager?.securityManager?.isRegistered == true

                    // Only these three itemType strings, matched case-sensitively, get a new
                    // state; any other ToolbarItem keeps the currentState it already had.
                    when (data.itemType) {
                        "restorePurchases" -> {
                            // Example: logged in but not subscribed gives ACTIVE, and neither
                            // logged in nor subscribed gives DEFAULT.
                            if (isLoggedIn || isSubscribed) {
                                data.currentState = PSConfigItemState.ITEM_STATE.ACTIVE
                            } else {
                                data.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
                            }
                        }
                        "login" -> {
                            // Subscription takes priority: a subscribed user gets INACTIVE even
                            // when logged in. Otherwise the state is ACTIVE when logged in and
                            // DEFAULT when not.
                            if (isSubscribed) {
                                data.currentState = PSConfigItemState.ITEM_STATE.INACTIVE
                            } else {
                                if (isLoggedIn) {
                                    data.currentState = PSConfigItemState.ITEM_STATE.ACTIVE
                                } else {
                                    data.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
                                }
                            }
                        }
                        "Subscribe" -> {
                            // Three outcomes: subscribed gives ACTIVE, logged in without a
                            // subscription gives INACTIVE, and neither gives DEFAULT.
                            if (isLoggedIn || isSubscribed) {
                                if (isSubscribed) {
                                    data.currentState = PSConfigItemState.ITEM_STATE.ACTIVE
                                } else {
                                    data.currentState = PSConfigItemState.ITEM_STATE.INACTIVE
                                }
                            } else {
                                data.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
                            }
                        }
                    }
                }


                if (data.currentConfigItemState != null) {
                    // The state@ label lets the nested titleView.run block reach the state's label
                    // and colours, because inside that block this refers to the TextView.
                    data.currentConfigItemState?.run state@{
                        SdkManagerInstance.instance?.readerManager?.stylingManager?.applyBackgroundColor(
                            itemView,
                            "reader_primary",
                            this.backgroundColor
                        )
                        titleView?.run {
                            text = PSLanguageTranslations.getTranslation(this@state.label)
                            SdkManagerInstance.instance?.readerManager?.stylingManager?.applyBackgroundColor(
                                this,
                                "reader_primary",
                                this@state.backgroundColor
                            )
                            SdkManagerInstance.instance?.readerManager?.stylingManager?.let {
                                setTextColor(
                                    it.getColor(
                                        "reader_text_primary",
                                        this@state.textColor
                                    )
                                )
                            }
                        }

                        // Height is written in both branches because a recycled holder may still
                        // be collapsed from a disabled item, and WRAP_CONTENT restores it. A
                        // disabled item is hidden by setting height 0, not by changing visibility.
                        if (enabled) {
                            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            itemView.layoutParams.height = 0
                        }
                    }
                } else {
                    // This branch leaves the row height untouched.
                    SdkManagerInstance.instance?.readerManager?.stylingManager?.applyBackgroundColor(
                        itemView,
                        "reader_primary"
                    )
                    titleView?.run {
                        SdkManagerInstance.instance?.readerManager?.stylingManager?.applyTextColor(
                            this,
                            "reader_text_primary"
                        )
                    }
                }
            }

            // Runs for every data type, including data that is not an IConfigItem, so each bound
            // row carries its adapter position under tag_metaPosition.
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

    /**
     * Empty here; subclasses may override it.
     */
    open fun reset() {
    }
}
