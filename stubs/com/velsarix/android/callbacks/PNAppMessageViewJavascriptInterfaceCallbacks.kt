// Stand-in for the Velsarix push SDK (com.velsarix.android.callbacks.PNAppMessageViewJavascriptInterfaceCallbacks).
package com.velsarix.android.callbacks

/** Marks the view that a message script's window.AppMessages bridge acts on. */
interface PNAppMessageViewJavascriptInterfaceCallbacks
