// Stand-in for com.sollario.reader_sdk.component.object.content.SimpleContent of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content;

/** Downloaded content of a page (its bytes, file or text), keyed by the page id. */
public class SimpleContent<T> implements IContent {
    public String id;
    public String url;
    public T content;

    public SimpleContent() {}

    public SimpleContent(String id, String url, T content) {
        this.id = id;
        this.url = url;
        this.content = content;
    }

    @Override
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    @Override
    public String getUrl() { return url; }
    public T getContent() { return content; }
    @Override
    public Object getPageContent() { return content; }
    public void setContent(T content) { this.content = content; }
}
