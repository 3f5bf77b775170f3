/*
 * Turns a Volley error into one of a fixed set of download error kinds, each paired with a string
 * resource that supplies the message shown to the user. Status codes are checked first, then the
 * error's type, and UNKNOWN is the fallback.
 */
package com.sollario.downloads.components;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.spreedinc.providers.talrotia.ladailynews.R;

public class DownloadErrorHolder {

    public static DownloadError fromVolleyError(VolleyError volleyError) {
        // The error must be non-null, because its response is read without a check.
        NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            // Status codes win over type, so a ServerError carrying 503 gives SERVICE_UNAVAILABLE
            // rather than UNKNOWN.
            if (response.statusCode == 404)
                return DownloadError.CONTENT_UNAVAILABLE;
            else if (response.statusCode == 503)
                return DownloadError.SERVICE_UNAVAILABLE;
        }

        // In Volley, NoConnectionError extends NetworkError, so it is left out here and can reach
        // NO_CONNECTION below.
        if (volleyError instanceof NetworkError) {
            if (!(volleyError instanceof NoConnectionError)) {
                return DownloadError.NETWORK_ERROR;
            }
        }

        if (volleyError instanceof ParseError) {
            return DownloadError.UNKNOWN;
        } else if (volleyError instanceof ServerError) {
            return DownloadError.UNKNOWN;
        } else if (volleyError instanceof NoConnectionError) {
            return DownloadError.NO_CONNECTION;
        } else if (volleyError instanceof TimeoutError) {
            return DownloadError.CONNECTION_TIMEOUT;
        }

        return DownloadError.UNKNOWN;
    }

    public enum DownloadError implements BaseError {

        /**
         * NO_CACHE is never returned by fromVolleyError.
         */
        NO_CONNECTION(R.string.No_Internet_Connection),
        NO_CACHE(R.string.No_Cache),
        CONTENT_UNAVAILABLE(R.string.Content_Unavailable),
        SERVICE_UNAVAILABLE(R.string.Service_Unavailable),
        NETWORK_ERROR(R.string.Network_Error),
        CONNECTION_TIMEOUT(R.string.Connection_TimedOut),
        UNKNOWN(R.string.Unexpected_Error);

        public final int messageResId;

        private DownloadError(int messageResId) {
            this.messageResId = messageResId;
        }

        @Override
        public final String getUserMsg(Context context) {
            // A null context gives an empty message instead of a resource lookup.
            if (context != null) {
                return context.getString(messageResId);
            } else {
                return "";
            }
        }

        /**
         * A mutable field on an enum constant, so every use of that constant shares it; nothing in
         * this class sets it.
         */
        public VolleyError volleyError;

    }

}
