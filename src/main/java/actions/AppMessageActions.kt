// Actions of an in-app message view (the velsarix AppMessageView), chosen by id.
package actions

import android.view.View
import com.velsarix.android.appmessages.AppMessageView
import com.velsarix.android.log

/** Click on the message's backdrop (0) or close button (1): either closes the message. */
class ClickListener(val appMessageView: AppMessageView, val id: Int) : View.OnClickListener {
    /**
     * Any id other than 0 is logged as the close button, and both ids run the same closing steps.
     */
    override fun onClick(v: View?) {
        log.debug("[l0] ${appMessageView.message.id} closed by ${if (id == 0) "backdrop" else "close button"}")
        // The popup is taken and the field cleared before the dismiss, so a second click finds
        // null, skips the dismiss and only logs.
        val popup = appMessageView.popupWindow
        appMessageView.popupWindow = null
        // The view is marked as not displaying before its window goes, so its state is settled
        // first.
        appMessageView.displaying = false
        popup?.dismiss()
    }
}

/** A display attempt saved until the message's page is ready (0: try to display). */
class DeferredDisplayAction(val appMessageView: AppMessageView, val id: Int) : Runnable {
    override fun run() {
        // Any other id does nothing.
        if (id == 0) appMessageView.tryDisplay()
    }
}

/** Loads the message page's html into its web view (1). */
class HtmlLoadRunnable(val appMessageView: AppMessageView, val html: String, val id: Int) : Runnable {
    override fun run() {
        // Both the base URL and the history URL are null. Only id 1 loads the page; any other id
        // is ignored.
        if (id == 1) appMessageView.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
