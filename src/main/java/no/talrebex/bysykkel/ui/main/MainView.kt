/*
 * Declares what the main screen must offer to whatever drives it. It switches screens and reports
 * unlocks, trip start and end, and payment documents. It also shows errors, messages, loading and
 * refresh indicators, breakage reports, extra time and the map. Trip activity and the notification
 * flag can be read back from it.
 */
package no.talrebex.bysykkel.ui.main

import androidx.lifecycle.LiveData
import no.talrebex.bysykkel.model.BrokenBikeBreakageType
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.PaymentDocument
import no.talrebex.bysykkel.model.VehicleCategory

interface MainView {
    fun showScreen(screen: MainView2)

    /**
     * Both arguments are nullable, so an implementation has to handle an unknown bike id or
     * category.
     */
    fun showUnlockedBike(bikeId: String?, category: VehicleCategory?)

    fun showTripEnded()

    fun showTripStarted()
    fun isTripActive(): Boolean

    /**
     * True while the app communicates with the vehicle (unlocking or locking).
     */
    fun observeNotificationsEnabled(): LiveData<Boolean>

    fun setBannerVisible(visible: Boolean)
    fun setActionsEnabled(enabled: Boolean)
    fun showPaymentDocument(paymentDocument: PaymentDocument)
    fun detachView()
    fun hideLoading()

    fun showError(text: String)

    fun setProgressVisible(visible: Boolean)
    fun showBreakdownForm()

    /**
     * Every text argument here is nullable, while the categories list is not.
     */
    fun showBreakageReport(
        title: String?,
        breakdownDate: String?,
        categories: List<BrokenBikeBreakageType>,
        finalBikeCommands: String?)

    /**
     * Gets the resume-time data, currently just the notification-enabled flag.
     */
    fun onResume(mainResumeData: MainResumeData)

    fun setRefreshing(refreshing: Boolean)

    fun showMap()

    fun showMessage(message: String?)

    fun showExtraTime(extraTime: ExtraTime)

    fun showNoBikeAvailable()
}
