/*
 * Both lists start empty; the parser adds the header cells and one list per JSON row, empty rows
 * included.
 */
package com.evrerel.flagship.features.articles.models;

import java.util.ArrayList;
import java.util.List;

/** A table of the article: an optional header row and the body rows. */
public class TableModel extends ContentItem {
    public List<TableCellModel> header = new ArrayList<>();
    public List<List<TableCellModel>> rows = new ArrayList<>();
}
