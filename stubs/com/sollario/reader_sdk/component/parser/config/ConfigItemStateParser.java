// Stand-in for com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.utilities.ColourUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses one item state: {label, url, backgroundColor, textColor (colour strings), enabled,
 * custom, marginLeft, marginRight, action: {name (an ActionName), params: {ACTION_PARAM: value}}}.
 */
public class ConfigItemStateParser extends BasicParser<JSONObject> {
    @Override
    public Object parse(JSONObject data, int flags) {
        super.parse(data, flags);
        if (mRootJson == null) return null;
        PSConfigItemState state = new PSConfigItemState();
        state.label = mRootJson.optString("label", null);
        state.url = mRootJson.optString("url", null);
        state.backgroundColor = ColourUtils.parseColour(mRootJson.optString("backgroundColor", null));
        state.textColor = ColourUtils.parseColour(mRootJson.optString("textColor", null));
        state.enabled = mRootJson.optBoolean("enabled", true);
        state.isCustom = mRootJson.optBoolean("custom", false);
        state.mMarginLeft = mRootJson.optInt("marginLeft");
        state.mMarginRight = mRootJson.optInt("marginRight");
        JSONObject action = mRootJson.optJSONObject("action");
        if (action != null) {
            state.action = new PSConfigAction();
            state.action.name = action.optString("name", null);
            state.action.args = new HashMap<>();
            JSONObject params = action.optJSONObject("params");
            if (params != null) {
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    state.action.args.put(key, params.opt(key));
                }
            }
        }
        mResult = state;
        return state;
    }
}
