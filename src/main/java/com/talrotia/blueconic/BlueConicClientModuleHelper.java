/*
 * Holds the React context that the module's static event publisher uses to emit events to
 * JavaScript.
 */
package com.talrotia.blueconic;

import com.facebook.react.bridge.ReactApplicationContext;

class BlueConicClientModuleHelper {

  private ReactApplicationContext reactContext;

  BlueConicClientModuleHelper(ReactApplicationContext context) {
    this.reactContext = context;
  }

  ReactApplicationContext getReactContext() {
    return this.reactContext;
  }
}
