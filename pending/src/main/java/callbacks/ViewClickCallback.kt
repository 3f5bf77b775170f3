package callbacks

import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentAccessExpired

/**
 * Taps on reader popover buttons, chosen by kind: 0 is the OK of the access-expired popover, which
 * asks the reader to close that popover.
 */
class ViewClickCallback(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val fragment = target as FragmentAccessExpired
                try {
                    val action = Action(Action.ActionName.CLOSE_VIEW, fragment.javaClass.simpleName)
                    action.addParam(Action.ActionParam.CUSTOM_VIEW, "accessExpired")
                    ReaderManagerInstance.getInstance().actionManager.notify(action)
                } catch (t: Throwable) {
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, fragment.javaClass.simpleName, t))
                }
            }
            else -> throw IllegalStateException("Unknown click kind $kind")
        }
    }
}
