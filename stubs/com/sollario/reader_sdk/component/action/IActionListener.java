// Stand-in for com.sollario.reader_sdk.component.action.IActionListener of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.action;

/** An observer of actions; returns true when it handled the action. */
public interface IActionListener {
    boolean handleAction(Action action);
}
