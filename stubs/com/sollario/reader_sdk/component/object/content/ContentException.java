// Stand-in for com.sollario.reader_sdk.component.object.content.ContentException of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import android.content.Context;

import com.sollario.downloads.components.BaseError;

import java.util.HashMap;

/** A failure of the reader engine: why (reason or a download error), where (source) and the cause. */
public class ContentException extends Exception {
    /** Why content could not be had. */
    public enum Reason implements BaseError {
        UNKNOWN, EXCEPTION, CONNECTION_ERROR, NOT_CONNECTED, FILE_NOT_FOUND, MISSING_CACHE,
        INVALID_URL, INVALID_EDITION, INVALID_PAGES, INVALID_ARTICLES;

        @Override
        public String getUserMsg(Context context) {
            return name();
        }
    }

    public final Reason reason;
    public final String source;
    /** The download error behind this one, if known; getError() falls back to the reason. */
    public BaseError error;
    public Throwable internalException;
    public HashMap<String, Object> params;

    public ContentException(Reason reason, String source) {
        super(reason + " in " + source);
        this.reason = reason;
        this.source = source;
    }

    public ContentException(Reason reason, String source, Throwable cause) {
        this(reason, source);
        this.internalException = cause;
        if (cause != null) initCause(cause);
    }

    public Reason getReason() { return reason; }
    public String getSource() { return source; }
    public BaseError getError() { return error != null ? error : reason; }
    public void setError(BaseError error) { this.error = error; }
    public Throwable getInternalException() { return internalException; }
    public void setInternalException(Throwable internalException) { this.internalException = internalException; }
    public HashMap<String, Object> getParams() { return params; }

    /** Adds a detail (e.g. "arg_url", "arg_error") shown on error cards. */
    public void addParam(String key, Object value) {
        if (params == null) params = new HashMap<>();
        params.put(key, value);
    }
}
