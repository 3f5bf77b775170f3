/*
 * Base list screen for per-user article statuses, where subclasses supply the status type and the
 * title and empty-state strings. onAttach requires the host to provide an image loader.
 * onCreateView builds the RecyclerView, adapter, empty-state views and a swipe handler, and
 * onResume loads the matching statuses once and follows night mode. onPause cancels those
 * subscriptions and stores the first fully visible position. updateEmptyState switches between the
 * list and the empty container based on the adapter's count of visible rows.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.ArticleManagerProvider;
import com.evrerel.flagship.features.articles.BaseArticleFragment;
import com.evrerel.flagship.features.articles.Utils;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;
import com.evrerel.flagship.features.nightmode.NightModeProvider;
import com.washingtonpost.android.volley.toolbox.AnimatedImageLoader;
import com.washingtonpost.android.volley.toolbox.ImageLoaderProvider;

import java.util.ArrayList;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorOnErrorResumeNextViaFunction;

public abstract class UserArticleStatusRecyclerFragment extends BaseArticleFragment {
    public UserArticleStatusAdapter adapter;
    public View emptyContainer;
    public TextView emptyTextView;
    public TextView emptyTitleView;
    public ArrayList items;
    public Subscription loadSubscription;
    public Subscription nightModeSubscription;
    public boolean removalPending;
    public Subscription removalSubscription;
    public View rootView;
    public RecyclerView recyclerView;
    public boolean showUndo;
    public Snackbar undoSnackbar;

    public abstract String getEmptyMessage();

    public abstract String getHowToAddText();

    public abstract UserArticleStatus.Type getStatusType();

    public abstract String getTitleText();

    /**
     * Counts visible rows as the adapter count minus dismissed items. The count includes the
     * footer, so an empty items list with nothing dismissed gives 0 and shows the empty container
     * in place of the list.
     */
    public static void updateEmptyState(UserArticleStatusRecyclerFragment userArticleStatusRecyclerFragment) {
        boolean z;
        UserArticleStatusAdapter userArticleStatusAdapter = userArticleStatusRecyclerFragment.adapter;
        if (userArticleStatusAdapter.getItemCount() - userArticleStatusAdapter.dismissedItems.size() == 0) {
            z = true;
        } else {
            z = false;
        }
        userArticleStatusRecyclerFragment.emptyContainer.setVisibility(z ? View.VISIBLE : View.GONE);
        userArticleStatusRecyclerFragment.recyclerView.setVisibility(z ? View.GONE : View.VISIBLE);
        if (z && (userArticleStatusRecyclerFragment.getActivity() instanceof ArticleManagerProvider)
                && !userArticleStatusRecyclerFragment.getActivity().isFinishing()) {
            ((ArticleManagerProvider) userArticleStatusRecyclerFragment.getActivity()).getClass();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here at attach time is what lets onCreateView cast the activity to
        // ImageLoaderProvider without a check.
        if (!(activity instanceof ImageLoaderProvider)) {
            Locale locale = Locale.US;
            String message = "Activity " + String.valueOf(activity.getClass()) + " must implement "
                    + String.valueOf(ImageLoaderProvider.class) + " interface to host this fragment";
            throw new IllegalStateException(message);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_abstract_recycler, viewGroup, false);
        this.rootView = inflate;
        RecyclerView recyclerView2 = this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        getContext();
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView recyclerView3 = this.recyclerView;
        Activity activity = getActivity();
        UserArticleStatusAdapter userArticleStatusAdapter;
        // With no live activity, no adapter is created and the RecyclerView gets a null adapter.
        if (activity != null && !activity.isFinishing()) {
            AnimatedImageLoader imageLoader = ((ImageLoaderProvider) activity).getImageLoader();
            getActivity();
            userArticleStatusAdapter = new UserArticleStatusAdapter(imageLoader);
            this.adapter = userArticleStatusAdapter;
            userArticleStatusAdapter.clickListener = new OpenArticleClickListener(this);
        } else {
            userArticleStatusAdapter = null;
        }
        recyclerView3.setAdapter(userArticleStatusAdapter);
        this.emptyContainer = this.rootView.findViewById(R.id.empty_list_container);
        TextView textView = (TextView) this.rootView.findViewById(R.id.empty_list_title);
        this.emptyTitleView = textView;
        textView.setText(getEmptyMessage());
        TextView textView2 = (TextView) this.rootView.findViewById(R.id.empty_list_text);
        this.emptyTextView = textView2;
        textView2.setText(getHowToAddText());
        // Starts empty each time the view is created; content arrives later through the
        // subscription made in onResume.
        this.items = new ArrayList<>();
        // Attaches swipe handling, built around this fragment, to the list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToRemoveCallback(this));
        itemTouchHelper.attachToRecyclerView(this.recyclerView);
        return this.rootView;
    }

    @Override
    public final void onPause() {
        // Subscriptions are cancelled first, so no load, removal or night-mode callback reaches
        // the views after pause.
        Utils.unsubscribe(this.nightModeSubscription, this.loadSubscription, this.removalSubscription);
        super.onPause();
        try {
            if (this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                // Returns RecyclerView.NO_POSITION (-1) when no row is fully visible, and that
                // value is stored as is.
                int findFirstCompletelyVisibleItemPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                SharedPreferences.Editor edit = getActivity().getSharedPreferences("RecyclerViewPrefs", 0).edit();
                edit.putInt("savedScrollPosition", findFirstCompletelyVisibleItemPosition);
                edit.apply();
            }
        } catch (Exception e) {
            Log.e("com.evrerel.flagship.features.articles.mypost.UserArticleStatusRecyclerFragment",
                    "Saved Scrolling Storage Error", e);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        getActivity();
        // first() takes only the first non-null emission, so the list loads once per resume
        // instead of following later store changes; FilterByStatusTypeFunc is given this fragment
        // for the mapping.
        Observable observable = UserArticleStatusStore.observeAll().filter(new NonNullListFilter()).first()
                .flatMap(new FilterByStatusTypeFunc(this));
        EmptyListOnErrorFunc errorHandler = new EmptyListOnErrorFunc();
        // Errors in the chain go to EmptyListOnErrorFunc and are replaced by the sequence it
        // returns, so the subscriber gets no onError. Results switch to the main thread before
        // ShowArticlesAction receives them.
        this.loadSubscription = observable.lift(new OperatorOnErrorResumeNextViaFunction<>(errorHandler))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ShowArticlesAction(this));
        try {
            // The cast throws if the host does not implement NightModeProvider; that case is
            // logged and no night-mode subscription is made.
            NightModeProvider nightModeProvider = (NightModeProvider) getActivity();
            this.nightModeSubscription = nightModeProvider.provideNightModeManager().observeNightMode()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApplyNightModeAction(this), new NightModeErrorAction());
        } catch (Exception e) {
            Log.e("com.evrerel.flagship.features.articles.mypost.UserArticleStatusRecyclerFragment",
                    "Night mode provider error", e);
        }
    }
}
