/*
 * Supplies the React Native host that screens obtain through ReactApplication; a single host, made
 * with the application, decides developer support, the native packages and the JS entry module.
 */
package com.drararix;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.talrotia.blueconic.BlueConicClientPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Application of the React Native build that MainActivity runs in: its host loads the JS bundle
 * "index" with the core modules and the BlueConic bridge.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is on only in debug builds.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Only the packages listed here expose native modules to JS; a bridge left out of this
            // list cannot be reached from JS.
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new BlueConicClientPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            // Entry module of the JS bundle, named without its extension.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
