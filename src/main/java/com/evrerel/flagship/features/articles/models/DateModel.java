/*
 * Filled by the parser's "date" case: date comes from "date" as epoch milliseconds or ISO text,
 * and subtype from "subtype".
 */
package com.evrerel.flagship.features.articles.models;

import java.util.Date;

/** A dateline: when the article was published, or updated when subtype says so. */
public class DateModel extends ContentItem {
    public Date date;
    /** "published" (or missing), "updated" or "originally_published". */
    public String subtype;
}
