// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplatePullout of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.object.content.BaseContent;

/** A pull-out supplement of an edition, opened at its section. */
public class TemplatePullout extends BaseContent {
    public String sectionid;
    public String thumbnail;
    public boolean encrypted;

    public String getSectionid() { return sectionid; }
    public String getThumbnail() { return thumbnail; }
    public boolean isEncrypted() { return encrypted; }
}
