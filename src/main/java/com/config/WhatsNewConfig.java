/*
 * Holds the What's New dialog settings parsed from the config JSON and read through plain getters.
 * The fields have no setters, so a missing key reads as false, 0 or null, and a missing enabled
 * flag leaves the dialog off. The pause is kept in seconds as a long, and the show count as an
 * int.
 */
package com.config;

/**
 * The What's New dialog: its id (a new id shows again), texts, what its button opens, how many
 * times it is shown and the pause between two showings.
 */
public class WhatsNewConfig {
    private boolean enabled;
    private int id;
    private String headline;
    private String message;
    private String buttonText;
    private String buttonAction;
    private int timesToShow;
    private long coolDownSeconds;

    public boolean isEnabled() {
        return enabled;
    }

    public int getId() {
        return id;
    }

    public String getHeadline() {
        return headline;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }

    /** An article or web URL, or "dialog:alerts". */
    public String getButtonAction() {
        return buttonAction;
    }

    public int getTimesToShow() {
        return timesToShow;
    }

    public long getCoolDownSeconds() {
        return coolDownSeconds;
    }
}
