package clicks

import android.view.View
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentOldArticle

/**
 * The buttons of the old-content popover: 0 (close) tells the listener the notice was seen, 1
 * (update) hands it the popover's edition to switch to.
 */
class OldArticleClickListener(private val fragment: FragmentOldArticle, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> fragment.listener?.onOldContentNotified()
            1 -> fragment.notifyListener()
            else -> throw IllegalStateException("Unknown button $kind")
        }
    }
}
