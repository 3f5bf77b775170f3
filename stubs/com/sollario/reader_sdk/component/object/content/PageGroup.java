// Stand-in for com.sollario.reader_sdk.component.object.content.PageGroup of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.object.content.template.TemplateArticleStub;
import com.sollario.reader_sdk.component.object.content.template.TemplatePage;
import com.sollario.reader_sdk.util.PSUtils;

import java.util.ArrayList;
import java.util.List;

/** One position of the reader: a single page, or a left and right page shown as a spread. */
public class PageGroup implements IContent {
    public BaseReaderPage page;
    public BaseReaderPage right;
    /** False for a page that must stay alone (the front page); true when it may take a right partner. */
    public boolean isDualPage;

    public PageGroup(BaseReaderPage page, boolean isDualPage) {
        this.page = page;
        this.isDualPage = isDualPage;
    }

    public BaseReaderPage getPage() { return page; }
    public BaseReaderPage getLeft() { return page; }
    public BaseReaderPage getRight() { return right; }
    public void setRight(BaseReaderPage right) { this.right = right; }
    public boolean hasLeft() { return page != null; }
    public boolean hasRight() { return right != null; }
    public boolean hasBoth() { return hasLeft() && hasRight(); }

    /** The pages of this group, left first. */
    public List<BaseReaderPage> getPages() {
        List<BaseReaderPage> pages = new ArrayList<>(2);
        if (page != null) pages.add(page);
        if (right != null) pages.add(right);
        return pages;
    }

    /** The article stubs of both pages. */
    public List<TemplateArticleStub> getArticles() {
        List<TemplateArticleStub> articles = new ArrayList<>();
        for (BaseReaderPage p : getPages()) {
            if (p instanceof TemplatePage && ((TemplatePage) p).articles != null) articles.addAll(((TemplatePage) p).articles);
        }
        return articles;
    }

    /** True once every page of the group has its content. */
    public boolean hasContent() {
        for (BaseReaderPage p : getPages()) {
            if (p.getPageContent() == null) return false;
        }
        return page != null;
    }

    /** Attaches downloaded content to the page with the content's id (the left page when none matches). */
    public void addContent(SimpleContent<?> content) {
        if (right != null && content.getId() != null && content.getId().equals(right.getId())) {
            right.setPageContent(content);
        } else if (page != null) {
            page.setPageContent(content);
        }
    }

    @Override
    public String getId() {
        if (page == null) return null;
        return hasBoth() ? PSUtils.insertSeparator(page.getId(), right.getId()) : page.getId();
    }

    @Override
    public String getUrl() { return page != null ? page.getUrl() : null; }
}
