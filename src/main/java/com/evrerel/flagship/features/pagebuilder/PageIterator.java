/*
 * Computes the page's cells lazily. The constructor only queues each region's top-level items with
 * their path ids, and each hasNext lays out queued items until at least one cell is ready.
 * layoutItem recurses through containers, placing a label cell, then the children (side by side
 * for a chain through layoutRow, stacked otherwise), then a bottom border cell, and returns the
 * new bottom. Every cell goes through add, which queues it and grows layout. That makes
 * layout.bottom the top of the next top-level item. Cell measuring is left to the factory.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.graphics.Rect;
import android.text.TextUtils;

import com.evrerel.flagship.features.sections.model.Chain;
import com.evrerel.flagship.features.sections.model.Container;
import com.evrerel.flagship.features.sections.model.Item;
import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.PageBuilderPopupsKt;
import com.evrerel.flagship.features.sections.model.Region;
import com.evrerel.flagship.features.sections.model.RegionsContainer;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Lays a page out on a 12-column grid, one top-level item at a time, and hands out the cells in
 * order. Regions follow each other (top, main, right rail, bottom); a chain puts its columns side
 * by side, each as wide as its dimensions give for the screen size (a full row wraps, 0 hides the
 * column), with vertical borders between them; a column stacks its items. A container's label gets
 * a label cell above it, and an item with a bottom border style a border cell below it. Popup items
 * are left out (they are shown above the grid). layout is the bounds of the cells so far.
 */
public class PageIterator implements Iterator<SectionLayoutView.CellInfo> {
    public static final int GRID_COLUMNS = 12;

    /**
     * Grows by union with every cell. As an empty Rect, its first union takes that cell's bounds.
     * A cell with zero width or height leaves it unchanged.
     */
    public final Rect layout = new Rect();
    private final GridCellFactory factory;
    private final ScreenSize screenSize;
    private final int width;
    /**
     * The two queues are filled and polled together, so the n-th id always belongs to the n-th
     * item.
     */
    private final ArrayDeque<Item> pendingItems = new ArrayDeque<>();
    private final ArrayDeque<String> pendingIds = new ArrayDeque<>();
    /**
     * Holds cells laid out but not yet handed out; one top-level item can fill it with many cells.
     */
    private final ArrayDeque<SectionLayoutView.CellInfo> ready = new ArrayDeque<>();

    public PageIterator(PageBuilderAPIResponse page, ScreenSize screenSize, int width, GridCellFactory factory) {
        this.factory = factory;
        // A null screen size reads as MEDIUM when column spans are looked up.
        this.screenSize = screenSize != null ? screenSize : ScreenSize.MEDIUM;
        this.width = width;
        RegionsContainer regions = page != null ? page.getRegionsContainer() : null;
        if (regions != null) {
            addRegion(regions.getTopRegion(), "top-content");
            addRegion(regions.getMainRegion(), "main-content");
            addRegion(regions.getRightRail(), "right-rail");
            addRegion(regions.getBottomRegion(), "bottom-content");
        }
    }

    private void addRegion(Region region, String name) {
        if (region == null || region.getItems() == null) {
            return;
        }
        List<Item> items = region.getItems();
        for (int i = 0; i < items.size(); i++) {
            pendingItems.add(items.get(i));
            // The id is the region name and the item's index in it, such as main-content/3;
            // children append their own index.
            pendingIds.add(name + "/" + i);
        }
    }

    @Override
    public boolean hasNext() {
        // A new top-level item is laid out only while no cell is waiting, so each call does little
        // work. Items that make no cells, such as popups, are passed over in the same loop.
        while (ready.isEmpty() && !pendingItems.isEmpty()) {
            // Each top-level item starts at x 0, at full width, at the current bottom of
            // everything laid out.
            layoutItem(pendingItems.poll(), 0, layout.bottom, width, pendingIds.poll());
        }
        return !ready.isEmpty();
    }

    @Override
    public SectionLayoutView.CellInfo next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return ready.poll();
    }

    private void add(SectionLayoutView.CellInfo cell) {
        ready.add(cell);
        layout.union(cell.rectLeft, cell.rectTop, cell.rectRight, cell.rectBottom);
    }

    /** Lays out the item at the given place and returns the bottom of what it took. */
    private int layoutItem(Item item, int left, int top, int itemWidth, String id) {
        // Null items and popups take no space; the same top comes back.
        if (item == null || PageBuilderPopupsKt.isPopup(item)) {
            return top;
        }
        if (item instanceof Container) {
            if (item.getLabel() != null && !TextUtils.isEmpty(item.getLabel().getText())) {
                // The label cell is measured at the container's width, and its height pushes the
                // children down.
                SectionLayoutView.CellInfo label = factory.createLabelCell(item, left, top, itemWidth, id + "/label");
                add(label);
                top = label.rectBottom;
            }
            List<Item> children = ((Container) item).getItems();
            if (children != null) {
                // A chain's children go side by side; any other container stacks them.
                top = item instanceof Chain ? layoutRow(children, left, top, itemWidth, id) : layoutStack(children, left, top, itemWidth, id);
            }
        } else {
            SectionLayoutView.CellInfo cell = factory.createCell(item, left, top, itemWidth, id);
            add(cell);
            top = cell.rectBottom;
        }
        // This is checked for containers and plain items alike, so a container's border goes below
        // all its children.
        if (item.getBorderBottomStyle() != null) {
            SectionLayoutView.CellInfo border = factory.createBottomBorderCell(item, left, top, itemWidth, id);
            add(border);
            top = border.rectBottom;
        }
        return top;
    }

    private int layoutStack(List<Item> children, int left, int top, int itemWidth, String id) {
        for (int i = 0; i < children.size(); i++) {
            top = layoutItem(children.get(i), left, top, itemWidth, id + "/" + i);
        }
        return top;
    }

    private int layoutRow(List<Item> children, int left, int top, int itemWidth, String id) {
        int used = 0;
        int rowBottom = top;
        List<Integer> boundaries = new ArrayList<>();
        Item rowItem = null;
        for (int i = 0; i < children.size(); i++) {
            Item child = children.get(i);
            // A child's span is its column count out of 12 for the screen size. A null child or a
            // span of 0 is skipped and takes no column.
            int span = ModelHelper.INSTANCE.getDimensionForSize(screenSize, child != null ? child.getDimensions() : null);
            if (child == null || span == 0) {
                continue;
            }
            // A child that doesn't fit in what is left of the row starts a new row below the
            // tallest child so far: spans 8 then 6 put the 6 on a second row. The first child of a
            // row always goes in, even if its span is over 12.
            if (used > 0 && used + span > GRID_COLUMNS) {
                addBorders(rowItem, boundaries, top, rowBottom, id);
                top = rowBottom;
                used = 0;
            }
            // Column edges are computed from totals: at 1000 px with spans 4 and 8, the first
            // child is at 0 and 333 wide, and the second is at 333 and 667 wide. The widths add up
            // to 1000 with no gap from rounding.
            int x = left + itemWidth * used / GRID_COLUMNS;
            int w = itemWidth * (used + span) / GRID_COLUMNS - itemWidth * used / GRID_COLUMNS;
            if (used > 0) {
                // A border line is kept at each column edge inside a row, never before the row's
                // first child.
                boundaries.add(x);
            }
            // The last child placed is passed to the border factory for the whole row's borders.
            rowItem = child;
            // The row's bottom is the lowest bottom of its children, so shorter columns leave
            // space under them.
            rowBottom = Math.max(rowBottom, layoutItem(child, x, top, w, id + "/" + i));
            used += span;
        }
        addBorders(rowItem, boundaries, top, rowBottom, id);
        return rowBottom;
    }

    private void addBorders(Item item, List<Integer> boundaries, int top, int bottom, String id) {
        // A row with no height gets no borders. The list is cleared either way, so the next row
        // starts fresh.
        if (bottom > top) {
            for (int x : boundaries) {
                // Each border is moved left by half its width, so it is centred on the column
                // edge. Its id is the row id plus that x position.
                add(factory.createVerticalBorderCell(item, x - factory.getBorderSize() / 2, top, bottom - top, id + "/" + x));
            }
        }
        boundaries.clear();
    }
}
