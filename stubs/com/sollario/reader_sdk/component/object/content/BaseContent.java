// Stand-in for com.sollario.reader_sdk.component.object.content.BaseContent of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.listener.IBrowsable;

import java.io.Serializable;

/** A titled item of an edition (page, popup, search hit) with its ids, dates and bookmark state. */
public class BaseContent implements IContent, IBrowsable, Serializable {
    /** Read through getId() (as the engine's own classes keep it), so an edition's falls back to its guid. */
    protected String id;
    public String pageId;
    public String editionGuid;
    public String pubGuid;
    public String name;
    public String displayName;
    public String url;
    public String thumbnailUrl;
    public String date;
    public int pageNum;
    public long lastModified;
    public boolean bookmarked;

    @Override
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPageId() { return pageId != null ? pageId : id; }
    @Override
    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }
    @Override
    public String getPubGuid() { return pubGuid; }
    @Override
    public String getName() { return name; }
    @Override
    public String getDisplayName() { return displayName != null ? displayName : name; }
    @Override
    public String getDate() { return date; }
    @Override
    public String getImage() { return thumbnailUrl; }
    @Override
    public boolean shouldUseCustomName() { return displayName != null && !displayName.isEmpty(); }
    @Override
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public int getPageNum() { return pageNum; }
    @Override
    public long getLastModified() { return lastModified; }
    public boolean isBookmarked() { return bookmarked; }
    public void setIsBookmarked(boolean bookmarked) { this.bookmarked = bookmarked; }
}
