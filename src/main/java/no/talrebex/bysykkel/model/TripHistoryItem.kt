/*
 * Turns trip-history query results into TripHistoryItem objects. It copies times and station
 * titles, sets a missing duration to zero and turns a missing trip list into an empty list. Each
 * item computes a month-based header id when it is built, while firstTripOfDay starts false and is
 * left for callers to set.
 */
package no.talrebex.bysykkel.model

import java.util.Calendar
import java.util.Date

import no.talrebex.bysykkel.TripHistoryQuery

class TripHistoryItem(
        val id: String,
        val durationInSeconds: Long = 0,
        val startedAt: Date?,
        val endedAt: Date?,
        val startStationTitle: String?,
        val endStationTitle: String?
) {

    /**
     * A null start time falls back to the current time, so an undated trip is grouped under the
     * current month.
     */
    val headerId: Long = obtainHeaderId(startedAt ?: Date())
    var firstTripOfDay: Boolean = false

    // Groups trips by month: the id is the month index followed by the year
    private fun obtainHeaderId(date: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date

        // Calendar.MONTH is zero-based, so a trip in March 2021 gives "2" + "2021" = 22021.
        return Integer.parseInt("${calendar.get(Calendar.MONTH)}${calendar.get(Calendar.YEAR)}").toLong()
    }

    companion object {
        /**
         * Null entries are dropped from the trip list, and a null list gives an empty result.
         */
        fun from(data: TripHistoryQuery.Data) = data.trips?.filterNotNull()?.map {
            from(
                    it
            )
        }
                ?: listOf()

        fun from(trip: TripHistoryQuery.Trip) = TripHistoryItem(
                id = trip.id,
                durationInSeconds = trip.duration?.toLong() ?: 0,
                startedAt = trip.startedAt,
                endedAt = trip.endedAt,
                startStationTitle = trip.startDock?.dockGroup?.title,
                endStationTitle = trip.endDock?.dockGroup?.title
        )
    }

}
