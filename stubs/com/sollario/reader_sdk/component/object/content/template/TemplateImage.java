// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplateImage of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.object.content.IContent;

import java.io.Serializable;

/** An image of an article: full and small URLs, caption, copyright and named crops. */
public class TemplateImage implements IContent, Serializable {
    public String id;
    public String image;
    public String imageSmall;
    public String imageCaption;
    public String imageCopyright;
    public TemplateCrops crops;
    /** True for the article's lead image or video. */
    public boolean isLeadAsset;
    /** True when the image is an advert, or the poster of a video. */
    public boolean isAdvert;
    public boolean isVideoThumbnail;

    @Override
    public String getId() { return id; }
    @Override
    public String getUrl() { return image; }
}
