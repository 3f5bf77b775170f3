/*
 * Reflection accessors for ConstraintTrackingWorker's private fields; each property looks its
 * field up again on every access.
 */
package com.sollario.timessdk.sdk.manager

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker

/*
 * The state of WorkManager's ConstraintTrackingWorker that its constraint step works on (the
 * worker keeps it private): its lock, whether its constraints went unmet, and its result future.
 */

private fun ConstraintTrackingWorker.field(name: String): Any? =
    ConstraintTrackingWorker::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

/**
 * The field is looked up by its declared name, so a missing field throws NoSuchFieldException and
 * a null lock throws from the !!.
 */
val ConstraintTrackingWorker.lock: Any
    get() = field("lock")!!

/**
 * A field holding anything other than a Boolean throws ClassCastException here.
 */
val ConstraintTrackingWorker.areConstraintsUnmet: Boolean
    get() = field("areConstraintsUnmet") as Boolean

/**
 * The generic type is not checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
val ConstraintTrackingWorker.future: SettableFuture<ListenableWorker.Result>
    get() = field("future") as SettableFuture<ListenableWorker.Result>
