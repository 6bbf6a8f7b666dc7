/*
 * Turns a Station and the riding flag into marker data. While riding, counts and availability come
 * from locks, or infinite parking; otherwise from vehicles. A disabled station always shows "-"
 * and UNAVAILABLE. cacheKey groups markers that can share an icon bitmap.
 */
package no.talrebex.bysykkel.stationmap

import com.mapbox.mapboxsdk.geometry.LatLng
import no.talrebex.bysykkel.model.Station

/**
 * Data needed for showing/updating a map marker view.
 */
data class StationMarkerData(
    val latLng: LatLng,
    val markerType: MarkerType,
    val availabilityState: AvailabilityState,
    val isRiding: Boolean,
    val text: String
) {

    /**
     * Uses enum ordinals, e.g. LARGE, riding, PARKING_AVAILABLE gives "m=1-r=true-a=1"; text and
     * position are left out, and reordering either enum changes the keys.
     */
    val cacheKey: String
        get() = "m=${markerType.ordinal}-r=$isRiding-a=${availabilityState.ordinal}"

    companion object {
        fun fromStation(
            markerType: MarkerType,
            station: Station,
            riding: Boolean
        ): StationMarkerData {
            // Availability is computed first because resolveAvailability needs it; the text is
            // worked out on its own from the same inputs.
            val enabled = station.isEnabled
            val hasAvailability = hasAvailability(enabled, riding, station)
            val text = formatCount(enabled, riding, station)
            val availability = resolveAvailability(hasAvailability, riding)

            return StationMarkerData(
                latLng = station.center.asLatLng(),
                markerType = markerType,
                availabilityState = availability,
                isRiding = riding,
                text = text
            )
        }

        private fun formatCount(
            enabled: Boolean,
            riding: Boolean,
            station: Station
        ): String {
            // E.g. enabled and riding with no infinite parking and 4 free locks gives "4"; not
            // riding with 0 vehicles gives "0", not "-".
            return if (enabled) {
                if (riding) {
                    if (station.hasInfiniteParkingSpace()) {
                        "∞"
                    } else {
                        station.availableLocks.toString()
                    }
                } else {
                    station.availableVehicles.toString()
                }
            } else {
                "-"
            }
        }

        private fun hasAvailability(
            enabled: Boolean,
            riding: Boolean,
            station: Station
        ): Boolean {
            // Infinite parking counts as available even at 0 locks; a disabled station is never
            // available, whatever its counts.
            return when (enabled) {
                false -> false
                true -> {
                    if (riding) {
                        station.hasInfiniteParkingSpace() || station.availableLocks > 0
                    } else {
                        station.availableVehicles > 0
                    }
                }
            }
        }

        private fun resolveAvailability(
            hasAvailability: Boolean,
            riding: Boolean
        ): AvailabilityState {
            // PARKING_AVAILABLE only when riding, so a non-riding user never sees it: available
            // gives VEHICLES_AVAILABLE, otherwise UNAVAILABLE.
            return when (hasAvailability) {
                true -> {
                    when (riding) {
                        true -> AvailabilityState.PARKING_AVAILABLE
                        else -> AvailabilityState.VEHICLES_AVAILABLE
                    }
                }
                else -> AvailabilityState.UNAVAILABLE
            }
        }
    }
}
