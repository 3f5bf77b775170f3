/*
 * Handles swipes on article rows. A swiped row is marked dismissed rather than removed, an undo
 * bar is created on first use, and a three-second removal timer is started again. The timer's
 * subscription ties the pieces together: subscribing shows the bar through ShowUndoBarAction,
 * completion removes rows through RemoveDismissedItemsAction, and the end of the subscription runs
 * RemovalTimerStoppedAction. UndoClickListener and UndoBarDismissCallback act on the same fragment
 * fields: removalPending, showUndo, undoSnackbar and removalSubscription.
 */
package com.evrerel.flagship.features.articles.mypost;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.flagship.features.articles.Utils;
import com.evrerel.flagship.features.articles.models.UserArticleStatus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.internal.operators.OnSubscribeDoOnEach;
import rx.internal.operators.OnSubscribeTimerOnce;
import rx.internal.operators.OperatorDoOnSubscribe;
import rx.internal.operators.OperatorDoOnUnsubscribe;
import rx.internal.schedulers.EventLoopsScheduler;
import rx.internal.util.ActionObserver;
import rx.schedulers.Schedulers;

class SwipeToRemoveCallback extends ItemTouchHelper.SimpleCallback {
    public final UserArticleStatusRecyclerFragment fragment;

    public SwipeToRemoveCallback(UserArticleStatusRecyclerFragment fragment) {
        // 12 is LEFT|RIGHT: rows can be swiped either way and cannot be dragged.
        super(0, 12);
        this.fragment = fragment;
    }

    /**
     * Returning false declines any move; with no drag directions set, a move is not started
     * anyway.
     */
    @Override
    public final boolean onMove(RecyclerView view, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        int adapterPosition = holder.getAdapterPosition();
        // -1 means NO_POSITION: the holder is no longer bound, so the swipe is ignored.
        if (adapterPosition != -1) {
            UserArticleStatusRecyclerFragment fragment = this.fragment;
            UserArticleStatusAdapter adapter = fragment.adapter;
            // A swipe on the footer would index past items here. The footer has no streamModule to
            // bind, but it can still be swiped.
            UserArticleStatus status = (UserArticleStatus) adapter.items.get(adapterPosition);
            ArrayList<UserArticleStatus> dismissedItems = adapter.dismissedItems;
            // Swiping an item twice does not add it to the list twice.
            if (!dismissedItems.contains(status)) {
                dismissedItems.add(status);
                // The row stays in items; rebinding it lets the adapter draw it as swiped away
                // until the timer removes it.
                adapter.notifyItemChanged(adapterPosition);
            }
            if (fragment.adapter.dismissedItems.size() > 0) {
                // The undo bar is built once and reused for later swipes
                if (fragment.undoSnackbar == null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    // The bar is attached to the parent of the fragment's view. Without a parent
                    // no bar is made, but the timer below still runs.
                    View parent;
                    if (fragment.getView() != null && fragment.getView().getParent() instanceof View) {
                        parent = (View) fragment.getView().getParent();
                    } else {
                        parent = null;
                    }
                    if (parent == null) {
                        Log.wtf("com.evrerel.flagship.features.articles.mypost.UserArticleStatusRecyclerFragment",
                                "View parent is null");
                    } else {
                        // Duration -2 is LENGTH_INDEFINITE, so the bar stays until it is dismissed
                        // in code.
                        Snackbar snackbar = Snackbar.make(parent, "", -2);
                        snackbar.setAction(fragment.getString(R.string.undo), new UndoClickListener(fragment));
                        // Swiping the bar away removes the pending rows at once.
                        UndoBarDismissCallback callback = new UndoBarDismissCallback(fragment);
                        snackbar.addCallback(callback);
                        fragment.undoSnackbar = snackbar;
                        View snackbarView = snackbar.getView();
                        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                        // -1 is MATCH_PARENT and 81 is BOTTOM|CENTER_HORIZONTAL: a full-width bar
                        // at the bottom.
                        layoutParams.width = -1;
                        layoutParams.gravity = 81;
                        snackbarView.setLayoutParams(layoutParams);
                        snackbarView.setBackgroundColor(fragment.getContext().getColor(R.color.dialog_blue_bg));
                        BaseTransientBottomBar undoBar = fragment.undoSnackbar;
                        int color = fragment.getContext().getColor(R.color.white);
                        ((SnackbarContentLayout) ((ViewGroup) undoBar.getView()).getChildAt(0)).getActionView().setTextColor(color);
                    }
                }
                // removalPending tells the stop handler and the bar's dismiss callback that rows
                // are waiting for removal; showUndo lets the subscribe hook show the bar.
                fragment.removalPending = true;
                fragment.showUndo = true;
                // Each swipe restarts the removal timer, so several swipes lead to one removal
                // once the last timer ends.
                Utils.unsubscribe(fragment.removalSubscription);
                TimeUnit unit = TimeUnit.SECONDS;
                Scheduler scheduler = Schedulers.computation();
                // The timer emits one tick after 3 seconds on the computation scheduler and hands
                // it to the main thread, so the removal and its view updates run there.
                Observable timer = Observable.unsafeCreate(new OnSubscribeTimerOnce(3, unit, scheduler)).observeOn(AndroidSchedulers.mainThread());
                RemoveDismissedItemsAction onCompleted = new RemoveDismissedItemsAction(fragment);
                Action1 emptyAction;
                // The observer ignores the tick and any error, and runs RemoveDismissedItemsAction
                // on completion.
                ActionObserver observer = new ActionObserver<>(emptyAction = Actions.empty(), emptyAction, onCompleted);
                Observable timerWithCompletion = Observable.unsafeCreate(new OnSubscribeDoOnEach<>(timer, observer));
                ShowUndoBarAction onSubscribe = new ShowUndoBarAction(fragment);
                // ShowUndoBarAction runs when the timer is subscribed, which happens once per
                // swipe.
                Observable subscribedTimer = timerWithCompletion.lift(new OperatorDoOnSubscribe<>(onSubscribe));
                RemovalTimerStoppedAction onUnsubscribe = new RemovalTimerStoppedAction(fragment);
                // Example: swipes at 0 s and 2 s remove both rows at 5 s. Each subscription's end
                // runs RemovalTimerStoppedAction, whether it came from completion or an early
                // stop. An early stop caused by a new swipe finds removalPending already true, so
                // a resumed fragment keeps the rows for the new timer.
                fragment.removalSubscription = subscribedTimer.lift(new OperatorDoOnUnsubscribe<>(onUnsubscribe)).subscribe();
                // Called after the row is hidden, so the empty view shows as soon as the last
                // visible row is swiped.
                UserArticleStatusRecyclerFragment.updateEmptyState(fragment);
            }
        }
    }
}
