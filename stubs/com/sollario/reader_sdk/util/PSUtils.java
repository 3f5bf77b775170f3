// Stand-in for com.sollario.reader_sdk.util.PSUtils of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.sollario.reader_sdk.component.content.ContentOptions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Small helpers of the engine. */
public final class PSUtils {
    /** Joins two ids into one (a spread's id). */
    public static final String SEPARATOR = "|";

    private PSUtils() {}

    public static boolean isDebug() { return Consts.isDebug; }

    public static void displayToast(Context context, String message) {
        displayToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void displayToast(Context context, String message, int duration) {
        if (context != null && !TextUtils.isEmpty(message)) Toast.makeText(context, message, duration).show();
    }

    public static String insertSeparator(String first, String second) {
        return first + SEPARATOR + second;
    }

    /** Non-null, non-empty and not the text "null". */
    public static boolean isValidString(String value) {
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value);
    }

    public static boolean isValidUrl(String url) {
        return isValidString(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** The time in milliseconds as a UTC date "yyyyMMddHHmmss". */
    public static String convertTimeStampToDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Replaces the URL's "lm" (last-modified) query value by the date, or drops it when the date is empty. */
    public static String stripLastModified(String url, String date) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if ("lm".equals(name)) {
                if (!TextUtils.isEmpty(date)) builder.appendQueryParameter("date", date);
            } else {
                for (String value : uri.getQueryParameters(name)) builder.appendQueryParameter(name, value);
            }
        }
        return builder.build().toString();
    }

    /** Adds "name=value" (the param as given) to the URL's query. */
    public static String appendQueryParamToUrl(String url, String param) {
        if (TextUtils.isEmpty(param)) return url;
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    /** Adds each name=value pair to the URL's query. */
    public static String appendQueryParamToUrl(String url, java.util.Map<String, String> params) {
        if (params == null || params.isEmpty()) return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (java.util.Map.Entry<String, String> param : params.entrySet()) builder.appendQueryParameter(param.getKey(), param.getValue());
        return builder.build().toString();
    }

    /** Milliseconds as "H:MM:SS". */
    public static String millisToHMS(int millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
    }

    /** The date's time in milliseconds by the first format that reads it, or -1. */
    public static long tryParseDateWithFormatters(String date, DateFormat... formats) {
        if (date == null) return -1L;
        for (DateFormat format : formats) {
            try {
                Date parsed = format.parse(date);
                if (parsed != null) return parsed.getTime();
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return -1L;
    }

    /** Options for a publication's latest editions: by publication id, downloaded only if asked. */
    public static ContentOptions createDefaultPublicationContentOptions(String publicationId, boolean downloaded) {
        ContentOptions options = new ContentOptions();
        options.uniqueId = publicationId;
        options.downloaded = downloaded;
        options.cacheStrategy = "prefer_network";
        return options;
    }
}
