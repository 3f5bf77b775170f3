// Stand-in for com.sollario.reader_sdk.component.object.content.PageCollection of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** A set of pages the reader opens (an edition): its ids, names, date and download state. */
public abstract class PageCollection extends BaseContent {
    public String publicationId;
    public String publicationName;
    public String image;
    public boolean isDownloaded;

    /** The collection's pages in groups; a collection without pages (a publication) has none. */
    public PageGroups getPageGroups() { return new PageGroups(); }

    @Override
    public String getId() { return id != null ? id : editionGuid; }
    @Override
    public String getEditionGuid() { return editionGuid != null ? editionGuid : id; }
    public String getPublicationId() { return publicationId != null ? publicationId : pubGuid; }
    public void setPublicationId(String publicationId) { this.publicationId = publicationId; }
    public String getPublicationName() { return publicationName; }
    public void setPublicationName(String publicationName) { this.publicationName = publicationName; }
    @Override
    public String getPubGuid() { return getPublicationId(); }
    public void setName(String name) { this.name = name; }
    public void setDate(String date) { this.date = date; }
    @Override
    public String getImage() { return image != null ? image : thumbnailUrl; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }
    public boolean isDownloaded() { return isDownloaded; }
    public void setDownloaded(boolean downloaded) { isDownloaded = downloaded; }
}
