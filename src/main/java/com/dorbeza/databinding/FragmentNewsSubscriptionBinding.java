/*
 * The abstract base that the generated implementation extends. It holds the landing screen's
 * views, passed in by the binder after mapping, and the SubscriptionViewModel, whose setter the
 * implementation supplies. The super call reserves one local field for the runtime to observe.
 * invalidateAll goes back through setViewModel with the model already held, so the
 * implementation's own dirty handling decides what gets rebound.
 */
package com.dorbeza.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbeza.viewmodel.SubscriptionViewModel;

/**
 * Binding of fragment_news_subscription (the Your News landing screen), as the Android Gradle
 * plugin generates it: its views with ids and its view model.
 */
public abstract class FragmentNewsSubscriptionBinding extends ViewDataBinding {
    public final LinearLayout btnContinue;
    public final ImageView cityscape;
    public final ImageView forYouLogo;
    public final ImageView logo;
    public final LinearLayout lrViewTopics;
    public final RecyclerView recyclerId;
    public final TextView topicSelectionCount;
    public final TextView tvSkip;

    /**
     * Held here so invalidateAll can hand it back to setViewModel. It stays null until a model is
     * set.
     */
    protected SubscriptionViewModel viewModel;

    protected FragmentNewsSubscriptionBinding(DataBindingComponent bindingComponent, View root, LinearLayout btnContinue,
            ImageView cityscape, ImageView forYouLogo, ImageView logo, LinearLayout lrViewTopics, RecyclerView recyclerId,
            TextView topicSelectionCount, TextView tvSkip) {
        // 1 is the number of local fields the runtime watches for changes.
        super(bindingComponent, root, 1);
        this.btnContinue = btnContinue;
        this.cityscape = cityscape;
        this.forYouLogo = forYouLogo;
        this.logo = logo;
        this.lrViewTopics = lrViewTopics;
        this.recyclerId = recyclerId;
        this.topicSelectionCount = topicSelectionCount;
        this.tvSkip = tvSkip;
    }

    public abstract void setViewModel(@Nullable SubscriptionViewModel viewModel);

    /** Everything this layout binds comes from the view model, so setting it again rebinds all. */
    @Override
    public void invalidateAll() {
        // With no model set yet, this passes null, which still goes through the setter.
        setViewModel(viewModel);
    }
}
