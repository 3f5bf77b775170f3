/*
 * A one-method callback run after a list's items are replaced.
 */
package com.dorbeza.activities;

/** Told when a list's items were replaced, e.g. to move the focus back to its first item. */
public interface SearchItemListener {
    void onItemsUpdated();
}
