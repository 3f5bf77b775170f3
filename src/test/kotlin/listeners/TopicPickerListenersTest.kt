/*
 * Checks the click listeners of a topic picker list: SearchItemListener for a topic row and
 * TabTouchListener for a subtopic row. Each listener is given the adapter, the model, row
 * positions, the row's holder and a final int. A tap on a name flips the model's choice and ticks
 * the box, while a tap on a checkbox copies the box's state to the model. A recording adapter
 * keeps the rows that the listeners ask to redraw.
 */
package listeners

import android.app.Application
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.dorbeza.topicList.TopicItemHolderView.SubTopicViewHolder
import com.dorbeza.topicList.TopicItemHolderView.TopicViewHolder
import com.spreedinc.providers.talrotia.ladailynews.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TopicPickerListenersTest {

    /** Records which rows were redrawn. */
    private class Rows : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Keeps the start position of each change notice in order; the range length is dropped.
         */
        val changed = ArrayList<Int>()

        init {
            // Single-row changes and changes with a payload also reach this two-argument callback
            // through RecyclerView's defaults, so every change notice is recorded.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    changed.add(positionStart)
                }
            })
        }

        /**
         * Ten rows keep positions 3 and 5 in range; no RecyclerView uses this adapter, so holders
         * are never created or bound.
         */
        override fun getItemCount() = 10
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = throw UnsupportedOperationException()
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
    }

    @Test
    fun tapsOnNamesFlipTheChoiceAndTapsOnCheckboxesTakeTheirState() {
        val context: Application = RuntimeEnvironment.getApplication()
        val inflater = LayoutInflater.from(context)
        val rows = Rows()
        val lakers = SubTopic("11", "Lakers", null, null)
        val sports = Topic("1", "Sports", null, null, listOf(SubTopic("10", "Kings", null, null), lakers))
        // The holders are inflated without a parent because they only need their views to exist.
        val topicRow = TopicViewHolder(inflater.inflate(R.layout.topic_layout, null))
        val subRow = SubTopicViewHolder(inflater.inflate(R.layout.subtopic_layout, null))

        // A tap on the name of an unselected topic selects it and ticks its box.
        SearchItemListener(rows, sports, 3, topicRow, 0).onClick(topicRow.topicNameView)
        assertTrue(sports.selected && topicRow.topicCheckBox.isChecked)
        topicRow.topicCheckBox.isChecked = false // as a tap on the box leaves it
        // A tap on the box copies its unticked state to the topic.
        SearchItemListener(rows, sports, 3, topicRow, 1).onClick(topicRow.topicCheckBox)
        assertFalse(sports.selected)

        // Lakers, the topic's second subtopic, sits at row 5 under its topic at row 3
        TabTouchListener(rows, sports, 5, 1, subRow, lakers, 1).onClick(subRow.nameView)
        assertTrue(lakers.checked && subRow.checkBox.isChecked)
        // Three notices name the topic's row 3 and one names Lakers' row 5, in this exact order,
        // because the whole list is compared.
        assertEquals(listOf(3, 3, 5, 3), rows.changed)
        subRow.checkBox.isChecked = false
        // The box's unticked state is copied to the subtopic.
        TabTouchListener(rows, sports, 5, 1, subRow, lakers, 0).onClick(subRow.checkBox)
        assertFalse(lakers.checked)
    }
}
