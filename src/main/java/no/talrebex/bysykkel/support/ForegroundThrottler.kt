/*
 * Counts nested enter and exit calls to tell whether the app is in the foreground, and emits an
 * event when the count goes from zero to one. Those events are throttled to at most one per
 * minute, and throttledEvents replays the latest one to new subscribers.
 */
package no.talrebex.bysykkel.support

import java.util.concurrent.TimeUnit

object ForegroundThrottler {
    private var activeCount = 0
    private val inputEvents: io.reactivex.subjects.PublishSubject<ForegroundEvent> = io.reactivex.subjects.PublishSubject.create()
    val throttledEvents: io.reactivex.subjects.BehaviorSubject<ForegroundEvent> = io.reactivex.subjects.BehaviorSubject.create()
    val isBackground: Boolean
        get() = activeCount == 0

    init {
        // Only the first foreground event within each minute reaches throttledEvents
        inputEvents
                .throttleFirst(1, TimeUnit.MINUTES)
                .doOnNext { onThrottledForegroundEvent(it) }
                .subscribe(throttledEvents)
    }

    private fun onThrottledForegroundEvent(event: ForegroundEvent) {
        timber.log.Timber.d("onThrottledForegroundEvent")
    }

    fun enter() {
        activeCount++
        if (activeCount == 1) {
            inputEvents.onNext(ForegroundEvent())
        }
    }

    fun exit() {
        activeCount--
    }

    class ForegroundEvent
}
