/*
 * Routes untyped state values to a NotificationsFragment: NotificationsStateUpdater is a function
 * object whose integer type picks which private fragment extension receives the cast value. Type 0
 * either re-enables push or hides the list and shows an "off" dialog, type 1 fills the list, and
 * other types restyle for night or day. Casts are unchecked, so callers must pair each type with
 * the matching value.
 */
package com.evrerel.flagship.features.notification

import android.app.AlertDialog
import android.view.View
import com.spreedinc.providers.talrotia.ladailynews.R
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider

private fun NotificationsFragment.updateManualEnabledSetting(
        enabled: Boolean
) {
    if (enabled) {
        // restoring state
        enablePush()
    } else {
        // turn off everything
        notificationView.visibility = View.GONE
        messageView.visibility = View.VISIBLE
        messageView.text = withoutNotificationsMessage
        newTopicsView.visibility = View.GONE
        settingsButton?.setOnClickListener(settingsClickListener)

        // Any dialog already open is dismissed first, so only the newest one is kept in
        // settingsDialog.
        settingsDialog?.let {
            it.dismiss()
        }

        val builder = AlertDialog.Builder(context)
        val alertDialog = builder.create()

        alertDialog.setTitle(resources.getString(R.string.alert_settings_status_off))

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                resources.getString(R.string.alerts_enable), enableAlertsClickListener
        )
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                resources.getString(R.string.cancelLabel), cancelAlertsClickListener
        )

        settingsDialog = alertDialog

        alertDialog.setOnShowListener(alertButtonColorListener)

        alertDialog.show()
    }
}

private fun NotificationsFragment.updatePersonalOutput(
        items: List<AlertItem>
) {
    // Nothing is set while the fragment has no activity; the activity must implement
    // ImageLoaderProvider or the cast throws.
    activity?.let { act ->
        notificationView.setItems(
                items.filterNotNull(),
                (act as ImageLoaderProvider).getImageLoader()
        )
    }
}

private fun NotificationsFragment.updateColorMode(
        isNightUserMode: Boolean
) {
    val colorResId = if (isNightUserMode) {
        R.color.notifications_background_night
    } else {
        R.color.notifications_background
    }
    view?.setBackgroundColor(requireContext().getColor(colorResId))
    notificationView.setNightMode(isNightUserMode)

    val blackText = if (isNightUserMode) {
        R.color.notifications_text_color_night
    } else {
        R.color.notifications_text_color
    }
    messageView.setTextColor(requireContext().resources.getColor(blackText))

    newTopicsView.apply {
        setTextColor(
                requireContext().resources.getColor(blackText))
        // Uses the "not shown" item color, so night mode gives notification_item_new_night.
        setBackgroundColor(requireContext().getColor(itemColor(isNightUserMode, false)))
    }
}

@Suppress("UNCHECKED_CAST")
class NotificationsStateUpdater(
        val fragment: NotificationsFragment,
        val type: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (type) {
            // A non-Boolean value here throws ClassCastException.
            0 -> (fragment::updateManualEnabledSetting)(value as Boolean)
            // Only the List itself is checked at runtime, not its element type.
            1 -> (fragment::updatePersonalOutput)(value as List<AlertItem>)
            else -> (fragment::updateColorMode)(value as Boolean)
        }
    }
}
