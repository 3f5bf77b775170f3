// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplatePage of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.content.IContent;

import java.util.List;

/** A page of a template edition: section, template, level ("section" or "article") and its articles. */
public class TemplatePage extends ReaderPage {
    public static final String SECTION_PAGE = "templateSection";

    public String section;
    public String sectionName;
    public String sectionColour;
    public String templateName;
    public String originalTemplateName;
    public String contentType;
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
    public String platformId;
    public String contentDir;
    public String appendToUrl;
    public String sectionsJson;
    public String puzzles;
    public int pagesInImage = 1;
    public boolean isEncrypted;
    public boolean isSectionPage;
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
