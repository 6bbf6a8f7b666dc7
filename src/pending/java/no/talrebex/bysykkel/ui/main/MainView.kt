package no.talrebex.bysykkel.ui.main

import androidx.lifecycle.LiveData
import no.talrebex.bysykkel.model.BrokenBikeBreakageType
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.PaymentDocument
import no.talrebex.bysykkel.model.VehicleCategory

/**
 * Screen contract the main presenter drives.
 */
interface MainView {
    fun showScreen(screen: MainScreen)

    fun showUnlockedBike(bikeId: String, category: VehicleCategory?)

    fun showTripEnded()

    fun showTripStarted()
    fun isTripActive(): Boolean

    /**
     * Null means the notification setting is not known yet.
     */
    fun observeNotificationsEnabled(): LiveData<Boolean?>

    fun setBannerVisible(visible: Boolean)
    fun setActionsEnabled(enabled: Boolean)
    /**
     * Null is accepted when the trip has no payment document.
     */
    fun showPaymentDocument(paymentDocument: PaymentDocument?)
    fun showLoading()
    fun hideLoading()

    fun showError(text: String)

    fun setProgressVisible(visible: Boolean)
    fun showBreakdownForm()

    fun showBreakageReport(
        title: String,
        breakdownDate: String,
        categories: List<BrokenBikeBreakageType>,
        finalBikeCommands: String)

    /**
     * Reapplies state saved before the screen was recreated.
     */
    fun restoreResumeData(mainResumeData: MainResumeData)

    fun setRefreshing(refreshing: Boolean)

    fun showMap()

    fun showMessage(message: String)

    fun showExtraTime(extraTime: ExtraTime?)

    fun showNoBikeAvailable()
}
