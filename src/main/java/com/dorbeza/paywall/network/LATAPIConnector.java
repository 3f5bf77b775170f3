/*
 * Static helpers shared by this package's OnSubscribe and mapper classes: a request queue made on
 * first use, URL building from the app config, a send that adapts the request listeners to an Rx
 * SingleSubscriber, and reading of user and error fields. A call goes from send to a JsonRequest
 * on the queue, then through parseNetworkResponse off the main thread, then deliverResponse, the
 * listener and finally the subscriber. The queue is built once from the application context and
 * kept for the process.
 */
package com.dorbeza.paywall.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.main.paywall.network.model.CommonUser;
import com.selrator.IMainApp;
import com.selrator.config.AppConfig;
import com.washingtonpost.android.volley.Request;
import com.washingtonpost.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import rx.SingleSubscriber;

/**
 * The account/subscription API's HTTP side: JSON requests to the paywall API (the app config's
 * apiBaseUrl + apiBaseSubUrl) and to the topic and link-token URLs, on a queue of their own. The
 * OnSubscribe classes of this package are the API calls; the API answers a JSON object, with
 * "error" set when the call failed:
 * <ul>
 * <li>GET account (the account of the current session), GET user (the user's profile),</li>
 * <li>POST subscriptions/verify {token}, POST to the topics URL {userId, market, overwrite, topics},
 * GET the topics URL, POST to the link-token URL {token} (answers {masterId}).</li>
 * </ul>
 */
public class LATAPIConnector {

    /**
     * Shared by every call once created.
     */
    private static com.android.volley.RequestQueue queue;

    /**
     * synchronized, so two first calls cannot each create a queue.
     */
    static synchronized com.android.volley.RequestQueue queue(Context context) {
        if (queue == null) {
            // The application context is used, so the queue never holds on to an activity.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /** The paywall API's base URL from the app config. */
    static String apiUrl(Context context, String path) {
        // The cast fails if the application class does not implement IMainApp.
        AppConfig config = ((IMainApp) context.getApplicationContext()).getConfigManager().getAppConfig();
        String sub = config.getPaywall().getApiBaseSubUrl();
        // Plain concatenation with no slash added. For example, base "B/" with sub "v1/" and path
        // "user" gives "B/v1/user", while a null sub adds nothing. So the config's parts must
        // carry their own slashes.
        return config.getPaywall().getApiBaseUrl() + (sub != null ? sub : "") + path;
    }

    /** Sends a JSON request and hands the answer (or the failure) to the subscriber. */
    static void send(Context context, int method, String url, JSONObject body, final SingleSubscriber<? super JSONObject> subscriber) {
        send(context, method, url, body, response -> {
            // Checked at delivery time: a subscriber that unsubscribed while the request was in
            // flight gets nothing, though the request itself still runs.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onSuccess(response);
            }
        }, error -> {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onError(error);
            }
        });
    }

    static void send(Context context, int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                     Response.ErrorListener errorListener) {
        // Every call builds a new JsonRequest, and nothing here merges two requests for the same
        // URL.
        queue(context).add(new JsonRequest(method, url, body, listener, errorListener));
    }

    /** Fills the user from the API's user object. */
    static CommonUser userFrom(JSONObject json, CommonUser user) {
        // Accepts both {"user": {...}} and user fields at the top level. A "user" that is not an
        // object gives null, which leaves user unchanged.
        JSONObject o = json.has("user") ? json.optJSONObject("user") : json;
        if (o == null) {
            return user;
        }
        // Each optString falls back to the current value, so only the fields the answer carries
        // are overwritten.
        user.setGuid(o.optString("guid", user.getGuid()));
        user.setGuid2(o.optString("userId", user.getGuid2()));
        user.setEmail(o.optString("email", user.getEmail()));
        user.setFirstName(o.optString("firstName", user.getFirstName()));
        user.setLastName(o.optString("lastName", user.getLastName()));
        user.setDisplayName(o.optString("displayName", user.getDisplayName()));
        user.setSubscriptionProvider(o.optString("subscriptionProvider", user.getSubscriptionProvider()));
        return user;
    }

    /** The API's failure, or null when the answer is not one. */
    static Exception errorOf(JSONObject json) {
        // An absent or empty "error" means success. For example, {"error":"bad token"} gives an
        // Exception with the message "bad token".
        String error = json.optString("error", "");
        return error.isEmpty() ? null : new Exception(error);
    }

    /** A request whose body and answer are JSON objects. */
    static class JsonRequest extends Request<JSONObject> {
        private final JSONObject body;
        private final Response.Listener<JSONObject> listener;

        JsonRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                    Response.ErrorListener errorListener) {
            // The error listener goes to the base Request, which calls it for network failures and
            // for the ParseError below.
            super(method, url, errorListener);
            this.body = body;
            this.listener = listener;
            // Never served from cache, so every call reaches the server.
            setShouldCache(false);
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // UTF-8 bytes, matching the content type. A null body sends nothing, as for the GETs.
            return body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : null;
        }

        @Override
        protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // An empty body parses as an empty object, so a success with no content still
                // reaches the listener.
                String text = new String(response.data, StandardCharsets.UTF_8);
                return com.android.volley.Response.success(text.isEmpty() ? new JSONObject() : new JSONObject(text),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException e) {
                // Malformed JSON becomes a ParseError, which goes to the error listener rather
                // than the success one.
                return com.android.volley.Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Hands the parsed object to the success listener given to send.
            listener.onResponse(response);
        }
    }
}
