// Stand-in for com.sollario.reader_sdk.component.object.content.BaseContent of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/** A titled item of an edition (page, popup, search hit) with its ids, dates and bookmark state. */
public class BaseContent implements IContent, Serializable {
    public String id;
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
    protected boolean bookmarked;

    @Override
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPageId() { return pageId != null ? pageId : id; }
    public String getEditionGuid() { return editionGuid; }
    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }
    public String getPubGuid() { return pubGuid; }
    public String getName() { return name; }
    public String getDisplayName() { return displayName != null ? displayName : name; }
    @Override
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public int getPageNum() { return pageNum; }
    public long getLastModified() { return lastModified; }
    public boolean isBookmarked() { return bookmarked; }
    public void setIsBookmarked(boolean bookmarked) { this.bookmarked = bookmarked; }
}
