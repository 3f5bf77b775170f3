// Stand-in for Amazon Publisher Services (com.amazon.device.ads.AdError).
package com.amazon.device.ads;

/** Why an ad request failed. */
public class AdError {
    public static final int NO_FILL = 1;
    public static final int NOT_REGISTERED = 2;

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
