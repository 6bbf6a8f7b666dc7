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
        /**
         * Builds one entry per dock group vehicle, keeping input order; an empty list gives an
         * empty list.
         */
        fun from(
            dockGroupVehicles: List<DockGroupVehiclesQuery.DockGroupVehicle1>,
        ) = dockGroupVehicles.map {
            VehicleWithAvailability(
                id = it.vehicle.details.id,
                name = it.vehicle.details.name,
                number = it.vehicle.details.number,
                category = VehicleCategory.fromRemote(it.vehicle.details.category),
                isAvailable = it.isActive ?: false,
                batteryCharge = it.vehicle.details.batteryCharge,
            )
        }
    }
}
