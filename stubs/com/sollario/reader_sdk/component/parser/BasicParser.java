// Stand-in for com.sollario.reader_sdk.component.parser.BasicParser of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the engine's JSON parsers: parse() reads the data into mRootJson (an object) or
 * mRootArray (an array); subclasses build mResult from them and return it.
 */
public class BasicParser<T> {
    public JSONObject mRootJson;
    public JSONArray mRootArray;
    public Object mResult;

    /** Forgets what the last parse left. */
    public void clearState() {
        mRootJson = null;
        mRootArray = null;
        mResult = null;
    }

    public Object parse(T data, int flags) {
        mRootJson = null;
        mRootArray = null;
        if (data instanceof JSONObject) {
            mRootJson = (JSONObject) data;
        } else if (data instanceof JSONArray) {
            mRootArray = (JSONArray) data;
        } else if (data != null) {
            String text = data.toString().trim();
            try {
                if (text.startsWith("[")) mRootArray = new JSONArray(text);
                else if (!text.isEmpty()) mRootJson = new JSONObject(text);
            } catch (JSONException e) {
                mRootJson = null;
                mRootArray = null;
            }
        }
        return mResult;
    }
}
