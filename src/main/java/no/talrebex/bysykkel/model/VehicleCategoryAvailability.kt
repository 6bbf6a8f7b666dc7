package no.talrebex.bysykkel.model

/**
 * Holds available vehicle count for one category of vehicles
 */
data class VehicleCategoryAvailability(
        val category: VehicleCategory,
        val availableCount: Int,
        var unavailableCount: Int
)
