/*
 * Holds a station's dock and vehicle counts, including vehicle totals per category. Both public
 * from() overloads unwrap the shared AvailabilityInfoFields fragment and pass it to the private
 * from(). That function copies each count, turning null into 0 or false, and then builds the
 * category list.
 */
package no.talrebex.bysykkel.model

import java.util.LinkedList

import no.talrebex.bysykkel.DockGroupUpdatesQuery
import no.talrebex.bysykkel.DockGroupsQuery
import no.talrebex.bysykkel.fragments.AvailabilityInfoFields

class StationAvailability {
    var availableDocks = 0

    /**
     * Starts empty; from() replaces it with the merged list from
     * getAvailabilitiesPerVehicleCategory.
     */
    var vehicleCategoriesAvailability: List<VehicleCategoryAvailability> = LinkedList()
    var availablePhysicalDocks = 0
    var availableVehicles = 0
    var availableVirtualDocks = 0
    var isVirtualOverflowAllowed = false
    var operationsManagesCapacity = false
    var totalNumberOfDocks = 0
    var unavailableDocks = 0

    companion object {
        /**
         * Merges the available and unavailable category lists into one entry per category.
         * Example: available [A: 4] and unavailable [A: 1, B: 2] give [A: 4 available / 1
         * unavailable, B: 0 / 2].
         */
        private fun getAvailabilitiesPerVehicleCategory(availabilityInfo: AvailabilityInfoFields): ArrayList<VehicleCategoryAvailability> {
            val vehicleCategories = ArrayList<VehicleCategoryAvailability>()
            availabilityInfo.availableVehicleCategories?.forEach { availableVehicles ->
                vehicleCategories.add(
                    VehicleCategoryAvailability(
                        category = VehicleCategory.fromRemote(availableVehicles.category),
                        availableCount = availableVehicles.count,
                        unavailableCount = 0
                    )
                )
            }
            // Unavailable counts go onto the matching category entry, or a new entry if there is none
            availabilityInfo.unavailableVehicleCategories?.forEach { unavailableVehicles ->
                val vehicleCategory = VehicleCategory.fromRemote(unavailableVehicles.category)
                vehicleCategories
                    .find { it.category == vehicleCategory }
                    ?.apply {
                        // This overwrites rather than adds. If one category appears twice among
                        // the unavailable entries, the last count wins, and find only updates the
                        // first matching entry.
                        unavailableCount = unavailableVehicles.count
                    } ?: run {
                    vehicleCategories.add(
                        VehicleCategoryAvailability(
                            category = vehicleCategory,
                            availableCount = 0,
                            unavailableCount = unavailableVehicles.count
                        )
                    )
                }
            }
            return vehicleCategories
        }

        fun from(availabilityInfo: DockGroupUpdatesQuery.AvailabilityInfo): StationAvailability {
            return from(availabilityInfo.fragments.availabilityInfoFields)
        }

        fun from(availabilityInfo: DockGroupsQuery.AvailabilityInfo): StationAvailability {
            return from(availabilityInfo.fragments.availabilityInfoFields)
        }

        private fun from(availabilityInfo: AvailabilityInfoFields): StationAvailability {
            val availability = StationAvailability().apply {
                // Each missing count falls back to 0, so a sparse server response still gives a
                // usable object.
                totalNumberOfDocks = availabilityInfo.totalNumberOfDocks ?: 0
                availableDocks = availabilityInfo.availableDocks ?: 0
                availableVirtualDocks = availabilityInfo.availableVirtualDocks ?: 0
                availablePhysicalDocks = availabilityInfo.availablePhysicalDocks ?: 0
                availableVehicles = availabilityInfo.availableVehicles ?: 0
                val brokenDocks = availabilityInfo.brokenDocks ?: 0
                val brokenVehicles = availabilityInfo.brokenVehicles ?: 0
                // Broken docks and broken vehicles are summed; for example, 2 broken docks and 3
                // broken vehicles give unavailableDocks = 5.
                unavailableDocks = brokenDocks + brokenVehicles
                isVirtualOverflowAllowed = availabilityInfo.virtualOverflowAllowed ?: false
                operationsManagesCapacity = availabilityInfo.operationsManagesCapacity ?: false
                vehicleCategoriesAvailability = getAvailabilitiesPerVehicleCategory(availabilityInfo)
            }
            return availability
        }
    }
}
