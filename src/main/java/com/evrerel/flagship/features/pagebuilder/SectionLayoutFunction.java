/*
 * Decides for each layout input whether to start a new grid computation. The last page, width and
 * screen size are kept here, and a new input is a change when the page is another object or the
 * width or screen size differ. When a layout is due, the returned Observable does its work only on
 * subscribe. It ends the adapter's previous subscriber, replaces the adapter's page, width and
 * height, and hands the anchor to the layout manager. It then posts a GridCalcRunnable with a
 * fresh PageIterator that uses the adapter as its cell factory.
 */
package com.evrerel.flagship.features.pagebuilder;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.sections.model.PageBuilderAPIResponse;
import com.evrerel.flagship.features.sections.model.ScreenSize;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Turns a layout input into the stream of cell lists of its layout: the grid is computed on the
 * main thread one cell at a time (SectionLayoutAdapter.GridCalcRunnable), a previous layout still
 * running is stopped. An input that changes nothing (same page, width and screen size) gives no
 * layout; while the list scrolls a change waits (pendingRefresh) until the scrolling stops. The
 * cell at the top of the list is kept as anchor, so the new layout shows from it.
 */
public class SectionLayoutFunction implements Func1<SectionLayoutView.Trio, Observable<ArrayList>> {
    public final SectionLayoutView view;
    private PageBuilderAPIResponse lastResponse;
    private int lastWidth = -1;
    private ScreenSize lastScreenSize;

    public SectionLayoutFunction(SectionLayoutView view) {
        this.view = view;
    }

    @Override
    public Observable<ArrayList> call(SectionLayoutView.Trio trio) {
        // The screen size is read from the view at each call, so a new size with the same page
        // still counts as a change; null reads as MEDIUM.
        final ScreenSize screenSize = view.screenSize != null ? view.screenSize : ScreenSize.MEDIUM;
        // A missing page or an unmeasured width (0 or less) gives no layout and leaves the stored
        // state unchanged.
        if (trio.response == null || trio.width <= 0) {
            return Observable.empty();
        }
        // Pages are compared by reference, so a new response object equal to the old one still
        // counts as a change.
        boolean changed = trio.response != lastResponse || trio.width != lastWidth || screenSize != lastScreenSize;
        if (view.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            // OR-ing keeps an earlier change pending through later unchanged inputs, until an idle
            // call takes it up.
            view.pendingRefresh |= changed;
            return Observable.empty();
        }
        if (!changed && !view.pendingRefresh) {
            return Observable.empty();
        }
        // State is stored here at call time, not when the returned observable runs.
        view.pendingRefresh = false;
        lastResponse = trio.response;
        lastWidth = trio.width;
        lastScreenSize = screenSize;
        final SectionLayoutAdapter adapter = view.adapter;
        final SectionLayoutView.Trio input = new SectionLayoutView.Trio(trio.response, screenSize, trio.width, trio.height);
        // The anchor is taken now, before the new layout replaces the cells; any other layout
        // manager gives no anchor.
        final String anchor = view.recyclerView.getLayoutManager() instanceof SectionLayoutManager
                ? ((SectionLayoutManager) view.recyclerView.getLayoutManager()).firstVisibleCellId() : null;
        return Observable.create(new Observable.OnSubscribe<ArrayList>() {
            @Override
            public void call(Subscriber<? super ArrayList> subscriber) {
                // The adapter keeps one subscriber; the previous one is unsubscribed before this
                // one takes its place.
                if (adapter.subscription != null) {
                    adapter.subscription.unsubscribe();
                }
                adapter.subscription = subscriber;
                adapter.loading = true;
                adapter.pageResponse = input.response;
                adapter.columnWidth = input.width;
                adapter.rowHeight = input.height;
                if (view.recyclerView.getLayoutManager() instanceof SectionLayoutManager) {
                    ((SectionLayoutManager) view.recyclerView.getLayoutManager()).pendingAnchorId = anchor;
                }
                PageIterator iterator = new PageIterator(input.response, input.screenSize, input.width, adapter);
                // The work is posted rather than run inline, so it starts on a later pass of the
                // main handler. The height passed on is at least 1.
                adapter.mainHandler.post(adapter.new GridCalcRunnable(adapter.mainHandler, iterator, subscriber, Math.max(1, input.height), anchor));
            }
        });
    }
}
