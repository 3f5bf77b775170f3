package com.evrerel.flagship.features.sections.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Extra targeting values of an ad slot; ad views send them as key-value pairs. */
public class AdProperties implements Serializable {
    @SerializedName("pos")
    private String pos;
    @SerializedName("slot")
    private String slot;

    public String getPos() {
        return pos;
    }

    public String getSlot() {
        return slot;
    }
}
