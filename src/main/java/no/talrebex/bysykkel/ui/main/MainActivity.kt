/*
 * Hosts the main screen: it builds its dependency subcomponent and injects itself, binds views,
 * creates the trip sheet, adds the stations map fragment and ties settings switches to shared
 * preferences. Lifecycle steps and most view callbacks are forwarded to the injected presenter,
 * while profile, onboarding and error screens are started here directly. Damage-report dialogs
 * call back into this activity, which passes reasons and success on to the report-damage dialog,
 * held in a field or found by its tag. LiveData from the session, connection and active-trip
 * holders is observed for the activity's lifecycle and handed to the presenter.
 */
package no.talrebex.bysykkel.ui.main

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import io.intercom.android.sdk.Intercom
import java.util.Locale
import javax.inject.Inject
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.ConnectionStatus
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.DeepLink
import no.talrebex.bysykkel.IntercomIdentity
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.MainSubcomponent
import no.talrebex.bysykkel.model.BrokenBikeBreakageType
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.PaymentDocument
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.ActiveTripHolder
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.support.SnackbarHelper
import no.talrebex.bysykkel.base.BaseActivity
import no.talrebex.bysykkel.support.pause.PauseTutorialDialog
import no.talrebex.bysykkel.stations.map.StationSelectionListener
import no.talrebex.bysykkel.stationmap.StationsMapFragment
import no.talrebex.bysykkel.unlock.VehicleSelectionFragment
import no.talrebex.bysykkel.ui.bottomsheet.BottomSheetLayout
import no.talrebex.bysykkel.ui.error.ErrorActivity
import no.talrebex.bysykkel.ui.main.damage.ReportDamageFragment
import no.talrebex.bysykkel.ui.main.damage.ReportDamageOtherReasonFragment
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.util.ActivityNavigator

/**
 * Besides the presenter's view contract, it listens to the damage-report dialogs, the pause
 * tutorial dialog and the trip summary's bike and payment clicks, so each of those reaches the
 * presenter or a fragment through methods here.
 */
class MainActivity : BaseActivity(), MainView2, ReportDamageFragment.Listener,
        ReportDamageOtherReasonFragment.Listener, PauseTutorialDialog.Listener,
        ActiveTripInteractor, TripSummaryView.BikeClickListener, TripSummaryView.PaymentClickListener {

    private lateinit var switchStationPolygons: SwitchCompat
    private lateinit var switchCityLimits: SwitchCompat
    private lateinit var switchUnlockDiagnosticsBox: SwitchCompat

    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Set on each bike click and null after recreation, so lookups of the report-damage dialog
     * fall back to its fragment tag.
     */
    private var reportDamageFragment : ReportDamageFragment? = null

    /**
     * Created in onCreate before anything is injected; it is public, so other code can reach the
     * same subcomponent.
     */
    lateinit var mainComponent: MainSubcomponent

    @Inject
    lateinit var presenter: MainView

    @Inject
    lateinit var analytics: Analytics

    /**
     * Layout resource supplied to BaseActivity; every id looked up in bindViews must exist in it.
     */
    override val layoutId: Int
        get() = R.layout.activity_main

    override fun createContentView(): View
        = TODO("not implemented")


    /**
     * Both this and tripStateSheet return the one TripStateSheetView built in initTripStateUI, and
     * throw if read before it runs.
     */
    override val tripSheetListener: TripSheetListener
        get() = tripStateUI

    private lateinit var tripStateUI: TripStateSheetView

    private lateinit var bottomSheetLayout: BottomSheetLayout

    /**
     * Assigned in bindViews; initTripStateUI hands this same object to the trip sheet.
     */
    override lateinit var activeTripStateUIHolder: TopAppBannerView

    private lateinit var fragmentContainer: FrameLayout
    private lateinit var offlineLabel: TextView
    private lateinit var drawerLayout: DrawerLayout

    override val tripStateSheet: TripStateSheetView
        get() = tripStateUI

    override val context: Context
        get() = this

    /**
     * Reads 0 until savePauseTutorialViewings has stored a count; e.g. after saving 3, this
     * returns 3, also after a restart.
     */
    override val pauseTutorialViewings: Int
        get() = sharedPreferences.getInt(PAUSE_TUTORIAL_VIEWINGS_PREF_KEY, 0)

    /**
     * Parsed from the current intent on every read, so it reflects whatever intent the activity
     * holds at that moment.
     */
    override val deepLink: DeepLink?
        get() = DeepLink.fromIntentExtra(intent)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The subcomponent is built and the activity injected before super.onCreate, so presenter
        // and analytics are set before any later step here uses them.
        mainComponent = (application as App).serviceComponent.mainSubcomponentFactory().create()
        mainComponent.injectMainActivity(this)
        super.onCreate(savedInstanceState)
        presenter.showScreen(this)
        window.statusBarColor = ContextCompat.getColor(this, R.color.darkprimary)
        // Loaded before bindSettingsSwitches, which reads and writes these preferences.
        sharedPreferences = getSharedPreferences("bysykkel_preferences", Context.MODE_PRIVATE)

        // Order matters: bindViews fills the lateinit views that initTripStateUI and
        // showStationsMap read, which would otherwise throw UninitializedPropertyAccessException.
        bindViews()

        initTripStateUI()

        showStationsMap()

        bindSettingsSwitches()

        IntercomIdentity.identify()

        Intercom.client().handlePushMessage()

        // The drawer can be opened only when the data store reports superpowers; otherwise it
        // stays locked closed.
        if (DataModelStore.getInstance().hasSuperpowers()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        // react to session state
        SessionState.loggedInLiveData.observe(this) {
            // Each observer is bound to this activity's lifecycle, so values arrive only while it
            // is at least started and the observer is dropped on destroy.
            presenter.setActionsEnabled(it)
        }

        // react to connection status
        ConnectionStatus.statusLiveData.observe(this) {
            presenter.setProgressVisible(it)
        }

        // The active trip id is passed straight to presenter.showMessage each time it changes.
        ActiveTripHolder.tripId.observe(this) {
            presenter.showMessage(it)
        }
    }

    override fun onDestroy() {
        // The trip sheet is reset and the presenter detached before the base class tears down.
        tripStateUI.reset()
        presenter.detachView()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request 7 is handled by the stations map
        if (requestCode == 7) {
            // If the map fragment is not present the result is dropped; any other request code is
            // left to super alone.
            findStationsMapFragment()?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.showTripStarted()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a change made in the system notification settings while away
        // is seen when the user returns.
        val notificationsEnabled = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
        presenter.onResume(MainResumeData(notificationsEnabled))
    }

    override fun onPause() {
        super.onPause()
        presenter.showBreakdownForm()
    }

    override fun onStop() {
        super.onStop()
        presenter.hideLoading()
    }

    override fun showMessageResource(stringId: Int) {
        val message = getString(stringId)
        showSnackbar(message)
    }

    override fun openIntercom() {
        startProfileActivity("Intercom")
    }

    override fun onOtherReasonEntered(otherReason: String) {
        // Only a zero-length string counts as empty: " " is sent as is, while "" is replaced by
        // the localized something-else text.
        if (!otherReason.isEmpty()) {
            sendReportDamageReason(otherReason)
        } else {
            val comment = getString(R.string.broken_vehicle_something_else)
            sendReportDamageReason(comment)
        }
    }

    override fun onShowMore() {
        presenter.showTripEnded()
    }

    override fun hideRefreshing() {
        presenter.setRefreshing(false)
    }

    override fun showGenericError() {
        val message = getString(R.string.error_generic)
        SnackbarHelper.show(this, message, R.drawable.error_icon)
    }

    override fun showPrePauseInfo() {
        // A fresh dialog is created and shown on each call under the tag PrePauseInfo.
        val dialog = PauseTutorialDialog.newInstance()
        dialog.show(supportFragmentManager, "PrePauseInfo")
    }

    override fun savePauseTutorialViewings(numberOfViewings: Int) {
        sharedPreferences.edit().putInt(PAUSE_TUTORIAL_VIEWINGS_PREF_KEY, numberOfViewings).apply()
    }

    override fun openOnboardingForPurchase() {
        // Flags the user as existing and asks onboarding to go to a product purchase.
        val intent = Intent(this, OnboardingActivity::class.java)
        intent.putExtra("key_is_new_user", false)
        intent.putExtra("key_purchase_product", true)
        startActivity(intent)
    }

    override fun showDamageReported() {
        val message = getString(R.string.broken_vehicle_damage_reported)
        SnackbarHelper.show(this, message, R.drawable.ic_illustration_checkmark, -1)
        // The report-damage fragment is kept so it can be told about success here; after a
        // recreation the restored one is found by its tag.
        (reportDamageFragment ?: supportFragmentManager.findFragmentByTag("ReportDamage") as? ReportDamageFragment)?.dismiss()
    }

    override fun openPaymentMethod() {
        startProfileActivity("PaymentMethod")
    }

    override fun hideTripSheet() {
        tripStateUI.hideExplicitly()
    }

    override fun pauseTrip() {
        presenter.setBannerVisible(false)
    }

    override fun resumeTrip() {
        presenter.showMap()
    }

    override fun openProfileSubscreen(profileSubscreen: String?) {
        startProfileActivity(profileSubscreen)
    }

    override fun openTripHistory() {
        startProfileActivity("TripHistory")
    }

    override fun openOrders() {
        startProfileActivity("Orders")
    }

    override fun openInvoices() {
        startProfileActivity("Invoices")
    }

    override fun selectStation(stationId: String) {
        // The fragment is looked up now, not when the post runs; after a one-second delay on the
        // main thread the station is selected only if that fragment exists and implements
        // StationSelectionListener.
        val stationsMapFragment = findStationsMapFragment()
        Handler(mainLooper).postDelayed({
            (stationsMapFragment as? StationSelectionListener)?.selectStation(stationId)
        }, 1000)
    }

    override fun isTripActive(): Boolean {
        return presenter.isTripActive()
    }

    /**
     * Every message shown through here gets the error icon, whatever its content.
     */
    override fun showSnackbar(message: String) {
        SnackbarHelper.show(this, message, R.drawable.error_icon)
    }

    private fun findStationsMapFragment(): StationsMapFragment? {
        return supportFragmentManager.findFragmentByTag(STATIONS_MAP_FRAGMENT_TAG) as? StationsMapFragment
    }

    private fun showStationsMap() {
        // The container is made visible first; the fragment is added only if none with the map tag
        // exists yet.
        fragmentContainer.visibility = View.VISIBLE
        addStationsMapFragment()
    }

    private fun bindSettingsSwitches() {
        // Checked states are restored before listeners are attached, so restoring them writes
        // nothing back; each key defaults to false.
        switchStationPolygons.isChecked = sharedPreferences.getBoolean(SHOW_STATION_POLYGONS_PREF_KEY, false)
        switchCityLimits.isChecked = sharedPreferences.getBoolean(SHOW_CITY_LIMITS_POLYGON_PREF_KEY, false)
        switchUnlockDiagnosticsBox.isChecked = sharedPreferences.getBoolean(SHOW_UNLOCK_DIAGNOSTICS_PREF_KEY, false)

        // Each toggle is persisted at once with apply, which updates the in-memory value
        // immediately and writes to disk in the background.
        switchStationPolygons.setOnCheckedChangeListener { _, checked ->
            sharedPreferences.edit().putBoolean(SHOW_STATION_POLYGONS_PREF_KEY, checked).apply()
        }

        switchCityLimits.setOnCheckedChangeListener { _, checked ->
            sharedPreferences.edit().putBoolean(SHOW_CITY_LIMITS_POLYGON_PREF_KEY, checked).apply()
        }

        switchUnlockDiagnosticsBox.setOnCheckedChangeListener { _, checked ->
            sharedPreferences.edit().putBoolean(SHOW_UNLOCK_DIAGNOSTICS_PREF_KEY, checked).apply()
        }
    }

    private fun initTripStateUI() {
        // The sheet's listeners point back at this activity and it receives the views bindViews
        // found, so this must run after bindViews.
        tripStateUI = TripStateSheetView(this)
        tripStateUI.onReportDamageClickListener = this
        tripStateUI.onPaymentCTAClickListener = this
        tripStateUI.bottomSheetLayout = bottomSheetLayout
        tripStateUI.activeTripUIHolder = activeTripStateUIHolder
    }

    override fun showExtraTime(extraTime: ExtraTime) {
        presenter.showExtraTime(extraTime)
    }

    override fun forceLogout() {
        // If the application is not an App, logout is skipped, but the user is still sent to the
        // onboarding auth screen.
        val app = application as? App
        app?.logout()
        ActivityNavigator.start(this, OnboardingActivity.createAuthIntent(this))
    }

    override fun showNoBikeAvailable() {
        presenter.showNoBikeAvailable()
    }

    override fun showErrorResource(stringResIdForDetailMessage: Int) {
        showErrorScreen(context.getString(stringResIdForDetailMessage))
    }

    override fun showUnlockedBike(vehicleId: String?, floatingBikeCategory: VehicleCategory?) {
        presenter.showUnlockedBike(vehicleId, floatingBikeCategory)
    }


    override fun showErrorScreen(message: String?) {
        // The title is always empty; only the message varies, and a null message is handed on as
        // null.
        ErrorActivity.launchWithMessage(this, "", message)
    }

    override fun showErrorActivity() {
        ErrorActivity.launch(this)
    }

    override fun showAppUpgrade() {
        ErrorActivity.launchWithMessage(this, "", getString(R.string.error_app_upgrade_required))
    }

    override fun showRefreshing() {
        presenter.setRefreshing(true)
    }

    override fun showOfflineLabel() {
        offlineLabel.visibility = View.VISIBLE
    }

    override fun hideOfflineLabel() {
        offlineLabel.visibility = View.GONE
    }

    override fun observeNotificationsEnabled(): LiveData<Boolean> {
        return presenter.observeNotificationsEnabled()
    }

    override fun showBanner() {
        presenter.setBannerVisible(true)
    }

    override fun showVehicleSelection(initialVehicleId: String?, vehicleCategory: VehicleCategory?) {
        VehicleSelectionFragment.newInstance(initialVehicleId!!, vehicleCategory).show(supportFragmentManager, "VehicleSelection")
    }

    override fun onBikeClick(tripId: String, vehicleId: String) {
        // Each click builds a new dialog and replaces the held reference; the ReportDamage tag is
        // what showDamageReported and sendReportDamageReason search for after recreation.
        reportDamageFragment = ReportDamageFragment.newInstance(tripId, vehicleId)
        reportDamageFragment!!.show(supportFragmentManager, "ReportDamage")
    }

    private fun startProfileActivity(profileSubscreen: String?) {
        // A null subscreen adds no extra, so ProfileActivity opens without one; e.g.
        // openTripHistory passes "TripHistory" as EXTRA_PROFILE_SUBSCREEN.
        val intent = Intent(this, ProfileActivity::class.java)
        if (profileSubscreen != null) {
            intent.putExtra("EXTRA_PROFILE_SUBSCREEN", profileSubscreen)
        }
        startActivity(intent)
    }

    /**
     * If neither the held dialog nor one found by tag exists, the reason is dropped without
     * notice.
     */
    private fun sendReportDamageReason(reason: String) {
        (reportDamageFragment ?: supportFragmentManager.findFragmentByTag("ReportDamage") as? ReportDamageFragment)?.sendReason(reason)
    }

    override fun onUnlockCompleted() {
        // As in selectStation, the fragment is captured before the one-second delay, and nothing
        // is scheduled when the map is missing.
        val stationsMapFragment = findStationsMapFragment()
        stationsMapFragment?.let{ fragment ->
            Handler(Looper.getMainLooper()).postDelayed( { fragment.unlockCompleted() }, 1000)
        }
    }

    override fun onStationIdReceived(remoteStationId: String) {
        presenter.showError(remoteStationId)
    }

    override fun onPaymentClick(paymentDocument: PaymentDocument) {
        presenter.showPaymentDocument(paymentDocument)
    }

    private fun bindViews() {
        // Every lateinit view assigned here is read later, so this must run before any other setup
        // step in onCreate.
        fragmentContainer = findViewById(R.id.fragment_container)
        offlineLabel = findViewById(R.id.offline_label)
        bottomSheetLayout = findViewById(R.id.bottomsheet)
        drawerLayout = findViewById(R.id.drawer_layout)
        switchStationPolygons = findViewById(R.id.switch_station_polygons)
        switchCityLimits = findViewById(R.id.switch_city_limits)
        switchUnlockDiagnosticsBox = findViewById(R.id.switch_show_unlock_diagnostics)
        // Created here so it exists before initTripStateUI passes it to the trip sheet.
        activeTripStateUIHolder = TopAppBannerView(findViewById(R.id.trip_app_banner), this)
    }

    fun addStationsMapFragment() {
        // Prevents a second map when the fragment manager has restored one after recreation, or on
        // a repeat call once the first add has run.
        if (findStationsMapFragment() != null) return
        val stationsMapFragment = StationsMapFragment.newInstance(false)
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // commit is asynchronous, so findStationsMapFragment finds this fragment only after the
        // transaction has run.
        transaction.add(R.id.fragment_container, stationsMapFragment, STATIONS_MAP_FRAGMENT_TAG).commit()

        // Logged once per map fragment creation; a map restored by the fragment manager is not added again.
        analytics.screenView("Open tab - " + "Map")
    }

    override fun showReportDamageOtherReason(currentComment: String) {
        val reportDamageOtherReasonFragment = ReportDamageOtherReasonFragment.newInstance(currentComment)
        reportDamageOtherReasonFragment.show(supportFragmentManager, "ReportDamageOtherReason")
    }

    override fun showBreakageReport(tripId: String?, vehicleId: String?, breakageTypes: MutableList<BrokenBikeBreakageType>?, comment: String?) {
        // A null list does nothing: neither the presenter nor analytics is called. Otherwise one
        // brokenBike event is logged per entry, duplicates included.
        breakageTypes?.let {
            presenter.showBreakageReport(tripId, vehicleId, breakageTypes, comment)
            for (type in breakageTypes) {
                // Locale.ROOT keeps upper-casing independent of device language, e.g. "tire"
                // becomes "TIRE" even under a Turkish locale, where default-locale upper-casing
                // would give a dotted capital İ.
                analytics.brokenBike(type.key.uppercase(Locale.ROOT))
            }
        }
    }

    companion object {

        /**
         * Preference keys; renaming any of them leaves stored values unfound, so reads fall back
         * to their defaults.
         */
        private val PAUSE_TUTORIAL_VIEWINGS_PREF_KEY = "NUMBER_OF_PAUSE_TUTORIAL_VIEWINGS"

        private val SHOW_STATION_POLYGONS_PREF_KEY = "showStationPolygons"
        private val SHOW_CITY_LIMITS_POLYGON_PREF_KEY = "showCityLimitsPolygon"
        private val SHOW_UNLOCK_DIAGNOSTICS_PREF_KEY = "showUnlockDiagnostics"

        /**
         * The single tag used both when adding and when looking up the map fragment; a restored
         * fragment is found under it.
         */
        private val STATIONS_MAP_FRAGMENT_TAG = "StationsMap"
    }
}
