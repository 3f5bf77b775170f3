/*
 * Data-binding class for the subscription screen that puts the view model's adapter into the
 * topics RecyclerView. setViewModel and change notifications for a TopicsCount field set bits in
 * mDirtyFlags. executeBindings takes and clears those bits under the lock on this. When 0x2 or 0x4
 * is set, it installs a two-column grid and the adapter.
 */
package com.dorbeza.databinding

import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbeza.adapter.InterestAdapter
import com.dorbeza.model.TopicsCount
import com.dorbeza.viewmodel.SubscriptionViewModel
import com.spreedinc.providers.talrotia.ladailynews.R

class FragmentNewsSubscriptionBindingImpl (
    bindingComponent: DataBindingComponent?, root: View, relativeLayout: LinearLayout,
    cityscape: ImageView, logo: ImageView, toolbar: ImageView,
    csOnboardingContainer: LinearLayout, recyclerViewId: RecyclerView, welcomeDesc: TextView,
    rvText: TextView
) :
    FragmentNewsSubscriptionBinding(
        bindingComponent, root, relativeLayout, cityscape, logo, toolbar,
        csOnboardingContainer, recyclerViewId, welcomeDesc, rvText  ) {

    /**
     * Bit 0x1 comes from a TopicsCount field change and bit 0x2 from setViewModel; zero means
     * nothing is pending.
     */
    private var mDirtyFlags: Long = 0

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        // localFieldId is ignored, and an object that is not a TopicsCount makes the cast throw.
        return topicsCount(obj as TopicsCount?, fieldId)
    }

    private fun topicsCount(topicsCount: TopicsCount?, fieldId: Int): Boolean {
        when (fieldId) {
            // Only field id 0 marks the binding dirty and reports a handled change; any other id
            // returns false.
            0 -> {
                synchronized(this) {
                    mDirtyFlags = mDirtyFlags or 0x1L
                }
                return true
            }
        }
        return false
    }

    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            // Any set bit counts as pending.
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    override fun setViewModel(vm: SubscriptionViewModel?){
        this.viewModel = vm
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        // Uses the same id, 8, that setVariable routes to this method.
        notifyPropertyChanged(8)
        super.requestRebind()
    }
    override fun setVariable(variableId: Int, variable: Any?): Boolean {
        when (variableId) {
            1 -> {
                variable as TopicsCount?
                return true
            }
            // Unrecognised ids fall through and return false.
            8 -> {
                setViewModel(variable as SubscriptionViewModel?)
                return true
            }
        }
        return false
    }

    override fun executeBindings() {
        // Taking a snapshot and resetting under the lock lets changes made during binding set
        // fresh bits for the next pass.
        var dirtyFlags = 0L
        var adapter: InterestAdapter? = null
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0L
        }
        val viewModel = viewModel
        // The mask 0x6 covers 0x2 and 0x4, so a pass with only 0x1 set leaves the RecyclerView
        // untouched; a null viewModel yields a null adapter.
        if (dirtyFlags and 0x6L != 0L) {
            adapter = viewModel?.adapter
        }
        // topics are laid out in a two-column grid
        if (dirtyFlags and 0x6L != 0L) {
            // A new GridLayoutManager is created on every qualifying pass.
            recyclerId.layoutManager = GridLayoutManager(recyclerId.context, 2)
            recyclerId.adapter = adapter

        }
    }

    companion object {
        /**
         * Maps layout view ids to binding indices 2 through 14, filled once when the companion
         * object is first loaded.
         */
        @JvmField val sViewsWithIds: SparseIntArray = SparseIntArray()

        init {
            sViewsWithIds.put(R.id.relativeLayout, 2)
            sViewsWithIds.put(R.id.cityscape, 3)
            sViewsWithIds.put(R.id.logo, 4)
            sViewsWithIds.put(R.id.tvSkip, 5)
            sViewsWithIds.put(R.id.toolbar, 6)
            sViewsWithIds.put(R.id.cs_onboarding_container, 7)
            sViewsWithIds.put(R.id.for_you_logo, 8)
            sViewsWithIds.put(R.id.welcome_note, 9)
            sViewsWithIds.put(R.id.welcome_desc, 10)
            sViewsWithIds.put(R.id.lr_view_topics, 11)
            sViewsWithIds.put(R.id.topic_selection_count, 12)
            sViewsWithIds.put(R.id.btnContinue, 13)
            sViewsWithIds.put(R.id.btnText, 14)
        }
    }
}
