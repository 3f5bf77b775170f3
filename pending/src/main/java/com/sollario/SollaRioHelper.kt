package com.sollario

import com.ixtania.android_google_analytics.AnalyticsUtils
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.pageprompt.ActionRouter

/**
 * Sends the e-newspaper reader's article views to the app's analytics: it follows the reader's
 * actions (route 9 of ActionRouter) once the reader engine runs.
 */
class SollaRioHelper(val analytics: AnalyticsUtils) {
    val actionObserver = ActionRouter(this, 9)

    init {
        observe()
    }

    /** Follows the reader's actions; done again once the reader engine has started. */
    fun observe() {
        val actions = ReaderManagerInstance.getInstance()?.getActionManager() ?: return
        actions.removeObserver(actionObserver)
        actions.addObserver(actionObserver)
        actions.enableObserver(actionObserver)
    }
}
