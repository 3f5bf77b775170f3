/*
 * Keeps a topic's selected flag in step with its row's checkbox, then asks the adapter to redraw
 * that row.
 */
package listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.model.Topic
import com.dorbeza.topicList.TopicItemHolderView.TopicViewHolder

/**
 * Tap on a topic row of the topic picker, on the topic's name ([kind] 0, which flips the choice) or
 * on its checkbox (1, which has flipped itself): the topic is chosen as the checkbox shows.
 */
class SearchItemListener(
    private val adapter: RecyclerView.Adapter<*>,
    private val topic: Topic,
    private val position: Int,
    private val holder: TopicViewHolder,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A tap on the name leaves the box alone, so it is set here from the model: a topic whose
        // selected is false becomes checked.
        if (kind == 0) {
            holder.topicCheckBox.isChecked = !topic.selected
        }
        // For both kinds, the checkbox is where the new value comes from.
        topic.selected = holder.topicCheckBox.isChecked
        adapter.notifyItemChanged(position)
    }
}
