package no.talrebex.bysykkel.ui.main

/**
 * Represents the interactor code of active trip. This allows the UI layer to call the business logic.
 */
interface ActiveTripInteractor {
    /**
     * Called by the banner's pause button; the banner disables the button until a new state is
     * shown.
     */
    fun pauseTrip()
    fun resumeTrip()
    fun onShowMore()
    fun isTripActive(): Boolean
}
