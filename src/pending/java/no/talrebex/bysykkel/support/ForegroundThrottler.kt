package no.talrebex.bysykkel.support

import java.util.concurrent.TimeUnit

object ForegroundThrottler {
    private var activeCount = 0
    /**
     * Every enter() that brings the count from zero feeds this stream; init throttles it to at
     * most one event per minute.
     */
    private val inputEvents: g.a.z.b_2<ForegroundEvent> = g.a.z.b_2.s0()
    val throttledEvents: g.a.z.a<ForegroundEvent> = g.a.z.a.s0()
    val isBackground: Boolean
        get() = activeCount == 0

    init {
        // Only the first foreground event within each minute reaches throttledEvents
        inputEvents
                .l0(1, TimeUnit.MINUTES)
                .r { onThrottledForegroundEvent(it) }
                .c(throttledEvents)
    }

    private fun onThrottledForegroundEvent(event: ForegroundEvent) {
        l.a.a.a("onThrottledForegroundEvent")
    }

    /**
     * Only the transition from zero to one active counts as entering foreground, so nested enters
     * emit nothing.
     */
    fun enter() {
        activeCount++
        if (activeCount == 1) {
            inputEvents.f(ForegroundEvent())
        }
    }

    fun exit() {
        activeCount--
    }

    class ForegroundEvent
}
