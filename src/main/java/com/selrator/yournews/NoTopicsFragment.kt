package com.selrator.yournews

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.spreedinc.providers.talrotia.ladailynews.R
import com.selrator.BaseMainActivity

/**
 * Hosts a single continue button and reports its click to the hosting activity through
 * OnFragmentInteractionListener.
 */
class NoTopicsFragment : Fragment(), View.OnClickListener {
    var listener: OnFragmentInteractionListener? = null

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_continue) {
            // Passes true so the host moves on to topic selection; nothing happens while no
            // listener is attached.
            listener?.onContinueSelected(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.no_topics_selection_fragment, container, false)
        (view.findViewById(R.id.btn_continue) as LinearLayout).setOnClickListener(this)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the context is a BaseMainActivity, and that cast throws if
        // such an activity does not implement the interface.
        if (context is BaseMainActivity) {
            listener = context as OnFragmentInteractionListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment holds no reference to an activity it has left.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onContinueSelected(startTopicListSelection: Boolean)
    }

    companion object

}
