// Stand-in for com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.parser.content.template;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.component.parser.BasicParser;

import java.util.ArrayList;

/**
 * Parses a template edition's JSON: the edition's fields (see PSContentManager) with its pages as
 * template pages. The host's edition rules are kept for subclasses.
 */
public class TemplateEditionParser extends BasicParser<String> {
    public final Object editionRules;
    private final Gson gson = new Gson();

    public TemplateEditionParser(Object editionRules) {
        this.editionRules = editionRules;
    }

    public TemplateEdition parse(String json) {
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        JsonElement pages = object.remove("pages");
        TemplateEdition edition = gson.fromJson(object, TemplateEdition.class);
        edition.pages = new ArrayList<>();
        if (pages != null && pages.isJsonArray()) {
            for (JsonElement page : pages.getAsJsonArray()) edition.pages.add(gson.fromJson(page, TemplatePage.class));
        }
        PSContentManager.fillPages(edition);
        mResult = edition;
        return edition;
    }

    @Override
    public Object parse(String data, int flags) {
        return parse(data);
    }
}
