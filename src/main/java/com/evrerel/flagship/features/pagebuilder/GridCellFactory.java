/*
 * The grid layout calls these for each cell it places, passing the cell's top-left corner and its
 * id. Label, content and bottom-border cells get a width and set their own height, while a
 * vertical border gets its height. getBorderSize is used to centre vertical borders on column
 * lines.
 */
package com.evrerel.flagship.features.pagebuilder;

import com.evrerel.flagship.features.sections.model.Item;

/**
 * Makes the cells of a section's grid: each measures its item at the given width and returns the
 * cell's rectangle in layout coordinates.
 */
public interface GridCellFactory {
    SectionLayoutView.CellInfo createCell(Item item, int rectLeft, int rectTop, int rectWidth, String cellId);

    SectionLayoutView.CellInfo createLabelCell(Item label, int rectLeft, int rectTop, int rectWidth, String cellId);

    SectionLayoutView.CellInfo createBottomBorderCell(Item item, int rectLeft, int rectTop, int rectWidth, String cellId);

    SectionLayoutView.CellInfo createVerticalBorderCell(Item item, int rectLeft, int rectTop, int rectHeight, String cellId);

    /** Width of a vertical border between columns, in pixels. */
    int getBorderSize();
}
