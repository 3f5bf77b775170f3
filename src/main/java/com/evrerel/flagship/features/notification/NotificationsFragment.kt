/*
 * Sets the inbox up in onViewCreated. It finds its views, then wires three
 * NotificationsStateUpdater instances: one is fed the night mode flag once, one each
 * alerts-enabled value from the alerts manager, and one each list of alerts from
 * NotificationsUtils, wrapped as AlertItem. The alerts subscription and the dialog are ended in
 * onDestroyView; the list observer ends with the view's lifecycle. enablePush switches the screen
 * to the list.
 */
package com.evrerel.flagship.features.notification

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixtania.pushnotifications.PushNotificationService
import com.selrator.notifications.AlertsManager
import com.spreedinc.providers.talrotia.ladailynews.R
import rx.Subscription

/**
 * The alerts inbox: the received alerts, newest first, each opening its story through the host
 * ([AlertsActivity]); while alerts are off, a message and a dialog offering to turn them on
 * instead. A row invites the reader to the topic settings when the app offers topics the reader
 * has not seen yet. The host also hands out the [AlertManagerProvider]'s manager and the image
 * loader.
 */
class NotificationsFragment : Fragment() {

    /** False when the host shows the inbox among its tabs, with its own alert settings button. */
    var isStandalone = true

    lateinit var notificationView: NotificationsView
    lateinit var messageView: TextView
    lateinit var newTopicsView: TextView
    var settingsButton: View? = null
    var settingsDialog: AlertDialog? = null

    private lateinit var alertsManager: AlertsManager
    private var subscription: Subscription? = null

    val withoutNotificationsMessage: String
        get() = getString(R.string.alerts_off_message)

    /**
     * The id is the fragment's container id when it was added to a container, so the settings open
     * in the inbox's own container. The host must implement AlertsActivity, or the cast throws.
     */
    val settingsClickListener = View.OnClickListener {
        (requireActivity() as AlertsActivity).showAlertSettings(id)
    }

    /**
     * Uses alertsManager, which is set in onViewCreated, so this must not run before the view
     * exists.
     */
    val enableAlertsClickListener = DialogInterface.OnClickListener { _, _ ->
        alertsManager.setAlertsEnabled(true)
    }

    val cancelAlertsClickListener = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
    }

    /** Colours the buttons of the current [settingsDialog] once it shows. */
    val alertButtonColorListener: AlertButtonColorListener
        get() = AlertButtonColorListener(this, settingsDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        notificationView = view.findViewById(R.id.notifications_list)
        messageView = view.findViewById(R.id.message)
        newTopicsView = view.findViewById(R.id.new_topics)
        settingsButton = view.findViewById(R.id.alert_settings_button)
        // If there are no arguments or the flag is missing, the result counts as false.
        val settingsOnTop = isStandalone || arguments?.getBoolean("ARG_SHOW_SETTINGS_ON_TOP") == true
        settingsButton?.visibility = if (settingsOnTop) View.VISIBLE else View.GONE
        // among the host's tabs the list ends above the bottom navigation bar
        notificationView.showFooter = !isStandalone
        notificationView.setClickListener { openNotification(it.url, it.notificationData.type) }
        newTopicsView.setOnClickListener(settingsClickListener)

        // Masks uiMode down to its night bits. For example, 0x21 masked with 0x30 gives 0x20,
        // which equals UI_MODE_NIGHT_YES.
        val nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        NotificationsStateUpdater(this, 2)(nightMode)

        // Requires a host that implements AlertManagerProvider. It must be set before anything
        // here uses alertsManager, including the subscription just below.
        alertsManager = (requireActivity() as AlertManagerProvider).getAlertsManager()
        val enabledUpdater = NotificationsStateUpdater(this, 0)
        subscription = alertsManager.alertsEnabledObservable.subscribe { enabledUpdater(it) }
        val listUpdater = NotificationsStateUpdater(this, 1)
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so this
        // needs no manual cleanup.
        NotificationsUtils.notificationsData.observe(viewLifecycleOwner) { models -> listUpdater(models.map(::AlertItem)) }
    }

    override fun onResume() {
        super.onResume()
        // alerts opened since (and marked read) show as read
        NotificationsUtils.reload(PushNotificationService.instance.alertsStorage)
    }

    override fun onDestroyView() {
        subscription?.unsubscribe()
        // Dismissed here so no dialog stays on screen after the fragment's views are gone.
        settingsDialog?.dismiss()
        settingsDialog = null
        super.onDestroyView()
    }

    /** Shows the alerts (alerts are on): the list, and the new topics row when there are new topics. */
    fun enablePush() {
        settingsDialog?.dismiss()
        settingsDialog = null
        notificationView.visibility = View.VISIBLE
        messageView.visibility = View.GONE
        newTopicsView.visibility = if (alertsManager.hasNewTopics()) View.VISIBLE else View.GONE
        // The settings button gets its listener here, in the enabled state, and not in
        // onViewCreated.
        settingsButton?.setOnClickListener(settingsClickListener)
    }

    private fun openNotification(url: String?, type: String?) {
        (requireActivity() as AlertsActivity).openNotification(url, type)
    }
}
