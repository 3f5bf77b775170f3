/*
 * Plugs the content manager into the sync framework. Each syncNow call asks it for the sections to
 * sync and syncs them, returning its result unchanged.
 */
package com.dorbeza.content;

import com.selrator.content.ContentManager;
import com.selrator.sync.Syncer;

/**
 * Runs this app's offline sync: the sections of the sections bar that the reader chose, through
 * the content manager.
 */
public class LatSyncer implements Syncer {

    private final ContentManager contentManager;

    public LatSyncer(ContentManager contentManager) {
        this.contentManager = contentManager;
    }

    @Override
    public boolean syncNow() {
        return contentManager.syncSections(contentManager.getSectionsToSync());
    }
}
