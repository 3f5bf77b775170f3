package runnables

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.ui.fragment.library.SollaRioContentFragment
import com.sollario.reader_sdk.ReaderManagerInstance
import com.spreedinc.providers.talrotia.ladailynews.R

/**
 * Posted by a library tab: task 0 styles its background; 1, 2 and 3 show its empty-state title,
 * label and icon when the list has nothing (and hide them otherwise); 4 scrolls the list to the top.
 */
class ContentRunnable(val fragment: SollaRioContentFragment, val task: Int) : Runnable {
    override fun run() {
        val root = fragment.view ?: return
        val list = root.findViewById<RecyclerView>(R.id.sollaRio_contentRecycler)
        when (task) {
            0 -> SollaRioContentFragment.applyBackground(fragment)
            1, 2, 3 -> {
                val id = when (task) {
                    1 -> R.id.sollaRio_noContentAvailable_title
                    2 -> R.id.sollaRio_noContentAvailable_label
                    else -> R.id.sollaRio_noContentAvailable_icon
                }
                val empty = (list?.adapter?.itemCount ?: 0) == 0
                root.findViewById<View>(R.id.sollaRio_noContentAvailable)?.visibility = if (empty) View.VISIBLE else View.GONE
                val view = root.findViewById<View>(id) ?: return
                view.visibility = if (empty) View.VISIBLE else View.GONE
                if (view is android.widget.TextView) ReaderManagerInstance.getInstance()?.stylingManager?.applyTextColor(view, "reader_text_primary")
                else ReaderManagerInstance.getInstance()?.stylingManager?.applyImageTint(view, "reader_icon_primary")
            }
            else -> list?.scrollToPosition(0)
        }
    }
}
