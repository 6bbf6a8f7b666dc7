/*
 * Converts vehicle categories in both directions between the app's enum and the remote
 * VehicleCategory2 type, with a fallback for values that don't match.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.VehicleCategory2

enum class VehicleCategory {

    BIKE,
    EBIKE,
    SCOOTER,
    EBIKE_WITH_CHILDSEAT,
    UNKNOWN;

    companion object {
        /**
         * A null or unmatched remote value becomes UNKNOWN instead of throwing.
         */
        fun fromRemote(category: VehicleCategory2?): VehicleCategory {
            return when (category) {
                VehicleCategory2.BIKE -> BIKE
                VehicleCategory2.EBIKE -> EBIKE
                VehicleCategory2.SCOOTER -> SCOOTER
                VehicleCategory2.EBIKE_WITH_CHILDSEAT -> EBIKE_WITH_CHILDSEAT
                else -> UNKNOWN
            }
        }

        fun toRemote(vehicleCategory: VehicleCategory): VehicleCategory2 {
            // UNKNOWN maps to UNKNOWN__. So an unmatched remote category, after fromRemote and
            // then toRemote, comes back as UNKNOWN__, not as its first value.
            return when (vehicleCategory) {
                BIKE -> VehicleCategory2.BIKE
                EBIKE -> VehicleCategory2.EBIKE
                SCOOTER -> VehicleCategory2.SCOOTER
                EBIKE_WITH_CHILDSEAT -> VehicleCategory2.EBIKE_WITH_CHILDSEAT
                else -> VehicleCategory2.UNKNOWN__
            }
        }
    }
}
