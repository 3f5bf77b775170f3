/*
 * The copy side of text selection, which SelectableRecyclerView implements over the rows it has
 * gathered.
 */
package com.evrerel.view.selection;

/** A view whose text the reader can select, copy and share. */
public interface SelectableView {
    /** The selected text, or "" when nothing is selected. */
    String getSelectedText();

    /** Puts the selected text on the clipboard. */
    void copySelectedText();

    void clearSelection();
}
