// Stand-in for com.sollario.reader_sdk.component.menu.PSMenuDrawer of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.menu;

import android.app.Activity;
import android.content.ContextWrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.config.IConfigMenu;

/**
 * The reader's side menu: a drawer whose menu view (getMenuView) is built from the menu config.
 * Menu items carry their action as the tag_itemAction tag; a tap sends it.
 */
public class PSMenuDrawer extends DrawerLayout {
    public IConfigMenu mConfig;
    public PSMenuView mMenuView;
    /** The side the drawer opens from. */
    public int defaultGravity = Gravity.START;

    public PSMenuDrawer(Context context) {
        this(context, null);
    }

    public PSMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {}

    /** The menu view inside the drawer (ps_menu_view in the layout). */
    public PSMenuView getMenuView(Context context) {
        return findViewById(R.id.ps_menu_view);
    }

    public IConfigMenu getConfig() { return mConfig; }

    /** The activity the drawer is in, or null. */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Takes the menu config and builds the menu view. */
    public void setup(IConfigMenu config) {
        mConfig = config;
        setupMenuView(getContext());
    }

    /** Finds the menu view; subclasses fill it from the config. */
    public void setupMenuView(Context context) {
        mMenuView = getMenuView(context);
        setupListViews();
    }

    /** Fills the menu view's lists from the config; the base drawer has none. */
    protected void setupListViews() {}

    public void openDrawer() {
        openDrawer(defaultGravity);
    }

    public void closeDrawer() {
        closeDrawer(defaultGravity);
    }

    public boolean isDrawerOpen() {
        return isDrawerOpen(defaultGravity);
    }

    /** A tap on a menu item: closes the drawer and sends the item's action. */
    public void onMenuItemClicked(View view) {
        Object tag = view != null ? view.getTag(R.id.tag_itemAction) : null;
        closeDrawer();
        if (tag instanceof Action && ReaderManagerInstance.getInstance() != null) {
            Action action = new Action((Action) tag);
            action.setOrigin(getClass().getSimpleName());
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        }
    }

    /** Releases what the drawer holds. */
    public void onDestroy() {
        mConfig = null;
        mMenuView = null;
    }
}
