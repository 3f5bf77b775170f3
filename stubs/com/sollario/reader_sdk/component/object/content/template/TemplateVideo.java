// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplateVideo of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.object.content.IContent;

import java.io.Serializable;

/** A video of an article: player ids, caption and poster image URLs. */
public class TemplateVideo implements IContent, Serializable {
    public String videoId;
    public String videoAccountId;
    public String videoAccountPolicy;
    public String videoCaption;
    public String videoImageUrl;
    public String videoImageUrlSmall;
    public TemplateCrops crops;
    /** True for the article's lead image or video. */
    public boolean isLeadAsset;

    @Override
    public String getId() { return videoId; }
    @Override
    public String getUrl() { return videoImageUrl; }
}
