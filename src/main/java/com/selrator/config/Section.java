/*
 * Is the Gson model of one section node. JSON names map to the fields through SerializedName,
 * subType is read under its own name, and children nest as a recursive list.
 */
package com.selrator.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of the site service hierarchy (sections bar, sections menu, sync config): its id,
 * names, path or URL, what a tap opens ({@link #getLinkType()}), and its child sections.
 */
public class Section {
    @SerializedName("id")
    private String sectionId;

    @SerializedName("name")
    private String sectionName;

    /** Shorter name for navigation (bar, settings); null when the plain name is used. */
    @SerializedName("navName")
    private String sectionNavName;

    /** The page builder path of the section, or the URL of a web section. */
    @SerializedName("path")
    private String sectionPath;

    /** Special kind of section, e.g. "enewspaper". */
    private String subType;

    @SerializedName("type")
    private Type linkType;

    @SerializedName("children")
    private List<Section> sections;

    /** What the section opens. */
    public enum Type {
        /** A native section front built by the page builder. */
        @SerializedName("page-builder")
        PAGE_BUILDER,
        /** A web page. */
        @SerializedName("web")
        WEB
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSectionNavName() {
        return sectionNavName;
    }

    public String getSectionPath() {
        return sectionPath;
    }

    public String getSubType() {
        return subType;
    }

    public Type getLinkType() {
        return linkType;
    }

    public List<Section> getSections() {
        return sections;
    }
}
