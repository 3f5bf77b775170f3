package com.sollario.timessdk.sdk

import com.sollario.reader_sdk.component.action.Action

/**
 * Asks the host app to show its sign-in: an OPEN_CUSTOM_VIEW action for the "login" view goes to
 * the reader's observers.
 */
fun SdkManager.openLogin() {
    val action = Action(Action.ActionName.OPEN_CUSTOM_VIEW, "SdkManager", Action.ActionParam.CUSTOM_VIEW, "login")
    readerManager?.actionManager?.notify(action)
}
