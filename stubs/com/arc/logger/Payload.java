// Stand-in for the Arc logger library (com.arc.logger.Payload).
package com.arc.logger;

/** What a log entry is about: the reporting tag and the error, if any. */
public final class Payload {

    public final String tag;
    public final Throwable error;

    private Payload(String tag, Throwable error) {
        this.tag = tag;
        this.error = error;
    }

    public static Payload of(String tag, Throwable error) {
        return new Payload(tag, error);
    }
}
