package com.evrerel.flagship.features.sections.model;

/** A column of a chain: its items stack vertically within the column's width. */
public class Column extends Container {
}
