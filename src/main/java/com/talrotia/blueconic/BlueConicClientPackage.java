/*
 * Plugs one native module into React Native: when asked for modules, it returns a single new
 * BlueConicClientModule bound to the context it is given, and when asked for view managers, it
 * returns none.
 */
package com.talrotia.blueconic;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the BlueConic bridge module ("BlueConicClient") with React Native; it has no views.
 */
public class BlueConicClientPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new module for each call; the returned list is immutable.
    return Collections.<NativeModule>singletonList(new BlueConicClientModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Empty and immutable.
    return Collections.emptyList();
  }
}
