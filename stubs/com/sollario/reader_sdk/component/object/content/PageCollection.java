// Stand-in for com.sollario.reader_sdk.component.object.content.PageCollection of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.listener.IBrowsable;

import java.io.Serializable;

/** A set of pages the reader opens (an edition): its ids, names, date and download state. */
public abstract class PageCollection implements IContent, IBrowsable, Serializable {
    public String id;
    public String editionGuid;
    public String publicationId;
    public String publicationName;
    public String name;
    public String displayName;
    public String date;
    public String url;
    public String image;
    public long lastModified;
    public boolean isDownloaded;

    @Override
    public String getId() { return id != null ? id : editionGuid; }
    public void setId(String id) { this.id = id; }
    @Override
    public String getEditionGuid() { return editionGuid != null ? editionGuid : id; }
    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }
    public String getPublicationId() { return publicationId; }
    public void setPublicationId(String publicationId) { this.publicationId = publicationId; }
    public String getPublicationName() { return publicationName; }
    public void setPublicationName(String publicationName) { this.publicationName = publicationName; }
    @Override
    public String getPubGuid() { return publicationId; }
    @Override
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    @Override
    public String getDisplayName() { return displayName != null ? displayName : name; }
    @Override
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    @Override
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    @Override
    public String getImage() { return image; }
    @Override
    public long getLastModified() { return lastModified; }
    public void setLastModified(long lastModified) { this.lastModified = lastModified; }
    public boolean isDownloaded() { return isDownloaded; }
    public void setDownloaded(boolean downloaded) { isDownloaded = downloaded; }
    @Override
    public boolean shouldUseCustomName() { return displayName != null && !displayName.isEmpty(); }
}
