// Stand-in for the parser manager of the e-newspaper reader engine (vendor library, not served); the engine's class name is not known.
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser;

/** Runs parsers, and keeps the parser used for template editions. */
public class PSParserManager {
    private TemplateEditionParser templateEditionParser = new TemplateEditionParser(null);

    public TemplateEditionParser getTemplateEditionParser() { return templateEditionParser; }
    public void setTemplateEditionParser(TemplateEditionParser parser) { if (parser != null) templateEditionParser = parser; }

    /** Parses the data from a clean state and returns the result; the listener, if any, gets it too. */
    public <T> Object parse(BasicParser<T> parser, T data, IContentManager.IContentListener<Object> listener) {
        parser.clearState();
        Object result = parser.parse(data, 0);
        if (listener != null) listener.deliverContent(result);
        return result;
    }
}
