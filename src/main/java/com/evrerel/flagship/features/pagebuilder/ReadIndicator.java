package com.evrerel.flagship.features.pagebuilder;

/** A view that marks read articles; it redraws when articleReadStatus changes. */
public interface ReadIndicator {
}
