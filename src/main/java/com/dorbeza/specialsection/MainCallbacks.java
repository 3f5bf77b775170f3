/*
 * The activity must implement this contract, because the list and map listeners check for it with
 * instanceof and do nothing without it.
 */
package com.dorbeza.specialsection;

import java.util.ArrayList;

/**
 * What the special section asks of its activity: the container its fragments go in, and opening
 * the item pager on the named item of a list.
 */
public interface MainCallbacks {
    int getFragmentContainerViewId();

    void openSpecialSectionItems(String feature, ArrayList items);
}
