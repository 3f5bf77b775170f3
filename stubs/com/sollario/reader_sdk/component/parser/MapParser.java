// Stand-in for com.sollario.reader_sdk.component.parser.MapParser of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.parser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** Parses a JSON object of named entries with one item parser into a HashMap by name. */
public class MapParser<T> extends BasicParser<JSONObject> {
    private final BasicParser<JSONObject> itemParser;

    public MapParser(BasicParser<JSONObject> itemParser) {
        this.itemParser = itemParser;
    }

    /** The entries that parsed, by their names. */
    @SuppressWarnings("unchecked")
    public HashMap<String, T> parse(JSONObject object) {
        HashMap<String, T> map = new HashMap<>();
        if (object == null) return map;
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject entry = object.optJSONObject(key);
            if (entry == null) continue;
            itemParser.clearState();
            Object item = itemParser.parse(entry, 0);
            if (item != null) map.put(key, (T) item);
        }
        mResult = map;
        return map;
    }

    @Override
    public Object parse(JSONObject data, int flags) {
        return parse(data);
    }
}
