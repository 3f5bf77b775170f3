// Resize step of an in-app message view (the velsarix AppMessageView).
package bounds

import com.velsarix.android.appmessages.AppMessageView

/** Takes the new window size and lays the message out again for it. */
class BoundsRunnable(val width: Int, val appMessageView: AppMessageView, val height: Int) : Runnable {
    override fun run() {
        // Both sizes are stored before requestLayout, so the layout pass it schedules measures the
        // message against the new window size.
        appMessageView.screenWidth = width
        appMessageView.screenHeight = height
        appMessageView.view.requestLayout()
    }
}
