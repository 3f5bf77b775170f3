/*
 * Article-screen plugin that looks up the save, share and font items in the toolbar menu and
 * dispatches clicks on them by item id.
 */
package com.selrator.articles;

import android.view.Menu;
import android.view.MenuItem;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.plugins.ArticlesActivityPlugin;

/**
 * Plugin handling the save, share and font toolbar menu items of an article.
 */

public class ArticlesToolbarButtonsPlugin extends ArticlesActivityPlugin {
    /**
     * These three items are cached by onCreateMenu. Each is null if the menu has no item with that
     * id.
     */
    public MenuItem saveItem;
    public MenuItem shareItem;
    public MenuItem fontItem;

    public static class ArticleState {
    }

    @Override
    public final boolean onCreateMenu(Menu menu) {
        saveItem = menu.findItem(R.id.action_save);
        shareItem = menu.findItem(R.id.action_share);
        fontItem = menu.findItem(R.id.action_font);

        throw null;
    }

    @Override
    public final boolean isActive() {
        throw null;

    }

    @Override
    public final void onStateChanged(boolean schedule) {
      throw null;
    }

    @Override
    public final void onArticleLoaded(ArticleModel article) {
        throw null;
    }

    @Override
    public final void onMenuItemClick(MenuItem item) {
        // The click is dispatched on the item id. An id other than font, save or share falls
        // through with no action.
        final int id = item.getItemId();
        if (id == R.id.action_font) {

            throw null;
          
        } else if (id == R.id.action_save) {
            throw null;

        } else if (id == R.id.action_share) {

            throw null;
        }
    }


}
