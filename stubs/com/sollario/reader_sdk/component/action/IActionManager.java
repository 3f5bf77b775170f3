// Stand-in for com.sollario.reader_sdk.component.action.IActionManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.action;

import android.content.Context;

/** Passes actions to the registered observers that are enabled. */
public interface IActionManager {
    void addObserver(IActionListener observer);

    void removeObserver(IActionListener observer);

    void enableObserver(IActionListener observer);

    void disableObserver(IActionListener observer);

    /** Sends the action to the enabled observers in registration order; true when one handled it. */
    boolean notify(Action action);

    /** Adds what the reader knows about the current edition (guid, publication, name, date). */
    void addDefaultParams(Action action);

    /** The engine's own handling of an action no screen handled: opens URIs and e-mail, closes views. */
    boolean handleNotSupported(Context context, Action action);
}
