// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplatePullout of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import java.io.Serializable;

/** A pull-out supplement of an edition, opened at its section. */
public class TemplatePullout implements Serializable {
    public String editionGuid;
    public String name;
    public String sectionid;
    public String thumbnail;
    public boolean encrypted;

    public String getSectionid() { return sectionid; }
    public String getThumbnail() { return thumbnail; }
    public boolean isEncrypted() { return encrypted; }
}
