/*
 * A mutable bean for one inbox alert. The constructor sets only notifId; every other field has a
 * setter and starts at its Java default. storyUrl is the exception: it starts as an empty string,
 * so getStoryUrl on a new alert returns "" rather than null until setStoryUrl(null) is called.
 */
package com.evrerel.flagship.content.notifications;

/**
 * One received push alert as the alerts inbox keeps it: ids, kicker and headline, when it came,
 * where it leads ({@link #getStoryUrl()}, opened as {@link #getType()} "WEB" or "TYPE_DEEP_LINK"),
 * its image and whether the reader has read it.
 */
public class NotificationData {
    /**
     * The string id given at construction, kept separate from the numeric id below; nothing in
     * this class ties the two together.
     */
    private String notifId;
    /**
     * 0 until setId is called.
     */
    private int id;
    private String kicker;
    private String headline;
    /**
     * Stored as the string it was given; this class neither parses nor checks its format.
     */
    private String timestamp;
    /** Empty while the alert leads nowhere. */
    private String storyUrl = "";
    /**
     * Not checked here, and null until set.
     */
    private String type;
    private String imageUrl;
    /**
     * Starts false; the field is named isRead, so its getter is isRead and its setter is setRead,
     * the usual bean pair for a boolean.
     */
    private boolean isRead;

    public NotificationData(String notifId) {
        this.notifId = notifId;
    }

    public String getNotifId() {
        return notifId;
    }

    public void setNotifId(String notifId) {
        this.notifId = notifId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKicker() {
        return kicker;
    }

    public void setKicker(String kicker) {
        this.kicker = kicker;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public void setStoryUrl(String storyUrl) {
        this.storyUrl = storyUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
