/*
 * Holds server-side feature flags, each starting false. from() copies the query's nullable toggles
 * and turns any missing value into false. isRequestVehicleEnabled then picks the request-vehicle
 * flag that matches a station's type.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.FeatureTogglesQuery

class ServerFeatureToggles {
    var hybridDockGroupRequestVehicleEnabled = false
    var pauseTripEnabled = false
    var physicalDockGroupRequestVehicleEnabled = false
    var virtualDockGroupRequestVehicleEnabled = false

    fun isRequestVehicleEnabled(stationType: StationType): Boolean {
        return when (stationType) {
            StationType.VIRTUAL -> virtualDockGroupRequestVehicleEnabled
            StationType.PHYSICAL -> physicalDockGroupRequestVehicleEnabled
            StationType.HYBRID -> hybridDockGroupRequestVehicleEnabled
            // UNKNOWN stations never allow requesting a vehicle, whatever the server flags say.
            StationType.UNKNOWN -> false
        }
    }

    companion object {
        fun from(serversideToggles: FeatureTogglesQuery.FeatureToggles): ServerFeatureToggles {
            val toggles = ServerFeatureToggles()
            // A toggle the server leaves null counts as off; for example, pauseTripEnabled = null
            // gives false.
            toggles.pauseTripEnabled = serversideToggles.pauseTripEnabled ?: false
            toggles.physicalDockGroupRequestVehicleEnabled = serversideToggles.physicalDockGroupRequestVehicleEnabled ?: false
            toggles.virtualDockGroupRequestVehicleEnabled = serversideToggles.virtualDockGroupRequestVehicleEnabled ?: false
            toggles.hybridDockGroupRequestVehicleEnabled = serversideToggles.hybridDockGroupRequestVehicleEnabled ?: false
            return toggles
        }
    }
}
