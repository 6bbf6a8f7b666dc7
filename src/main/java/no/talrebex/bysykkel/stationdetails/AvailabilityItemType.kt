/*
 * Pairs each kind of availability row with its icon and plural-string resources, and converts
 * between these kinds and vehicle categories. The mapping loses information in both directions:
 * categories without their own kind fall back to BIKE, and PARKING and MOPED have no category.
 */
package no.talrebex.bysykkel.stationdetails

import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.skrova.production.R

enum class AvailabilityItemType(val iconResId: Int, val pluralsResId: Int) {
    PARKING(R.drawable.ic_parking, R.plurals.plural_available),
    BIKE(R.drawable.ic_bike, R.plurals.bikes),
    E_BIKE(R.drawable.ic_bike_electric, R.plurals.ebikes),
    EBIKE_WITH_CHILD_SEAT(R.drawable.ic_bike_child_seat, R.plurals.ebikes_with_child_seat),
    MOPED(R.drawable.ic_moped, R.plurals.mopeds),
    SCOOTER(R.drawable.ic_scooter, R.plurals.scooters);

    companion object {
        /**
         * Any category other than the four listed maps to BIKE instead of failing, so distinct
         * categories can collapse into one kind.
         */
        fun fromVehicleCategory(vehicleCategory: VehicleCategory): AvailabilityItemType {
            return when (vehicleCategory) {
                VehicleCategory.BIKE -> AvailabilityItemType.BIKE
                VehicleCategory.EBIKE -> AvailabilityItemType.E_BIKE
                VehicleCategory.EBIKE_WITH_CHILDSEAT -> AvailabilityItemType.EBIKE_WITH_CHILD_SEAT
                VehicleCategory.SCOOTER -> AvailabilityItemType.SCOOTER
                else -> AvailabilityItemType.BIKE
            }
        }
    }

    /**
     * Reverses fromVehicleCategory for the four vehicle kinds. PARKING and MOPED throw
     * IllegalArgumentException, so callers must filter them out first.
     */
    fun toVehicleCategory(): VehicleCategory {
        return when (this) {
            BIKE -> VehicleCategory.BIKE
            E_BIKE -> VehicleCategory.EBIKE
            EBIKE_WITH_CHILD_SEAT -> VehicleCategory.EBIKE_WITH_CHILDSEAT
            SCOOTER -> VehicleCategory.SCOOTER
            else -> throw IllegalArgumentException("Can not convert this AvailabilityItemType to VehicleCategory")
        }
    }
}
