/*
 * Connects SelectableRecyclerView selection events to a platform ActionMode with copy and share
 * items. onSelectionStarted records the selecting view and starts the mode with
 * actionModeCallback. The menu items act on that view and finish the mode. onDestroyActionMode
 * then clears the selection and drops actionMode, whether the mode ended through a menu item,
 * through finishActionMode or through the system.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.view.selection.SelectableRecyclerView;
import com.evrerel.view.selection.SelectableView;
import com.evrerel.view.selection.SelectionCallback;

/**
 * Bridges text selection in the article to a copy/share action mode; selectableView and actionMode
 * are set only while a selection is active.
 */
class ArticleSelectionCallback implements SelectionCallback {
    /**
     * Receives the shared selection together with the owner's article.
     */
    public final ArticleShareCallback shareCallback;
    public SelectableView selectableView;
    public ActionMode actionMode;
    /**
     * The body row whose context starts the action mode and whose content view supplies the
     * article to share.
     */
    public final ArticleBodyViewHolder owner;

    @Override
    public final void onSelectionStarted(SelectableRecyclerView selectableRecyclerView) {
        selectableView = selectableRecyclerView;
        Context context = owner.itemView.getContext();
        // An action mode can only be started from an Activity context; otherwise no menu is shown
        // and actionMode stays null.
        if (context instanceof Activity) {
            actionMode = ((Activity) context).startActionMode(actionModeCallback);
        }
    }

    @Override
    public final void finishActionMode() {
        // Does nothing when no mode was started, for example outside an Activity.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Built in the constructor because it reads the fields of this callback; it is final, so one
     * instance serves every selection.
     */
    public final ActionMode.Callback actionModeCallback;

    public ArticleSelectionCallback(ArticleBodyViewHolder articleBodyViewHolder, final ArticleShareCallback shareCallback) {
        this.shareCallback = shareCallback;
        this.owner = articleBodyViewHolder;
        actionModeCallback = new ActionMode.Callback() {

            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true lets the mode start with the inflated copy and share items.
                mode.getMenuInflater().inflate(R.menu.selection_menu, menu);
                return true;
            }

            @Override
            public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed on prepare.
                return false;
            }

            @Override
            public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Copy acts on the view that started the selection; the mode is finished even when
                // that view is null.
                if (item.getItemId() == R.id.selection_menu_copy) {
                    if (selectableView != null) {
                        selectableView.copySelectedText();
                    }

                    if (null != actionMode) {
                        actionMode.finish();
                    }
                    return true;
                } else if (item.getItemId() == R.id.selection_menu_share) {
                    if (selectableView != null) {
                        // The article is read at tap time, so it is the one the content view shows
                        // at that moment.
                        ArticleModel model = owner.contentView.getArticle();
                        String selection = selectableView.getSelectedText();
                        // Shares the selected text together with the article currently shown in
                        // the owner's content view.
                        shareCallback.shareSelection(model, selection);
                    }

                    if (null != actionMode) {
                        actionMode.finish();
                    }
                    return true;
                }

                // Other items are not handled here.
                return false;
            }

            @Override
            public final void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, so the highlight goes away after copy, after share
                // or after a back press.
                if (selectableView != null) {
                    selectableView.clearSelection();
                }

                // Clearing actionMode makes a later finishActionMode call do nothing.
                actionMode = null;
            }
        };
    }
}
