/*
 * Implementers supply only the config manager and provideAppController. Every other controller
 * getter is a default that goes through getMainAppController, so they all return whatever
 * provideAppController returns. Overriding getMainAppController therefore redirects all of them at
 * once.
 */
package com.selrator;

import com.selrator.config.IConfigManager;

/**
 * What the app's screens need of the Application: its configs and its controller.
 */
public interface IMainApp {
    IConfigManager getConfigManager();

    MainAppController provideAppController();

    default MainAppController getMainAppController() {
        return provideAppController();
    }

    /** The app's shared services (the same controller), as the alert topics screen asks for them. */
    default MainAppController getAppComponents() {
        return getMainAppController();
    }

    /** The app's controller (the forms of the login screens ask for it under this name). */
    default MainAppController getController() {
        return getMainAppController();
    }

    /** The app's services: the app's controller. */
    default MainAppController getAppServices() {
        return getMainAppController();
    }

    /** The app's services: the app's controller (the article screens ask for it under this name). */
    default MainAppController getServices() {
        return getMainAppController();
    }

    /** The app's controller (the paywall screens ask for it under this name). */
    default MainAppController getAppComponent() {
        return getMainAppController();
    }

    /** The app's controller (the login screen asks for it under this name). */
    default MainAppController getClient() {
        return getMainAppController();
    }

    /** The app's default preferences (the app is an Application). */
    default android.content.SharedPreferences getPreferencesManager() {
        // The cast requires the implementer to be a Context, normally the Application; any other
        // implementer throws ClassCastException here. The result is the package's default
        // preferences file.
        return android.preference.PreferenceManager.getDefaultSharedPreferences((android.content.Context) this);
    }
}
