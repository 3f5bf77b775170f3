/*
 * Supplies the sections menu from the app's config. It reads the config only when the Observable
 * is subscribed, and reads it again on each subscription.
 */
package com.dorbeza.content;

import android.content.Context;

import com.selrator.IMainApp;
import com.selrator.config.IConfigManager;
import com.selrator.config.Section;
import com.selrator.config.SiteServiceConfig;

import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * Gives this app's sections menu: the sections of the sections menu config.
 */
public class LatMenuFactory implements com.selrator.content.MenuFactory {

    public final Context context;
    /** The app whose configs the menu comes from. */
    public IMainApp app;

    public LatMenuFactory(Context context) {
        this.context = context;
    }

    @Override
    public Observable<List<Section>> getMenu() {
        return Observable.fromCallable(() -> {
            IConfigManager configManager = app != null ? app.getConfigManager() : null;
            SiteServiceConfig menu = configManager != null ? configManager.getSectionsMenuConfig() : null;
            // Any missing link, whether no app, no config manager or no menu config, yields an
            // empty list rather than an error.
            return menu != null ? menu.getSections() : Collections.<Section>emptyList();
        });
    }
}
