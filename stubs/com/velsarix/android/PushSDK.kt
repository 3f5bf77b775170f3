// Stand-in for the Velsarix push SDK's entry point (com.velsarix.android.PushSDK). It talks to no
// push service: nothing arrives unless a caller hands a push in with receive() or open(), or an
// in-app message with receiveAppMessage().
package com.velsarix.android

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.velsarix.android.appmessages.AppMessageView
import com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks
import com.velsarix.android.http.HttpClientImpl
import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNNotification
import com.velsarix.android.models.PNNotificationInteraction
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** The started SDK; the app keeps one [instance] and registers its hooks on the companion. */
class PushSDK(val config: PushConfig) {

    init {
        val tracker = SdkActivityTracker()
        SdkActivityTracker.instance = tracker
        (config.context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(tracker)
    }

    /** Posts the push as a system notification, after the app's transformer; a tap opens its landing url. */
    private fun post(notification: PNNotification) {
        val context = config.context
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Alerts", NotificationManager.IMPORTANCE_DEFAULT))
        }
        var builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
            .setContentTitle(notification.internals.title)
            .setContentText(notification.internals.body)
            .setAutoCancel(true)
        notification.customData["landing_url"]?.jsonPrimitive?.contentOrNull?.let {
            val open = Intent(context, NotificationOpenActivity::class.java).putExtra(NotificationOpenActivity.EXTRA_URL, it)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            builder.setContentIntent(PendingIntent.getActivity(context, notification.notificationId(), open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        transformerCallback?.let { builder = it.transformer(builder, notification) }
        if (manager.areNotificationsEnabled()) {
            try {
                manager.notify(notification.notificationId(), builder.build())
            } catch (e: SecurityException) {
                log.error("Notification permission missing: ${e.message}")
            }
        }
    }

    companion object {
        private const val CHANNEL = "push"

        @JvmField
        val lock = Any()

        @JvmStatic
        @Volatile
        var instance: PushSDK? = null

        @JvmStatic
        var lifecycleCallbacks: PNNotificationLifecycleCallbacks? = null

        private var transformerCallback: TransformerCallback? = null
        private var eventHandlerCallback: EventHandlerCallback? = null

        @JvmStatic
        fun setTransformer(transformer: TransformerCallback) {
            transformerCallback = transformer
        }

        @JvmStatic
        fun setEventHandler(handler: EventHandlerCallback) {
            eventHandlerCallback = handler
        }

        /**
         * Hands in a received push, as the push service would: it is posted, reported to the event
         * handler and passed to [lifecycleCallbacks]. Ignored until the SDK is started.
         */
        @JvmStatic
        fun receive(notification: PNNotification) {
            val sdk = instance ?: return
            sdk.post(notification)
            eventHandlerCallback?.handler?.invoke("notification_received", mapOf("id" to notification.notificationId()))
            lifecycleCallbacks?.onNotificationReceived(notification)
        }

        /**
         * Hands in an in-app message, as the push service would: the SDK's presenter loads its
         * template and shows it over the activity in front (or the next one). Its view, or null
         * until the SDK is started.
         */
        @JvmStatic
        fun receiveAppMessage(message: PNAppMessage): AppMessageView? {
            val context = (instance ?: return null).config.context
            return AppMessageView(context, message, PushNotifications(context), UserProfile(), EComm(), HttpClientImpl(), null, true)
                .also { it.tryDisplay() }
        }

        /** Hands in the opening of a push with a landing url; true when the app handled it. */
        @JvmStatic
        fun open(url: String, interaction: PNNotificationInteraction): Boolean {
            if (instance == null) return false
            eventHandlerCallback?.handler?.invoke("notification_opened", mapOf("url" to url, "action" to interaction.actionId))
            return lifecycleCallbacks?.onNotificationOpened(url, interaction) ?: false
        }
    }
}
