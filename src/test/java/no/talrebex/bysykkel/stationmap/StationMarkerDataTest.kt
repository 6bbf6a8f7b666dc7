/*
 * Builds StationMarkerData from stations with chosen counts and checks which availability state
 * and label text a marker gets for a rider and a non-rider. It then checks the colours, drawables
 * and cache key that MarkerStyles derives from that data. A rider sees parking (docks), while
 * anyone else sees vehicles. A disabled station is always unavailable with "-".
 */
package no.talrebex.bysykkel.stationmap

import no.talrebex.bysykkel.model.Coord
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationAvailability
import no.talrebex.bysykkel.model.StationState
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.skrova.production.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StationMarkerDataTest {
    /**
     * Every count defaults to zero, so each case names only the figures it needs.
     */
    private fun station(enabled: Boolean = true, vehicles: Int = 0, docks: Int = 0, managedCapacity: Boolean = false) =
        Station("1", "Havna", "", Coord(68.1677, 14.6588), emptyList(), emptyList(), StationType.PHYSICAL).apply {
            update(StationUpdate("1", enabled, StationState.ACTIVE, StationAvailability().also {
                it.availableVehicles = vehicles; it.availableDocks = docks; it.operationsManagesCapacity = managedCapacity
            }))
        }

    /**
     * Every case uses the LARGE marker type, so differences come only from the station and the
     * riding flag.
     */
    private fun marker(s: Station, riding: Boolean) = StationMarkerData.fromStation(MarkerType.LARGE, s, riding)

    @Test
    fun availabilityAndCountFollowWhetherTheUserRides() {
        fun check(s: Station, riding: Boolean, state: AvailabilityState, text: String) =
            marker(s, riding).let { assertEquals(state, it.availabilityState); assertEquals(text, it.text) }
        check(station(vehicles = 3), false, AvailabilityState.VEHICLES_AVAILABLE, "3")
        // 4 free docks do not help a rider who is not riding, so the count shown is the 0
        // vehicles.
        check(station(docks = 4), false, AvailabilityState.UNAVAILABLE, "0")
        // While riding, the same station shows its 4 docks and ignores its 3 vehicles.
        check(station(vehicles = 3, docks = 4), true, AvailabilityState.PARKING_AVAILABLE, "4")
        check(station(vehicles = 3), true, AvailabilityState.UNAVAILABLE, "0")
        // When operations manage capacity, a rider sees parking marked "∞" although the station
        // has 0 docks.
        check(station(managedCapacity = true), true, AvailabilityState.PARKING_AVAILABLE, "∞")
        // A disabled station shows "-" whether or not the user rides, whatever its counts.
        check(station(enabled = false, vehicles = 3, docks = 4), false, AvailabilityState.UNAVAILABLE, "-")
        check(station(enabled = false, vehicles = 3, docks = 4), true, AvailabilityState.UNAVAILABLE, "-")
    }

    @Test
    fun markerStylesFollowTheState() {
        val vehicles = marker(station(vehicles = 3), false)
        val parking = marker(station(docks = 4), true)
        val none = marker(station(), false)
        // A zero second value means the small marker gets no icon colour. Only the parking marker
        // below has one.
        assertEquals(SmallMarkerViewInfo(R.color.primary, 0), MarkerStyles.getSmallMarkerInfo(vehicles))
        assertEquals(SmallMarkerViewInfo(android.R.color.white, R.color.primary_icon), MarkerStyles.getSmallMarkerInfo(parking))
        assertEquals(SmallMarkerViewInfo(R.color.marker_unavailable_fill, 0), MarkerStyles.getSmallMarkerInfo(none))
        assertEquals(R.drawable.map_marker_primary_active_bg, MarkerStyles.getMarkerLabelInfo(vehicles).backgroundResId)
        assertEquals(R.drawable.map_marker_inactive_bg, MarkerStyles.getMarkerLabelInfo(none).backgroundResId)
        val selected = MarkerStyles.getMarkerDrawableInfo(parking)
        assertEquals(R.drawable.map_marker_secondary_selected_bg, selected.backgroundRes)
        assertEquals(R.drawable.ic_parking, selected.iconRes)
        assertEquals(R.drawable.ic_bike, MarkerStyles.getMarkerDrawableInfo(vehicles).iconRes)
        // one cached bitmap per type, riding and state, whatever the count
        assertEquals(vehicles.cacheKey, marker(station(vehicles = 7), false).cacheKey)
    }
}
