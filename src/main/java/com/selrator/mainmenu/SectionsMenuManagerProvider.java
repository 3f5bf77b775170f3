/*
 * Callers get a SectionsMenuManager from the implementing host instead of building their own.
 */
package com.selrator.mainmenu;

/** Host that hands out the sections menu manager. */
public interface SectionsMenuManagerProvider {
    SectionsMenuManager getSectionsMenuManager();
}
