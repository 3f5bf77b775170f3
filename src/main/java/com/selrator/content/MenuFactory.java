/*
 * ContentManager.getMenu passes this factory's section tree through unchanged.
 */
package com.selrator.content;

import com.selrator.config.Section;

import java.util.List;

import rx.Observable;

/**
 * Gives the sections menu: the tree of sections the reader can open.
 */
public interface MenuFactory {
    Observable<List<Section>> getMenu();
}
