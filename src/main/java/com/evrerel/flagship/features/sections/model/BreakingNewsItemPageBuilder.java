package com.evrerel.flagship.features.sections.model;

/** The breaking-news bar: a popup above the front whose first item is the breaking story. */
public class BreakingNewsItemPageBuilder extends Feature {
}
