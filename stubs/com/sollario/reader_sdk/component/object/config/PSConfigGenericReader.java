// Stand-in for com.sollario.reader_sdk.component.object.config.PSConfigGenericReader of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/** The reader screen's config: bars, reader settings and whether to offer a download on read. */
@JsonAdapter(PSConfigGenericReader.Reading.class)
public class PSConfigGenericReader extends PSConfigGenericView {
    public boolean showEditionDownloadOnRead;
    /** The reader's settings (this field stands for the screen settings of the base class). */
    public PSConfigGenericReaderSettings settings = new PSConfigGenericReaderSettings();

    @Override
    public PSConfigGenericReaderSettings getSettings() {
        return settings;
    }

    /** Reads {showEditionDownloadOnRead, settings} from config.json into the reader's own settings field. */
    public static class Reading implements JsonDeserializer<PSConfigGenericReader> {
        @Override
        public PSConfigGenericReader deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            PSConfigGenericReader reader = new PSConfigGenericReader();
            if (!json.isJsonObject()) return reader;
            JsonObject object = json.getAsJsonObject();
            if (object.has("showEditionDownloadOnRead")) reader.showEditionDownloadOnRead = object.get("showEditionDownloadOnRead").getAsBoolean();
            if (object.has("settings")) reader.settings = context.deserialize(object.get("settings"), PSConfigGenericReaderSettings.class);
            return reader;
        }
    }
}
