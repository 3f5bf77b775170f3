// Stand-in for the Arc logger library (com.arc.logger.Logger): writes to the Android log.
package com.arc.logger;

import android.util.Log;

/** Logs a message with a payload at a level: 1 error, 2 warning, 3 info, anything else debug. */
public final class Logger {

    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;

    private Logger() {
    }

    public static void log(int level, String message, Payload payload) {
        String tag = payload.tag == null ? "Logger" : payload.tag;
        int priority = level == ERROR ? Log.ERROR : level == WARNING ? Log.WARN : level == INFO ? Log.INFO : Log.DEBUG;
        Log.println(priority, tag, payload.error == null ? message : message + "\n" + Log.getStackTraceString(payload.error));
    }
}
