/*
 * A slot is known here only by its int type.
 */
package com.evrerel.flagship.features.articles;

/** What an ad slot of an article asks for; its type picks the kind of ad view. */
public interface AdViewInfo {
    int getType();
}
