/*
 * nightModeStream wraps the host's manager in a new NightModeStream on every call. With no
 * manager, the stream emits a single false and completes.
 */
package com.evrerel.flagship.features.nightmode

import rx.Observable

/** Host that owns the night mode manager of its screens. */
interface NightModeProvider {
    fun provideNightModeManager(): NightModeManager?

    fun nightModeStream(): NightModeStream = NightModeStream(provideNightModeManager())
}

/** A host's night mode flag as a stream; always off when the host has no manager. */
class NightModeStream(val manager: NightModeManager?) {
    fun observable(): Observable<Boolean> = manager?.observeNightMode() ?: Observable.just(false)
}
