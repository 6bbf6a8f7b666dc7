/*
 * Screen contract that UnlockPresenter drives: progress widgets, the vehicle list, error and
 * offline messages, trip start and closing the screen.
 */
package no.talrebex.bysykkel.unlock

import android.content.Context
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability

interface UnlockView {

    fun showError(message: String)

    fun showGeneralError()

    fun showTripStarting(station: Station?)

    fun updateVehiclesWithAvailability(vehicles: List<VehicleWithAvailability>, vehicleCategory: VehicleCategory?)

    fun clearVehicles()

    fun dismissDialog()

    fun showProgressSpinner()

    fun hideProgressBar()

    fun showVehiclesList()

    fun hideVehiclesList()

    fun hideProgressIndicator()

    fun showOfflineWarning()

    fun closeScreen()

    /**
     * May return null; the presenter then builds its error text from an empty string.
     */
    fun getContext(): Context?

}
