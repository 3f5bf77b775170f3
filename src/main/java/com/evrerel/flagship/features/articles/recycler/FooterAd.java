/*
 * Single-method interface for toggling the pinned footer ad's visibility.
 */
package com.evrerel.flagship.features.articles.recycler;

/** The ad pinned under the article, hidden while an inline ad is on screen. */
public interface FooterAd {
    void setVisible(boolean visible);
}
