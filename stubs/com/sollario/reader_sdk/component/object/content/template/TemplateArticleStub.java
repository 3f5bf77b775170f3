// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplateArticleStub of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import java.io.Serializable;

/** A reference from a page to one of its articles. */
public class TemplateArticleStub implements Serializable {
    public String articleGuid;
    public String headline;
}
