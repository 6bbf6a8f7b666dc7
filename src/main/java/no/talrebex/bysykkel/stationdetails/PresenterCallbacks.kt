/*
 * Declares the calls a screen makes into its presenter: attaching and detaching the view,
 * lifecycle, trip, location and map events, and user actions. attachView hands over the
 * BikeRentalView that the presenter updates.
 */
package no.talrebex.bysykkel.stationdetails

interface PresenterCallbacks {
    fun attachView(view: BikeRentalView)
    fun onDetach()

    fun onPause()
    fun onResume()

    fun onTripStarted()
    fun onTripEnded()

    fun onLocationUpdated()
    fun onStationSelected()

    fun onSearchCleared()

    fun onMapReady()

    fun onTabSelected(position: Int)

    fun refresh()

    fun setRefreshing(isRefreshing: Boolean)

    fun setVisible(isVisible: Boolean)

    fun setLocked(isLocked: Boolean)

    fun clearSelection()

    fun onRetry()

    fun onBackPressed()

    fun dismiss()

    /**
     * Takes four float edges and answers with a Boolean.
     */
    fun isWithinBounds(left: Float, right: Float, top: Float, bottom: Float): Boolean

    fun showError()
    fun showMessage(bodyText: String)

    fun showProgress()
    fun hideProgress()

}
