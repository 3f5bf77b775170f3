package com.evrerel.flagship.features.sections.model;

/** One region of a page (top, main content, right rail, bottom), a list of items. */
public class Region extends Container {
}
