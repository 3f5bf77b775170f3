package listeners

import android.view.View
import com.sollario.readerui.widget.AbstractLeadEditionView

/**
 * A tap handed on with its payload; the action says to whom: 6 the lead edition view's image
 * listener (the payload is the lead publication).
 */
class AdapterItemClickListener(private val action: Int, private val target: Any, private val payload: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            6 -> {
                @Suppress("UNCHECKED_CAST")
                (target as AbstractLeadEditionView<Any?>).imageClickListener?.invoke(payload)
            }
            else -> throw IllegalStateException("Unknown tap action $action")
        }
    }
}
