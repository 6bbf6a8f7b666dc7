package no.talrebex.bysykkel.ui.main

import android.content.Context
import androidx.lifecycle.LiveData
import no.talrebex.bysykkel.DeepLink
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.VehicleCategory

/**
 * The main screen as its trip presenter, the stations map and the station details drive it.
 */
interface MainView2 {
    val tripSheetListener: TripSheetListener

    var activeTripStateUIHolder: TopAppBannerView

    val tripStateSheet: TripStateSheetView

    val context: Context

    /**
     * How often the pause tutorial was shown.
     */
    val pauseTutorialViewings: Int

    val deepLink: DeepLink?

    fun showMessageResource(stringId: Int)

    fun openIntercom()

    fun hideRefreshing()

    fun showGenericError()

    fun showPrePauseInfo()

    fun savePauseTutorialViewings(numberOfViewings: Int)

    fun openOnboardingForPurchase()

    fun showDamageReported()

    fun openPaymentMethod()

    fun hideTripSheet()

    fun openProfileSubscreen(profileSubscreen: String?)

    fun openTripHistory()

    fun openOrders()

    fun openInvoices()

    fun selectStation(stationId: String)

    fun showSnackbar(message: String)

    fun showExtraTime(extraTime: ExtraTime)

    fun forceLogout()

    fun showNoBikeAvailable()

    fun showErrorResource(stringResIdForDetailMessage: Int)

    fun showUnlockedBike(vehicleId: String?, floatingBikeCategory: VehicleCategory?)

    fun showErrorScreen(message: String?)

    fun showErrorActivity()

    fun showAppUpgrade()

    fun showRefreshing()

    fun showOfflineLabel()

    fun hideOfflineLabel()

    /**
     * True while the app communicates with the vehicle.
     */
    fun observeNotificationsEnabled(): LiveData<Boolean>

    fun showVehicleSelection(initialVehicleId: String?, vehicleCategory: VehicleCategory?)

    fun onUnlockCompleted()

    fun onStationIdReceived(remoteStationId: String)
}
