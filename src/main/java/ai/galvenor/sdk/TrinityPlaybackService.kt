/*
 * Hosts a Media3 media session around a player owned by the service, so that controllers can
 * connect and drive playback. onCreate builds the session with a callback that forwards skip-next
 * and skip-previous requests to the player's seek methods. It also installs a listener and sets a
 * notification provider with a custom small icon. onGetSession gives every controller the same
 * session, which is null before onCreate and after onDestroy. On teardown the player and session
 * are released and the listener is cleared, and if the system refuses a foreground start, a
 * fallback notification is posted instead.
 */
package ai.galvenor.sdk

import ai.galvenor.sdk.internal.Logger
import ai.galvenor.sdk.internal.session.TrinityMediaSessionCallback
import ai.galvenor.sdk.internal.session.TrinityMediaSessionCallbackDelegate

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.OptIn
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

import com.spreedinc.providers.talrotia.ladailynews.R

@OptIn(UnstableApi::class)
class TrinityPlaybackService : MediaSessionService() {
    private var mediaSession: MediaSession? = null
    /**
     * Created with the service instance and shared by the session and the callback delegate; it is
     * released in onDestroy together with the session.
     */
    val player = ProxyTrinitySimpleBasePlayer()

    companion object: MediaSession.Callback{
        private const val TAG = "TrinityPlaybackService"
        private const val defaultIndex = 28112024
    }
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        Logger.log(TAG, "onGetSession: $controllerInfo")
        return mediaSession
    }

    /**
     * Field initialisation runs before onCreate, so this delegate already exists when onCreate
     * wraps it in the session callback.
     */
    val callbackDelegate = object: TrinityMediaSessionCallbackDelegate{
        override fun skipToNext() {
            player.seekToNextMediaItem()
        }

        override fun skipToPrevious() {
            player.seekToPreviousMediaItem()
        }
    }

    @OptIn(UnstableApi::class)
    override fun onCreate() {
        super.onCreate()
        val builder = MediaSession.Builder(this, player)
        builder.setCallback(TrinityMediaSessionCallback(callbackDelegate))
        // The session has to be built before controllers call onGetSession; until then they
        // receive null.
        mediaSession = builder.build()
        // Registers the listener below, which only reacts when a foreground start is refused.
        setListener(MediaSessionServiceListener())
        Logger.log(TAG, "onCreate: $mediaSession")

        // The result is not used; the notification provider is set either way.
        if (Build.VERSION.SDK_INT >= 33) {
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
        }
        val notificationProvider = DefaultMediaNotificationProvider.Builder(applicationContext).build()
        notificationProvider.setSmallIcon(R.drawable.media3_icon_feed)
        setMediaNotificationProvider(notificationProvider)
    }

    override fun onDestroy() {
        // The player and session are released only if a session was built, with the player
        // released first; clearing the field makes later onGetSession calls return null.
        mediaSession?.run {
            player.release()
            release()
            mediaSession = null
        }
        clearListener()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // Removing the app's task stops the service, which leads to onDestroy and the release of
        // the session.
        stopSelf()
        Logger.log(TAG, "onTaskRemoved: $rootIntent")

    }

    @OptIn(UnstableApi::class)
    inner class MediaSessionServiceListener : MediaSessionService.Listener {

        /**
         * Posts a notification when the service could not be started in the foreground.
         */
        override fun onForegroundServiceStartNotAllowedException() {
            val context = this@TrinityPlaybackService
            // On API 33 and above, posting needs the notification permission; without it the
            // method returns and nothing is shown.
            if (Build.VERSION.SDK_INT >= 33 &&
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            val notificationManager = NotificationManagerCompat.from(context)
            val idx = defaultIndex
            val channelId = "trinity_player_session_notification_channel_id"
            // The channel is created only on the first call, and later calls reuse it.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        channelId,
                        context.getString(R.string.notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
            }
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.media3_notification_small_icon)
                .setContentTitle(context.getString(R.string.notification_content_title))
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.notification_content_text))
                )
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
            // The id is fixed, so a repeated failure replaces the earlier notification instead of
            // adding another one.
            notificationManager.notify(idx, builder.build())
        }
    }
}
