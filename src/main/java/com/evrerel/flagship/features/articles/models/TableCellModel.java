/*
 * The parser builds cells with isHeader true for the header row and false for body rows.
 */
package com.evrerel.flagship.features.articles.models;

/** A cell of a table (HTML); span is the number of columns it covers once the table is laid out. */
public class TableCellModel {
    public String content;
    public Boolean isHeader;
    public Integer span;

    public TableCellModel(String content, boolean isHeader) {
        // A null content is stored as "", so a new cell never holds null content.
        this.content = content == null ? "" : content;
        this.isHeader = isHeader;
    }
}
