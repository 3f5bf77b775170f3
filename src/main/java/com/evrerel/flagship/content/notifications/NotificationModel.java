/*
 * Holds one inbox row and fixes its time once, in the constructor, from the alert's stamp rather
 * than from the display text it is given. The stamp is read with the push library's timestamp
 * pattern in the US locale. A missing or unreadable stamp gives the epoch, so getTime never
 * returns null and such rows fall among the oldest.
 */
package com.evrerel.flagship.content.notifications;

import com.ixtania.pushnotifications.PushNotificationFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A row of the alerts inbox: the alert's title (its kicker), the url it opens, the kept alert and
 * its image. The time it came is read from the alert's stamp, so that the rows can tell today,
 * yesterday and older apart; an alert without a readable stamp counts as sent at the epoch.
 */
public class NotificationModel {
    private final String title;
    private final String url;
    private final NotificationData notificationData;
    private final String imageUrl;
    private final Date time;

    /**
     * @param timeText the alert's time as the storage formats it for display; the rows work their
     *                 own text out of the stamp instead
     */
    public NotificationModel(String title, String timeText, String url, NotificationData notificationData, String imageUrl) {
        this.title = title;
        this.url = url;
        this.notificationData = notificationData;
        this.imageUrl = imageUrl;
        // notificationData must not be null, since its stamp is read here.
        this.time = parseStamp(notificationData.getTimestamp());
    }

    private static Date parseStamp(String stamp) {
        if (stamp != null) {
            try {
                // A new formatter on each call, because SimpleDateFormat keeps parse state and is
                // not thread-safe. The US locale keeps parsing independent of the device language.
                return new SimpleDateFormat(PushNotificationFactory.TIMESTAMP_PATTERN, Locale.US).parse(stamp);
            } catch (ParseException ignored) {
                // falls through to the epoch
            }
        }
        // Date(0) is the epoch, older than any stamped alert.
        return new Date(0);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public NotificationData getNotificationData() {
        return notificationData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getTime() {
        return time;
    }
}
