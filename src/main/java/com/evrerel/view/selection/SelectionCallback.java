/*
 * SelectableRecyclerView calls onSelectionStarted on the first pick and finishActionMode when
 * selection is turned off.
 */
package com.evrerel.view.selection;

/** Told when the reader starts selecting text in a list, to offer actions on the selection. */
public interface SelectionCallback {
    void onSelectionStarted(SelectableRecyclerView selectableRecyclerView);

    /** Ends the actions offered for the selection. */
    void finishActionMode();
}
