/*
 * Volley request for a Vimeo player config: parseNetworkResponse decodes the body and hands it to
 * parse(), which builds the VimeoMeta that VimeoHandler later picks a file from. Success and
 * failure go to the listeners given to the constructor. Missing sections in the JSON give empty
 * metadata rather than an error.
 */
package com.selrator.video;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evrerel.flagship.json.VimeoMeta;
import com.washingtonpost.android.volley.Request;
import com.washingtonpost.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Loads a Vimeo video's player configuration ({"video": {"title"}, "request": {"files":
 * {"progressive": [{"url", "quality", "height"}, ..]}}}) into a {@link VimeoMeta}.
 */
public class VimeoRequest extends Request<VimeoMeta> {
    private final Response.Listener<VimeoMeta> listener;

    /**
     * GET only; the error listener goes to the base class, and the success listener is kept for
     * deliverResponse().
     */
    public VimeoRequest(String url, Response.Listener<VimeoMeta> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected com.android.volley.Response<VimeoMeta> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the headers name; the
            // response's cache headers decide how Volley may cache it.
            return com.android.volley.Response.success(parse(new String(response.data, StandardCharsets.UTF_8)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // Malformed JSON becomes a ParseError, which Volley passes to the error listener.
            return com.android.volley.Response.error(new ParseError(e));
        }
    }

    static VimeoMeta parse(String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        VimeoMeta meta = new VimeoMeta();
        JSONObject video = config.optJSONObject("video");
        // optJSONObject gives null for a missing or non-object field, so each level below is
        // skipped instead of throwing.
        meta.title = video == null ? null : video.optString("title", null);
        JSONObject request = config.optJSONObject("request");
        JSONObject files = request == null ? null : request.optJSONObject("files");
        JSONArray progressive = files == null ? null : files.optJSONArray("progressive");
        for (int i = 0; progressive != null && i < progressive.length(); i++) {
            // A progressive entry that is not an object throws here and fails the whole parse.
            JSONObject item = progressive.getJSONObject(i);
            VimeoMeta.File file = new VimeoMeta.File();
            file.url = item.optString("url", null);
            file.quality = item.optString("quality", null);
            // A missing height reads as 0, which VimeoHandler treats as within its height limit.
            file.height = item.optInt("height");
            meta.files.add(file);
        }
        // Without a progressive list the files stay empty, and VimeoHandler then returns null.
        return meta;
    }

    @Override
    protected void deliverResponse(VimeoMeta response) {
        listener.onResponse(response);
    }
}
