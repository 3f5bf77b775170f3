/*
 * Adapts the app's notification hook to the push SDK's function type. Its behaviour is chosen by a
 * kind fixed at construction, and it always hands back the builder it was given.
 */
package com.dorbeza

import androidx.core.app.NotificationCompat
import com.selrator.BaseApplication
import com.spreedinc.providers.talrotia.ladailynews.R
import com.velsarix.android.models.PNNotification

/**
 * The app's hooks that the push SDK calls with two arguments; [kind] picks one. Kind 0 dresses an
 * alert's system notification in the app's colour and shows its whole text when expanded.
 */
class Function2Wrapper(private val kind: Int) :
        (NotificationCompat.Builder, PNNotification) -> NotificationCompat.Builder {

    override fun invoke(builder: NotificationCompat.Builder, notification: PNNotification): NotificationCompat.Builder {
        when (kind) {
            0 -> {
                val body = notification.internals.body
                builder.setColor(BaseApplication.getInstance().getColor(R.color.App_Primary))
                // A null or empty body keeps whatever style the builder already had.
                if (!body.isNullOrEmpty()) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(body))
                }
            }
        }
        // Any kind other than 0 returns the builder unchanged.
        return builder
    }
}
