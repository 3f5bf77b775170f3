// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplatePage of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.IContent;

import java.util.List;

/** A page of a template edition: section, template, level ("section" or "article") and its articles. */
public class TemplatePage extends ReaderPage {
    /** Whether a page opens a section: not at all, as the first page of a section, or as the edition's very first page. */
    public enum SECTION_PAGE { NONE, FIRST, FIRST_EVER }

    /** A puzzle linked from a puzzles page. */
    public static class Puzzle implements java.io.Serializable {
        public String id;
        public String displayName;
        public String url;
        public String puzzleType;
    }

    public String section;
    public String sectionName;
    public String sectionColour;
    public String templateName;
    public String originalTemplateName;
    public String label;
    public String headline;
    public String shortHeadline;
    public String subHeadline;
    public String byline;
    public String author;
    public String authorCredit;
    public String authoremail;
    public String description;
    public String shortDescription;
    public String publishDatetime;
    public String image;
    public String highResImageUrl;
    public String iosPid;
    public int platformId;
    public String contentDir;
    public String appendToUrl;
    public String sectionsJson;
    public List<Puzzle> puzzles;
    public List<TemplateAdvert> adverts;
    public int pagesInImage = 1;
    public boolean isEncrypted;
    public SECTION_PAGE isSectionPage = SECTION_PAGE.NONE;
    public boolean isPullout;
    public boolean isDropcapsDisabled;
    public List<TemplateArticleStub> articles;
    public List<TemplateArticle> fullArticles;
    public List<TemplateImage> images;
    public List<TemplateVideo> videos;
    public transient IContent leadAsset;

    public String getSection() { return section; }
    public String getOriginalTemplateName() { return originalTemplateName != null ? originalTemplateName : templateName; }
    public String getIosPid() { return iosPid; }
    public List<TemplateArticle> getFullArticles() { return fullArticles; }
    public List<TemplateImage> getImages() { return images; }
    public List<TemplateVideo> getVideos() { return videos; }
}
