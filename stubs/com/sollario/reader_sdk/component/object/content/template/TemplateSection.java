// Stand-in for com.sollario.reader_sdk.component.object.content.template.TemplateSection of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.object.content.template;

import java.io.Serializable;

/** A section of a template edition: its name, colour and the id of its cover page. */
public class TemplateSection implements Serializable {
    public String id;
    public String name;
    public String colour;

    public String getId() { return id; }
    public String getName() { return name; }
    /** The section's guid (its id). */
    public String getSectionGuid() { return id; }
}
