/*
 * Holds the topic picker's root and RecyclerView and its TopicCustomizationViewModel. setViewModel
 * puts the model's adapter straight on the list, then notifies property 8 and asks the runtime for
 * a rebind. invalidateAll replays setViewModel with the stored model.
 */
package com.dorbeza.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.viewmodel.TopicCustomizationViewModel;

/**
 * Binding of fragment_your_news_topic (the topic picker's list), as the Android Gradle plugin
 * generates it: its root, its list and its view model.
 */
public abstract class FragmentYourNewsTopicBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final RecyclerView rvInterestList;

    protected TopicCustomizationViewModel viewModel;

    protected FragmentYourNewsTopicBinding(DataBindingComponent bindingComponent, View root, ConstraintLayout rootLayout,
            RecyclerView rvInterestList) {
        super(bindingComponent, root, 1);
        this.rootLayout = rootLayout;
        this.rvInterestList = rvInterestList;
    }

    /** Binds the list to the view model's adapter. */
    public void setViewModel(@Nullable TopicCustomizationViewModel viewModel) {
        this.viewModel = viewModel;
        // A null model also clears the adapter, so the list shows nothing rather than an old
        // model's items.
        rvInterestList.setAdapter(viewModel != null ? viewModel.getAdapter() : null);
        notifyPropertyChanged(8);
        // Schedules a rebind rather than binding at once.
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        // Replaying the setter sets the adapter again even when the model is unchanged.
        setViewModel(viewModel);
    }
}
