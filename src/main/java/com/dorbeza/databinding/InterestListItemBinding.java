/*
 * The abstract base of the generated binding for one preview topic. Its only view is the root
 * TextView. Its variables are the SubscriptionViewModel, the Topic and its position, and the
 * generated subclass's setVariable stores each one and marks it dirty.
 */
package com.dorbeza.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorbeza.model.Topic;
import com.dorbeza.viewmodel.SubscriptionViewModel;

/**
 * Binding of interest_list_item (one topic of the landing screen's preview), as the Android Gradle
 * plugin generates it: its root text view and its variables.
 */
public abstract class InterestListItemBinding extends ViewDataBinding {
    protected final TextView mboundView0;
    protected SubscriptionViewModel mViewModel;
    protected Topic mTopic;
    /**
     * Boxed, so it can be null before a position is bound.
     */
    protected Integer mPosition;

    protected InterestListItemBinding(DataBindingComponent bindingComponent, View root, TextView mboundView0) {
        // 0, since no observable local field is watched.
        super(bindingComponent, root, 0);
        this.mboundView0 = mboundView0;
    }

    /** Sets each variable again (view model 9, topic 4, position 6), which rebinds them all. */
    @Override
    public void invalidateAll() {
        setVariable(9, mViewModel);
        setVariable(4, mTopic);
        setVariable(6, mPosition);
    }
}
