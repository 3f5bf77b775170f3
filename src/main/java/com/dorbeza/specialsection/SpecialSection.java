/*
 * Holds the items list; the field stays null until something assigns it.
 */
package com.dorbeza.specialsection;

import java.util.ArrayList;

/**
 * The special section's listing as the guide's JSON gives it: its items (the restaurants).
 */
public class SpecialSection {
    public ArrayList<SpecialSectionItem> items;
}
