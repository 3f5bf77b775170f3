/*
 * Resolves the notifications config. It tries the app config from the config manager first, then
 * bundled raw JSON parsed once into a static cache, and finally falls back to an empty
 * Notifications. The result is never null.
 */
package com.selrator.notifications;

import android.content.Context;
import android.util.Log;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.BaseApplication;
import com.selrator.config.AppConfig;
import com.selrator.config.DefaultConfigManager;
import com.selrator.config.Notifications;
import com.evrerel.android.commons.config.BaseConfig;
import com.evrerel.android.commons.util.Utils;

public class NotificationService {

    public static AppConfig cachedAppConfig;

    public static Notifications getNotifications(Context context) {
        // The application must be a BaseApplication whose config manager is a
        // DefaultConfigManager, or these casts throw.
        AppConfig appConfig = ((DefaultConfigManager) ((BaseApplication) context.getApplicationContext()).getConfigManager()).getAppConfig();
        if (appConfig != null) {

            Notifications notifications = appConfig.getNotifications();

            if (notifications != null) {
                return notifications;
            }
        }

        // Fall back to the bundled notifications config
        if (cachedAppConfig == null) {
            // A failed parse is only logged and leaves the cache null, so the next call tries the
            // raw resource again.
            try {
                cachedAppConfig = (AppConfig) BaseConfig.configFromJsonString(context, Utils.streamToString(context.getResources().openRawResource(R.raw.notifications_config)), AppConfig.class);
            } catch (Throwable t) {
                Log.w("NotificationService", "Can not read notification config");
            }
        }

        // When neither source yields notifications, a new empty Notifications is built on every
        // such call.
        Notifications notifications = cachedAppConfig != null ? cachedAppConfig.getNotifications() : null;
        if (notifications == null) {
            return new Notifications();
        }

        return notifications;
    }
}
