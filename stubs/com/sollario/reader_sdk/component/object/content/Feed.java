// Stand-in for com.sollario.reader_sdk.component.object.content.Feed of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** A downloaded feed: its URL and raw body, which callers parse. */
public class Feed implements IContent {
    public String id;
    public String url;
    public String content;

    public Feed(String url, String content) {
        this.id = url;
        this.url = url;
        this.content = content;
    }

    @Override
    public String getId() { return id; }
    @Override
    public String getUrl() { return url; }
    public String getContent() { return content; }
}
