/*
 * Flattens dock-group vehicle query results into one plain record per vehicle, copying id, name,
 * number, category and battery charge out of each entry's vehicle fields fragment.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.DockGroupVehiclesQuery

data class VehicleWithAvailability(
    val id: String,
    val name: String?,
    val number: String?,
    val category: VehicleCategory?,
    val isAvailable: Boolean,
    val batteryCharge: Int?,
) {
    companion object {
        fun from(
            dockGroupVehicles: List<DockGroupVehiclesQuery.DockGroupVehicle>,
        ) = dockGroupVehicles.map {
            // A missing availability flag counts as unavailable, and an empty input list gives an
            // empty result.
            VehicleWithAvailability(
                id = it.fragments.vehicleFields.id,
                name = it.fragments.vehicleFields.name,
                number = it.fragments.vehicleFields.number,
                category = VehicleCategory.fromRemote(it.fragments.vehicleFields.category),
                isAvailable = it.available ?: false,
                batteryCharge = it.fragments.vehicleFields.batteryCharge,
            )
        }
    }
}
