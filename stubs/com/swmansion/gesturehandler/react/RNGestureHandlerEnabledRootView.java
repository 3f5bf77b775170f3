// Stand-in for react-native-gesture-handler's root view
// (com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView).
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

/**
 * React root view for apps using gesture handlers. Gesture handling is done by the JS side of the
 * library, which this build does not bundle, so the view passes touches on as a plain root view.
 */
public class RNGestureHandlerEnabledRootView extends ReactRootView {
    /**
     * Unlike the library's view, this stub has no (Context, AttributeSet) constructor, so layout
     * XML cannot inflate it.
     */
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
