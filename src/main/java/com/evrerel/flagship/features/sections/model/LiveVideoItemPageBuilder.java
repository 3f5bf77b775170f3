package com.evrerel.flagship.features.sections.model;

/** The live-video bar: a popup above the front whose first item is the live video. */
public class LiveVideoItemPageBuilder extends Feature {
}
