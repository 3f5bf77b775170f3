/*
 * Groups the two view holders of an expandable topic list. TopicViewHolder binds a parent topic
 * row with a name, checkbox, expand/collapse icon and selected-topic label, and SubTopicViewHolder
 * binds a child row with a name and checkbox. Each holder looks up its views once in init, so an
 * adapter only fills them in when binding.
 */
package com.dorbeza.topicList

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.spreedinc.providers.talrotia.ladailynews.R
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class TopicItemHolderView {

    // Click handling (expand/collapse) comes from GroupViewHolder.
    class TopicViewHolder(view: View) : GroupViewHolder(view) {

        val topicNameView: TextView
        val topicCheckBox: CheckBox
        val expandCollapseIcon: ImageView
        val selectedTopicView : TextView
        init {
            // Registers this holder as the listener for the whole row, so a tap anywhere on it
            // reaches the holder's onClick.
            view.setOnClickListener(this@TopicViewHolder)
            topicNameView = view.findViewById(R.id.topicName)
            topicCheckBox = view.findViewById(R.id.topic_checkbox)
            expandCollapseIcon = view.findViewById(R.id.expand_collapse) as ImageView
            selectedTopicView = view.findViewById(R.id.selectedTopicName)
        }
        companion object {
            /**
             * Shared constant of 0, held in the companion rather than per instance.
             */
            val viewType = 0
        }

    }
    class SubTopicViewHolder(view: View) : ChildViewHolder(view) {
        val nameView: TextView
        val checkBox : CheckBox
        init {
            nameView = view.findViewById(R.id.subTopicName)
            checkBox = view.findViewById(R.id.cb_child)
        }
    }

}
