/*
 * Onboarding landing screen where the user picks news topics. onCreate takes the activity-scoped
 * SubscriptionViewModel and the topics config from the application's config manager. onCreateView
 * binds the view model, loads topics into it, and keeps topicsCount in step with selectedTopics.
 * Taps on three views are forwarded to a listener that is set only when the host is
 * YourNewsOnBoardingActivity.
 */
package com.dorbeza.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorbeza.activities.YourNewsOnBoardingActivity
import com.dorbeza.binding.TopicUtil
import com.dorbeza.databinding.FragmentNewsSubscriptionBinding
import com.dorbeza.model.Topic
import com.dorbeza.viewmodel.SubscriptionViewModel
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.IMainApp
import com.selrator.config.YourNewsTopicsConfig

/**
 * A simple [Fragment] subclass.
 */
class NewsSubscriptionLandingFragment : Fragment(), View.OnClickListener {

    private var listener: OnFragmentInteractionListener? = null
    private lateinit var binding: FragmentNewsSubscriptionBinding
    lateinit var viewModel: SubscriptionViewModel
    lateinit var yourNewsTopicConfig: YourNewsTopicsConfig

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // For any other host the listener stays null and the taps do nothing; the cast throws if
        // that activity lacks the interface.
        if (context is YourNewsOnBoardingActivity) {
            listener = context as OnFragmentInteractionListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity gives every fragment of that activity the same view model
        // instance.
        activity?.let { activityVal ->
            viewModel = ViewModelProvider(activityVal).get(SubscriptionViewModel::class.java)
        } ?: run {
            // Thrown when the fragment is not attached to an activity.
            throw Exception("Invalid Activity")
        }

        val configManager = (context?.applicationContext as? IMainApp)?.configManager

        // Throws NullPointerException if the application is not an IMainApp or the config is null.
        yourNewsTopicConfig = configManager?.yourNewsTopicsConfig!!
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_news_subscription, container, false)
        val root = binding.root
        binding.setViewModel(viewModel)
        // Each change to the selection recounts the selected topics into topicsCount.
        viewModel.selectedTopics.observe(viewLifecycleOwner,
            Observer { viewModel.topicsCount.setValue(viewModel.countSelectedTopics()) })
        // Runs on every view creation, so the topics are reloaded from config each time the view
        // is rebuilt.
        viewModel.updateTopics(TopicUtil.getTopics(requireContext(), yourNewsTopicConfig))
        viewModel.topicsCount.observe(viewLifecycleOwner,
            Observer {  })
        binding.setLifecycleOwner(this)
        return root
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.lr_view_topics -> {

                // Throws if the adapter's topic list is null.
                listener?.onTopicsSelected(viewModel.adapter.topics!!)
            }
            R.id.tvSkip -> {

                listener?.onSkip()
            }
            R.id.btnContinue -> {

                listener?.onTopicsSaved(viewModel.adapter.topics!!)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped here so the fragment holds no reference to the activity after detaching.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done here because binding is only assigned in onCreateView.
        binding.tvSkip.setOnClickListener(this)
        binding.btnContinue.setOnClickListener(this)
        binding.lrViewTopics.setOnClickListener(this)
    }

    interface OnFragmentInteractionListener {
        fun onTopicsSaved(topics: ArrayList<Topic>)
        fun onTopicsSelected(topics: ArrayList<Topic>)
        fun onSkip()
    }
}
