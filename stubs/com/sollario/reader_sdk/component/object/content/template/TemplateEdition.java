// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplateEdition of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import android.util.SparseArray;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.PageGroups;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.ArrayList;
import java.util.List;

/** A template edition: template pages grouped into section pages and articles, with its sections and pull-outs. */
public class TemplateEdition extends ReaderEdition {
    public String applicationGuid;
    public long epochPubDate;
    public String dateMode;
    public boolean encrypted;
    /** The edition's sections and pullouts; null until read (from the edition's JSON or the database). */
    public List<TemplateSection> templateSections;
    public List<TemplatePullout> templatePullouts;
    /** Section names keyed by zero-based page index, as saved for the page browser; null when none were saved. */
    public transient SparseArray<String> pageBrowserSections;
    public transient PageGroups sectionPages;

    public TemplateEdition() {
        editionType = EditionType.TEMPLATE;
    }

    public List<TemplateSection> getTemplateSections() { return templateSections; }
    public List<TemplatePullout> getTemplatePullouts() { return templatePullouts; }
    public boolean isEncrypted() { return encrypted; }

    /** The pages that are not articles, one per position. */
    public PageGroups getSectionPages() {
        if (sectionPages == null) sectionPages = new PageGroups(pagesOfLevel(false), false);
        return sectionPages;
    }

    private List<BaseReaderPage> pagesOfLevel(boolean article) {
        List<BaseReaderPage> list = new ArrayList<>();
        for (BaseReaderPage page : pages) {
            if (page.isArticle() == article) list.add(page);
        }
        return list;
    }
}
