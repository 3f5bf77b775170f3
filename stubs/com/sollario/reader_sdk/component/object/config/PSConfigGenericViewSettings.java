// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sollario.utilities.ColourUtils;

import java.io.IOException;

/**
 * Settings of a screen: background colour (config colour string), text and button colours
 * (ARGB ints, 0 meaning not configured; in config.json a colour string or a number) and grid
 * columns.
 */
public class PSConfigGenericViewSettings {
    public String backgroundColor;
    @JsonAdapter(ColourAdapter.class)
    public int textColor;
    @JsonAdapter(ColourAdapter.class)
    public int buttonColor;
    @JsonAdapter(ColourAdapter.class)
    public int buttonTextColor;
    public int columns;

    /** Reads a colour given as "#rrggbb"/"rgb(r, g, b)" string or as an ARGB number. */
    public static class ColourAdapter extends TypeAdapter<Integer> {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            out.value(value == null ? 0 : value);
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            if (token == JsonToken.NUMBER) return (int) in.nextLong();
            return ColourUtils.parseColour(in.nextString());
        }
    }
}
