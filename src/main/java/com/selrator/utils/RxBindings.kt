/*
 * Wraps a TextView's text watcher and a View's focus listener as cold Observables that emit the
 * current value on subscribe and never complete. Each subscription registers its listener and
 * removes it again on unsubscribe, on the main thread. Subscribe on the main thread, because the
 * views are touched directly.
 */
package com.selrator.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import rx.Observable
import rx.android.MainThreadSubscription

/**
 * Streams of a view's state for the forms: each stream gives the current value when subscribed to,
 * then every change, until unsubscribed. A missing view gives nothing.
 */
object RxBindings {

    /** The text of the view, then its text after each change. */
    @JvmStatic
    fun textChanges(view: TextView?): Observable<CharSequence> {
        if (view == null) return Observable.empty()
        // Values may be the view's own mutable text, so copy them with toString() before keeping
        // them.
        return Observable.unsafeCreate { subscriber ->
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Covers the gap between unsubscribing and removing the listener, which
                    // MainThreadSubscription may post to the main thread.
                    if (!subscriber.isUnsubscribed) subscriber.onNext(s)
                }

                override fun afterTextChanged(s: Editable) {}
            }
            view.addTextChangedListener(watcher)
            subscriber.add(object : MainThreadSubscription() {
                override fun onUnsubscribe() = view.removeTextChangedListener(watcher)
            })
            // Emitted after the watcher is added, so no edit is missed between the two.
            subscriber.onNext(view.text)
        }
    }

    /** Whether the view has focus, then each change of focus. */
    @JvmStatic
    fun focusChanges(view: View?): Observable<Boolean> {
        if (view == null) return Observable.empty()
        // A view has one focus listener: a second subscription replaces the first one's, and any
        // unsubscribe clears it.
        return Observable.unsafeCreate { subscriber ->
            view.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!subscriber.isUnsubscribed) subscriber.onNext(hasFocus)
            }
            subscriber.add(object : MainThreadSubscription() {
                override fun onUnsubscribe() {
                    view.onFocusChangeListener = null
                }
            })
            // The current focus is emitted first, as textChanges() does with the text.
            subscriber.onNext(view.hasFocus())
        }
    }
}
