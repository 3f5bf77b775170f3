/*
 * Drives an expandable list in which each Topic is a group and its SubTopics are the children, on
 * top of ExpandableRecyclerViewAdapter. The bind methods fill names and checkboxes and attach
 * click listeners: TabTouchListener for children, SearchItemListener for groups and ClickRouter on
 * the expand icon. Each listener receives this adapter, the holder and positions, and a trailing
 * int tells apart which view was tapped. Group rows show an arrow only when the topic has
 * subtopics, and while collapsed they show a summary of the selected subtopic names.
 */
package com.dorbeza.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.clicks.ClickRouter
import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.dorbeza.topicList.TopicItemHolderView.SubTopicViewHolder
import com.dorbeza.topicList.TopicItemHolderView.TopicViewHolder
import com.dorbeza.viewmodel.TopicCustomizationViewModel
import com.spreedinc.providers.talrotia.ladailynews.R
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import listeners.SearchItemListener
import listeners.TabTouchListener

class TopicsListAdapter(groups: List<ExpandableGroup<*>>, val viewModel: TopicCustomizationViewModel) : ExpandableRecyclerViewAdapter<TopicViewHolder, SubTopicViewHolder>(groups) {

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): TopicViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.topic_layout, parent, false)
        return TopicViewHolder(view!!)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): SubTopicViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val view = inflater.inflate(R.layout.subtopic_layout, parent, false)
        return SubTopicViewHolder(view!!)
    }

    override fun onBindChildViewHolder(holder: SubTopicViewHolder?, position: Int, group: ExpandableGroup<*>?, childIndex: Int) {

        // The cast assumes that every child item of a group is a SubTopic.
        val topic = group?.items?.get(childIndex) as SubTopic
        val subTopicViewHolder = holder
        if (subTopicViewHolder != null) {
            // The trailing 0 and 1 let TabTouchListener tell a checkbox tap from a name tap.
            subTopicViewHolder.checkBox?.setOnClickListener(TabTouchListener(this, group, position, childIndex, subTopicViewHolder, topic, 0))

            subTopicViewHolder.nameView?.setOnClickListener(TabTouchListener(this, group, position, childIndex, subTopicViewHolder, topic, 1))
            // Text and checked state are set on every bind because holders are recycled across
            // children.
            subTopicViewHolder.nameView.text = topic.name
            subTopicViewHolder.checkBox.isChecked = topic.checked
        }
    }

    override fun onBindGroupViewHolder(holder: TopicViewHolder?, position: Int, group: ExpandableGroup<*>?) {

        val topicViewHolder = holder
        val topicViewEntry = group as Topic
        val pos = position
        if (topicViewHolder != null) {
            // Here 0 marks the name and 1 the checkbox, the reverse of the child listeners.
            topicViewHolder.topicNameView?.setOnClickListener(SearchItemListener(this, group, pos, topicViewHolder, 0))
            topicViewHolder.topicCheckBox?.setOnClickListener(SearchItemListener(this, group, pos, topicViewHolder, 1))
        }

        val imageView = topicViewHolder?.expandCollapseIcon
        topicViewHolder?.topicNameView?.text = topicViewEntry.name
        topicViewHolder?.topicCheckBox?.isChecked = topicViewEntry.selected

        // With no subtopics the value 0 hides the icon. Otherwise the arrow points up when
        // expanded and down when collapsed.
        var imageRes = when (topicViewEntry.subTopics.size) {
            0 -> 0
            else -> {
                if (topicViewEntry.expanded) R.drawable.icon_uparrow else R.drawable.icon_downarrow
            }

        }

        if (imageRes == 0) {
            imageView?.visibility = View.GONE
        } else {
            imageView?.visibility = View.VISIBLE
            imageView?.setImageResource(imageRes)
        }

        val context = topicViewHolder?.itemView?.context
        val selectedTopic = topicViewHolder?.selectedTopicView
        val isExpando = topicViewEntry.expanded
        val selectedSubTopics = topicViewEntry.selectedSubTopicNames
        // The summary is updated only while the group is collapsed. When expanded, the summary
        // view is left as it is.
        if (!isExpando) {
            if (selectedSubTopics.size > 0) {
                selectedTopic?.visibility = View.VISIBLE
                // One name uses following_one_topic and two names use following_two_topic. Three
                // or more use following_more_topic with only the first two names, e.g. [X,Y,Z]
                // passes X and Y.
                if (selectedSubTopics.size == 1) {
                    selectedTopic?.text = context?.getString(R.string.following_one_topic, selectedSubTopics[0])
                } else if (selectedSubTopics.size == 2) {
                    selectedTopic?.text = context?.getString(R.string.following_two_topic, selectedSubTopics[0], selectedSubTopics[1])
                } else if (selectedSubTopics.size > 2) {
                    selectedTopic?.text = context?.getString(R.string.following_more_topic, selectedSubTopics[0], selectedSubTopics[1])
                }
            } else {
                selectedTopic?.visibility = View.GONE
            }

        }

        if (topicViewHolder != null) {
            imageView?.setOnClickListener(ClickRouter(topicViewHolder, 6))
        }
    }

    /**
     * Walks expandableList.groups up to the first group equal to the argument and returns how many
     * came before it. For example, [A,B,C] with C gives 2, and a group not in the list gives the
     * total count.
     */
    fun countGroupsBefore(group: ExpandableGroup<*>): Int {
        val groups: ArrayList<ExpandableGroup<*>> = mutableListOf<ExpandableGroup<*>>() as ArrayList<ExpandableGroup<*>>

        for (g in expandableList.groups) {
            if (g == group) {
                break
            }
            groups.add(g)
        }
        // The child counts of expanded groups are read but not added
        for (i in 0 until groups.size) {
            val gos = groups[i]
            if (expandableList.expandedGroupIndexes[expandableList.groups.indexOf(gos)]) {
                gos.items?.size
            }
        }

        return groups.size
    }

}
