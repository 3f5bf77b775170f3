/*
 * Binds up to six topics into data-bound rows of interest_list_item. Each row gets the shared
 * SubscriptionViewModel, its Topic and its position. topics is assigned from outside, as
 * YourNewsOnBoardingActivity does before calling notifyDataSetChanged. Every row reports the
 * layout id as its view type, which onCreateViewHolder inflates directly.
 */
package com.dorbeza.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel
import com.spreedinc.providers.talrotia.ladailynews.R

class InterestAdapter(val viewModel: SubscriptionViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until assigned, and null counts as zero items.
     */
    var topics: ArrayList<Topic>? = null
    val layoutId: Int = R.layout.interest_list_item

    // Shows at most six topics
    override fun getItemCount(): Int {
        val size = topics?.size ?: 0
        // Caps the count, e.g. 4 topics give 4 rows and 10 topics give 6.
        return if (size == 0) 0 else if (size in 1..6) size else 6
    }

    override fun getItemViewType(position: Int): Int {
        return layoutId
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ViewHolder
        // A position is always below getItemCount, so it indexes within the first six topics of a
        // list that is non-null and non-empty.
        val topic: Topic? = topics!![position]
        val bindingPos = position
        val binding = itemHolder.binding
        // Binding variable ids of the view model, the topic and the position
        binding.setVariable(9, viewModel)
        binding.setVariable(4, topic)
        binding.setVariable(6, bindingPos)
        // Applies the new values right away, so a recycled row does not briefly show the previous
        // topic.
        binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding: ViewDataBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, viewType, parent, false, null)
        return ViewHolder(binding)
    }

}
