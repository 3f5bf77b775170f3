// Stand-in for com.sollario.reader_sdk.component.object.content.BaseReaderPage of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** One page of an edition, with its content once downloaded. */
public class BaseReaderPage extends BaseContent {
    public String pageType;
    /** How the page is shown: "webview" for a web page, else from its content. */
    public String contentType;
    /** "section" for a page, "article" for an article of a page. */
    public String level;
    /** The page's plain text: what the plain page view shows and what search looks in. */
    public String text;
    public java.util.List<MediaObject> media;
    public transient SimpleContent<?> pageContent;

    public SimpleContent<?> getPageContent() { return pageContent; }
    public void setPageContent(SimpleContent<?> pageContent) { this.pageContent = pageContent; }
    public String getPageType() { return pageType; }
    public String getLevel() { return level != null ? level : ""; }
    public boolean isArticle() { return "article".equalsIgnoreCase(level); }
    /** True once the page's content has been downloaded. */
    public boolean isDownloaded() { return pageContent != null; }
}
