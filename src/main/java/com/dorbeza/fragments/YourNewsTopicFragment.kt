/*
 * Screen for customising news topics. onCreate turns the application's topics config into a list
 * and obtains an activity-scoped TopicCustomizationViewModel through a factory built from that
 * list. onCreateView inflates the binding, attaches the view model and lifecycle owner, and sets
 * the background colour. The binding is nulled in onDestroyView.
 */
package com.dorbeza.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorbeza.binding.TopicUtil
import com.dorbeza.databinding.FragmentYourNewsTopicBinding
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.TopicCustomizationViewModel
import com.dorbeza.viewmodel.TopicCustomiztionViewModelFactory
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.utils.Utils

class YourNewsTopicFragment : Fragment() {
    /**
     * Nullable because the view can be destroyed while the fragment is still alive.
     */
    private var binding : FragmentYourNewsTopicBinding? = null
    private var  list = mutableListOf<Topic>()
    lateinit var viewModel: TopicCustomizationViewModel
    private lateinit var viewModelFactory: TopicCustomiztionViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val configManager = (context?.applicationContext as? IMainApp)?.configManager
        val topicConfig = configManager?.yourNewsTopicsConfig

        // Throws if the application is not an IMainApp or has no topics config.
        topicConfig!!.let {

            val topics = TopicUtil.getTopics(requireContext(), it)
            // The factory is consulted only when the activity's store lacks this view model;
            // otherwise the existing instance keeps its earlier topics.
            viewModelFactory = TopicCustomiztionViewModelFactory(topics)

            activity?.let { activityVal ->
                viewModel = ViewModelProvider(activityVal.viewModelStore, viewModelFactory)
                    .get(TopicCustomizationViewModel::class.java)
            } ?: run {
                // Thrown when the fragment has no activity.
                throw Exception("Invalid Activity")
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater,R.layout.fragment_your_news_topic,
            container,
            false
        )
        return binding!!.root.also {
            binding!!.setViewModel(viewModel)
            binding!!.setLifecycleOwner(viewLifecycleOwner)

            viewModel.navigationTarget.observe(viewLifecycleOwner, Observer { })
            // The group-click handler always returns false.
            viewModel.adapter.setOnGroupClickListener { false }

            Utils().applyBackgroundColor(it,requireContext().getColor(R.color.SectionsMenu_Background))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so its views are not held after they are destroyed.
        binding = null
    }

}
