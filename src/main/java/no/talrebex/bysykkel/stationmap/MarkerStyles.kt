/*
 * Maps a marker's availability, and for selected markers its riding flag, to color, background and
 * icon resource IDs, in three shapes: labels, selected drawables and small markers.
 */
package no.talrebex.bysykkel.stationmap

import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.skrova.production.R

object MarkerStyles {
    /**
     * Returns a [MarkerLabelInfo] for the provided data.
     */
    fun getMarkerLabelInfo(data: StationMarkerData): MarkerLabelInfo {
        // Pair order is (text color, background), the reverse of MarkerLabelInfo's constructor,
        // and the call below swaps them back; keep both in step when editing.
        val (textColorResId, backgroundResId) = when (data.availabilityState) {
            AvailabilityState.VEHICLES_AVAILABLE ->
                Pair(R.color.text_on_primary, R.drawable.map_marker_primary_active_bg)
            AvailabilityState.PARKING_AVAILABLE ->
                Pair(R.color.primary_icon, R.drawable.map_marker_secondary_active_bg)
            AvailabilityState.UNAVAILABLE ->
                Pair(android.R.color.white, R.drawable.map_marker_inactive_bg)
        }
        return MarkerLabelInfo(backgroundResId, textColorResId, data.text)
    }

    /**
     * Returns a [MarkerDrawableInfo] for the provided data.
     */
    fun getMarkerDrawableInfo(data: StationMarkerData): MarkerDrawableInfo {
        // Triple order (background, stroke, text) matches the constructor call below, where the
        // icon goes in as the second argument.
        val (backgroundResId, strokeColorResId, textColorResId) =
                when (data.availabilityState) {
                    AvailabilityState.VEHICLES_AVAILABLE ->
                        Triple(R.drawable.map_marker_primary_selected_bg,
                                R.color.icon_on_dark,
                                R.color.text_on_dark)
                    AvailabilityState.PARKING_AVAILABLE ->
                        Triple(R.drawable.map_marker_secondary_selected_bg,
                                R.color.primary_icon,
                                R.color.primary_icon)
                    AvailabilityState.UNAVAILABLE ->
                        Triple(R.drawable.map_marker_selected_inactive_bg,
                                android.R.color.white,
                                android.R.color.white)
                }

        // Riding comes first: a rider sees the parking icon even on a scooter system; otherwise
        // Gestalt.current() picks bike or scooter, e.g. not riding on a scooter system gives
        // ic_scooter.
        val iconResId = when {
            data.isRiding -> R.drawable.ic_parking
            !Gestalt.current().isScooterSystem() -> R.drawable.ic_bike
            else -> R.drawable.ic_scooter
        }

        return MarkerDrawableInfo(
                backgroundResId, iconResId, strokeColorResId, textColorResId, data.text
        )
    }

    fun getSmallMarkerInfo(data: StationMarkerData): SmallMarkerViewInfo {
        val (fillColorResId, strokeColorResId) = when (data.availabilityState) {
            // Only PARKING_AVAILABLE gets a stroke color resource; the other states pass 0, which
            // is never a valid resource ID.
            AvailabilityState.VEHICLES_AVAILABLE -> Pair(R.color.primary, 0)
            AvailabilityState.PARKING_AVAILABLE -> Pair(android.R.color.white, R.color.primary_icon)
            AvailabilityState.UNAVAILABLE -> Pair(R.color.marker_unavailable_fill, 0)
        }

        return SmallMarkerViewInfo(fillColorResId, strokeColorResId)
    }
}
