// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplateArticle of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

/** A full article of a template page, readable as a page of its own (level "article"). */
public class TemplateArticle extends TemplatePage {
    public String articleGuid;
    public String uniqueId;
    public String articleTemplate;
    public String shareLink;

    public TemplateArticle() {
        level = "article";
    }
}
