// Stand-in for com.sollario.reader_sdk.component.object.content.ReaderEdition of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.List;

/** An edition of a publication: its pages, sections and page groups, as read from the edition's JSON file. */
public class ReaderEdition extends PageCollection implements Comparable<ReaderEdition> {
    /** How an edition is laid out: replica pages or template (article) pages. */
    public enum EditionType { REPLICA_PDF, TEMPLATE }

    public String lastModifiedString;
    public int pageCount;
    /** The id the host caches the edition under, when it set one. */
    public String cacheHash;
    public EditionType editionType = EditionType.REPLICA_PDF;
    public List<BaseReaderPage> pages = new ArrayList<>();
    public List<ReaderSection> sections = new ArrayList<>();
    public transient PageGroups pageGroups;
    public transient PageGroups articles;
    public transient byte[] thumbnailData;

    public List<BaseReaderPage> getPages() { return pages; }
    public List<ReaderSection> getSections() { return sections; }
    public EditionType getEditionType() { return editionType; }
    public byte[] getThumbnailData() { return thumbnailData; }

    /** Reads and writes edition dates (ISO "yyyy-MM-dd"). */
    public java.text.SimpleDateFormat getDateFormatter() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
    }
    public void setThumbnailData(byte[] thumbnailData) { this.thumbnailData = thumbnailData; }

    public int getPageCount() { return pageCount > 0 ? pageCount : pages.size(); }

    /** The pages one per position, built on first use. */
    public PageGroups getPageGroups() {
        if (pageGroups == null) pageGroups = new PageGroups(pages, false);
        return pageGroups;
    }

    /** The article pages (level "article"), one per position, built on first use. */
    public PageGroups getArticles() {
        if (articles == null) {
            List<BaseReaderPage> list = new ArrayList<>();
            for (BaseReaderPage page : pages) if (page.isArticle()) list.add(page);
            articles = new PageGroups(list, false);
        }
        return articles;
    }

    /** The section the zero-based page index falls in, or null. */
    public ReaderSection getSectionForIndex(int index) {
        ReaderSection found = null;
        for (ReaderSection section : sections) {
            if (section.startPage - 1 <= index) found = section;
        }
        return found;
    }

    /** Oldest first: by date (ISO "yyyy-MM-dd" strings compare in date order), then by guid. */
    @Override
    public int compareTo(ReaderEdition other) {
        int byDate = compare(date, other.date);
        return byDate != 0 ? byDate : compare(getEditionGuid(), other.getEditionGuid());
    }

    private static int compare(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }

    /** Takes over what the other edition knows: set ids, names, dates, pages and the download state. */
    public void mergeWith(PageCollection other) {
        if (other == null) return;
        if (other.id != null) id = other.id;
        if (other.editionGuid != null) editionGuid = other.editionGuid;
        if (other.publicationId != null) publicationId = other.publicationId;
        if (other.publicationName != null) publicationName = other.publicationName;
        if (other.name != null) name = other.name;
        if (other.displayName != null) displayName = other.displayName;
        if (other.date != null) date = other.date;
        if (other.url != null) url = other.url;
        if (other.image != null) image = other.image;
        if (other.lastModified != 0) lastModified = other.lastModified;
        isDownloaded = other.isDownloaded;
        if (other instanceof ReaderEdition) {
            ReaderEdition edition = (ReaderEdition) other;
            if (!edition.pages.isEmpty()) {
                pages = edition.pages;
                pageGroups = null;
                articles = null;
            }
            if (!edition.sections.isEmpty()) sections = edition.sections;
            if (edition.pageCount > 0) pageCount = edition.pageCount;
            if (edition.thumbnailData != null) thumbnailData = edition.thumbnailData;
        }
    }
}
