/*
 * Data binding implementation for the topic-customization layout, in which the RecyclerView is the
 * only view with an ID. Dirtiness is tracked by one bit in dirtyFlags. onFieldChange sets that bit
 * for observed field 0, hasPendingBindings reports it, and executeBindings clears it without
 * writing anything to views. setVariable accepts variable IDs 8 and 1 without storing the values.
 */
package com.dorbeza.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.model.TopicsCount;
import com.dorbeza.viewmodel.TopicCustomizationViewModel;
import com.spreedinc.providers.talrotia.ladailynews.R;

public class FragmentYourNewsTopicBindingImpl extends FragmentYourNewsTopicBinding {

    /**
     * Maps the RecyclerView's resource ID to its slot among the bound views.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit 0x1 is the only flag set here; reads and writes are made under the instance lock.
     */
    public long dirtyFlags;

    static {
        sViewsWithIds.put(R.id.rv_interest_list, 1);
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Only resets the flags, so after this call hasPendingBindings returns false.
            dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(int index, Object object, int fieldId) {
        TopicsCount topicCount = (TopicsCount) object;
        // Only index 0 marks the binding dirty and returns true; any other index is reported as
        // not handled.
        switch (index) {
            case 0 : {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // IDs 8 and 1 return true after a cast, so a value of the wrong type throws
        // ClassCastException; any other ID returns false.
        if (8 == variableId) {
            TopicCustomizationViewModel viewModel = (TopicCustomizationViewModel) variable;
            return true;
        }
        if (1 == variableId) {
            TopicsCount topicCount = (TopicsCount) variable;
            return true;
        }
        return false;
    }

    public FragmentYourNewsTopicBindingImpl(DataBindingComponent bindingComponent, View root, ConstraintLayout layout,
            RecyclerView rvInterestList) {
        super(bindingComponent, root, layout, rvInterestList);
    }
}
