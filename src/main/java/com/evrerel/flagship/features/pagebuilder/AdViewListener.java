package com.evrerel.flagship.features.pagebuilder;

/** Receives an ad view's events; ad factories hand one to each ad view they make. */
public interface AdViewListener {
}
