/*
 * Keeps a subtopic's checked flag in step with its checkbox, then redraws the subtopic's row and,
 * when it has a group, the parent topic's row too. That parent row is found by flat-list
 * arithmetic.
 */
package listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.model.SubTopic
import com.dorbeza.topicList.TopicItemHolderView.SubTopicViewHolder
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * Tap on a subtopic row of the topic picker, on its checkbox ([kind] 0, which has flipped itself) or
 * on its name (1, which flips the choice): the subtopic is chosen as the checkbox shows, and its
 * topic's row (which lists the chosen subtopics) is redrawn.
 */
class TabTouchListener(
    private val adapter: RecyclerView.Adapter<*>,
    private val group: ExpandableGroup<*>?,
    private val position: Int,
    private val childIndex: Int,
    private val holder: SubTopicViewHolder,
    private val subTopic: SubTopic,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (kind == 1) {
            holder.checkBox.isChecked = !subTopic.checked
        }
        // The model takes the box's state, so both kinds end the same way.
        subTopic.checked = holder.checkBox.isChecked
        adapter.notifyItemChanged(position)
        // Example: a subtopic at flat position 7 with child index 2 puts its topic at 7 - 2 - 1 =
        // 4. With no group, only the subtopic's own row is redrawn.
        if (group != null) {
            // the topic's row comes right before its first subtopic
            adapter.notifyItemChanged(position - childIndex - 1)
        }
    }
}
