package com.evrerel.flagship.features.sections.model;

/** A row of columns, laid out side by side on the 12-column grid. */
public class Chain extends Container {
}
