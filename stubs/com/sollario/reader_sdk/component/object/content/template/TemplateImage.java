// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplateImage of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.object.content.IContent;

import java.io.Serializable;
import java.util.Map;

/** An image of an article: full and small URLs, caption, copyright and named crops. */
public class TemplateImage implements IContent, Serializable {
    public String id;
    public String image;
    public String imageSmall;
    public String imageCaption;
    public String imageCopyright;
    public Map<String, String> crops;

    @Override
    public String getId() { return id; }
    @Override
    public String getUrl() { return image; }
}
