/*
 * Logs trip-state and UI messages through Timber, skipping any message that repeats the previous
 * one in its category.
 */
package no.talrebex.bysykkel

import timber.log.Timber
import no.talrebex.bysykkel.model.Trip

object StatusLogger {
    private var lastTripMessage = ""
    private var lastTripId = ""

    fun logTripState(trip: Trip, message: String) {
        // A message is skipped only when both the trip id and the text repeat, so the same text
        // for another trip still logs.
        if (trip.id == lastTripId && message == lastTripMessage) return
        lastTripMessage = message
        lastTripId = trip.id
        Timber.tag("trip-state")
        Timber.d("Trip#${trip.id}: $message")
    }

    var lastUiMessage = ""
        private set

    fun logUiMessage(message: String) {
        if (message == lastUiMessage) return
        lastUiMessage = message
        Timber.tag("UI")
        Timber.d(message)
    }
}
