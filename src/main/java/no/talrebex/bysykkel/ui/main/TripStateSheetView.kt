/*
 * Runs the bottom-sheet panel for a trip, showing one trip step at a time. The owner calls one
 * screen method per trip state. Each screen method fills one of five sheet layouts
 * (initialisation, physical dock, virtual dock, illustration, ended) and switches to it through
 * showSheet, which hides whatever was visible before. Nearly every screen also pushes its headline
 * to activeTripUIHolder and logs its name through trackScreen. The sheet is then brought up either
 * directly by showBottomSheet or through resetStateIfChanged, which keeps it down when the same
 * screen was hidden by the user. Ended and failed screens post a 20-second auto-hide on the view's
 * handler, and the TripSheetListener payment callbacks update the trip summary only while the
 * ended sheet is visible.
 */
package no.talrebex.bysykkel.ui.main

import android.animation.LayoutTransition
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import java.util.Locale
import java.util.concurrent.TimeUnit
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.StatusLogger
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.Gestalt.TranslationId
import no.talrebex.bysykkel.model.Gestalt.TranslationId.TALKING_TO_VEHICLE
import no.talrebex.bysykkel.model.Gestalt.TranslationId.TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY
import no.talrebex.bysykkel.model.Gestalt.TranslationId.TRIP_LOCK_NOW
import no.talrebex.bysykkel.model.Gestalt.TranslationId.TRIP_LOCK_WHEN_READY
import no.talrebex.bysykkel.model.Gestalt.TranslationId.TRIP_VEHICLE_RETURNED
import no.talrebex.bysykkel.model.Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON
import no.talrebex.bysykkel.model.PaymentFailureReason
import no.talrebex.bysykkel.model.PostTripInvoice
import no.talrebex.bysykkel.model.PostTripOrder
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.ui.bottomsheet.BottomSheetLayout

/**
 * activeTripUIHolder must be set before any screen method runs, because setActiveTripText and
 * setupSheetTripEnded dereference it with !! and throw NullPointerException on null.
 * bottomSheetLayout may stay null: every call on it is null-safe, so showing, expanding,
 * dismissing and touch handling are then skipped.
 */
class TripStateSheetView : LinearLayout, TripSheetListener {
    /**
     * Host sheet that this view is placed into by showBottomSheet. Touch listeners set on it by
     * the screen methods stay in place until another screen replaces them.
     */
    var bottomSheetLayout: BottomSheetLayout? = null
    var activeTripUIHolder: TopAppBannerView? = null
    private lateinit var tripInfoContainer: RelativeLayout
    private lateinit var sheetInitialisation: ConstraintLayout
    private lateinit var sheetPhysicalDockAction: ConstraintLayout
    private lateinit var sheetVirtualDockAction: ConstraintLayout
    private lateinit var sheetIllustration: ConstraintLayout
    private lateinit var sheetEnded: ConstraintLayout
    private lateinit var sheetEndedHideBtn: Button
    private lateinit var tripSummaryView: TripSummaryView
    /**
     * The auto-hide task posted by scheduleAutoHide. The previous task is removed before a new one
     * is created, so scheduleAutoHide leaves at most one of its tasks pending.
     */
    private var hideRunnable: Runnable? = null
    /**
     * Empty means no screen is remembered as hidden. Otherwise it holds the screen name read by
     * hideExplicitly, which resetStateIfChanged compares against to decide whether to re-show the
     * sheet.
     */
    private var currentScreen: String = ""
    /**
     * These listeners are only read while binding the ended sheet in bindTripSummary. A change
     * made later takes effect at the next successful-end screen.
     */
    var onReportDamageClickListener: TripSummaryView.BikeClickListener? = null
    var onPaymentCTAClickListener: TripSummaryView.PaymentClickListener? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    /**
     * The names logged here are the same strings that several screens pass to resetStateIfChanged,
     * and hideExplicitly reads StatusLogger.lastUiMessage back into currentScreen.
     */
    private fun trackScreen(screenName: String) {
        StatusLogger.logUiMessage(screenName)
    }

    /**
     * Chooses the charge display by the runtime type of the trip's payment document. No document
     * hides both the charge rows and the payment status. An order shows the order. An invoice
     * shows the rental cost and the invoice note. Any other document type leaves the rows as they
     * were.
     */
    private fun bindPaymentDocument(trip: Trip) {
        val paymentDocument = trip.paymentDocument
        if (paymentDocument == null) {
            timber.log.Timber.d("Trip does not have associated payment document.")
            tripSummaryView.hideChargeRows()
            tripSummaryView.hidePaymentStatus()
        } else if (paymentDocument is PostTripOrder) {
            tripSummaryView.showChargeRows()
            tripSummaryView.showOrder(paymentDocument)
        } else if (paymentDocument is PostTripInvoice) {
            tripSummaryView.showChargeRows()
            // An invoice with no rental details shows a total of 0.0.
            tripSummaryView.showTotalAmount(trip.rentalDetails?.cost ?: 0.0)
            tripSummaryView.showInvoiceAdded()
        }
    }

    /**
     * Null, empty and whitespace-only text all count as missing. INVISIBLE keeps the view's space
     * in the layout, unlike the GONE used when the whole station is missing.
     */
    private fun setTextOrHide(view: TextView, text: String?) {
        if (text.isNullOrBlank()) {
            view.visibility = INVISIBLE
        } else {
            view.visibility = VISIBLE
            view.text = text
        }
    }

    /**
     * Fills the ended sheet's illustration, title and optional subtitle. A null or blank subtitle
     * is removed with GONE, so the successful-end screen, which passes "", never shows one.
     */
    private fun setEndedSheetContent(@DrawableRes imageRes: Int, title: String, subtitle: String?) {
        val image = sheetEnded.findViewById<ImageView>(R.id.iv_trip_sheet_ended_illustration)
        val titleView = sheetEnded.findViewById<TextView>(R.id.tv_trip_sheet_ended_title)
        val subtitleView = sheetEnded.findViewById<TextView>(R.id.tv_trip_sheet_ended_text)
        image.setImageResource(imageRes)
        titleView.text = title
        if (!subtitle.isNullOrBlank()) {
            subtitleView.text = subtitle
            subtitleView.visibility = VISIBLE
        } else {
            subtitleView.visibility = GONE
        }
    }

    /**
     * The payment rows are bound before the trip itself. The payment action is attached only when
     * a payment document exists, and the summary is made visible last because showTripCancelled
     * hides it.
     */
    private fun bindTripSummary(from: Station?, to: Station?, trip: Trip) {
        bindPaymentDocument(trip)
        tripSummaryView.bindTrip(trip, from, to, onReportDamageClickListener)
        trip.paymentDocument?.let { paymentDocument ->
            tripSummaryView.setPaymentAction(paymentDocument, onPaymentCTAClickListener)
        }
        tripSummaryView.visibility = VISIBLE
    }

    /**
     * Throws NullPointerException when activeTripUIHolder is null or when text is null, for
     * example when a null string reaches showCommunicating.
     */
    private fun setActiveTripText(text: String?) {
        activeTripUIHolder!!.showIdleState(text!!)
    }

    /**
     * Example: after the user hides "showTripAwaitingWakeOnResume", a repeat of that screen finds
     * equal names and leaves the sheet down. Any other name clears the remembered screen and shows
     * the sheet, so a later repeat of the hidden screen will show it again.
     */
    private fun resetStateIfChanged(newScreen: String) {
        if (currentScreen != newScreen) {
            currentScreen = ""
            showBottomSheet()
        }
    }

    /**
     * Switches only when the target sheet is not already visible. Calling this again for the
     * current sheet just leaves the freshly bound content in place, without hiding and re-showing
     * it.
     */
    private fun showSheet(sheet: ConstraintLayout) {
        if (sheet.visibility != View.VISIBLE) {
            hideVisibleChildren(tripInfoContainer)
            sheet.visibility = View.VISIBLE
        }
    }

    /**
     * The logo is shown only when the stored sponsor is OBOS and is removed otherwise. A null view
     * is ignored.
     */
    private fun setSponsorLogo(sponsorLogo: ImageView?) {
        sponsorLogo?.run {
            if (DataModelStore.getInstance().sponsor == SystemMetadata.Sponsor.OBOS) {
                visibility = VISIBLE
                setImageResource(R.drawable.obos_sponsorship_logo_for_dark_background)
            } else {
                visibility = GONE
            }
        }
    }

    /**
     * A missing station removes both lines with GONE. A present station hides any blank line
     * individually with INVISIBLE, and its subtitle is shown upper-cased.
     */
    private fun bindStationInfo(from: Station?, fromTitle: TextView, fromSubtitle: TextView) {
        if (from != null) {
            setTextOrHide(fromTitle, from.title)
            setTextOrHide(fromSubtitle, from.subtitle.uppercaseOrNull())
        } else {
            fromTitle.visibility = GONE
            fromSubtitle.visibility = GONE
        }
    }

    /**
     * Upper-cases with the device's default locale, so the result can differ between languages.
     * Null passes through as null.
     */
    private fun String?.uppercaseOrNull(): String? {
        return this?.uppercase(Locale.getDefault())
    }

    /**
     * Only VISIBLE children are changed to GONE. Children that are already INVISIBLE or GONE keep
     * their state.
     */
    private fun hideVisibleChildren(parent: ViewGroup) {
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            if (parent.getChildAt(i).visibility == View.VISIBLE) {
                parent.getChildAt(i).visibility = View.GONE
            }
        }
    }

    /**
     * Shared by the ended, cancelled and failed screens. On expiry it hides the top banner and
     * dismisses the sheet if it is showing.
     */
    private fun scheduleAutoHide() {
        // Hide the sheet automatically after 20 seconds
        cancelScheduledHide(hideRunnable)
        hideRunnable = Runnable {
            activeTripUIHolder?.hide()
            hideBottomSheetIfShowing()
        }
        hideRunnable?.let {
            // View.getHandler is null while the view is detached, so nothing is posted then. 20
            // seconds converts to 20000 ms.
            handler?.postDelayed(it, TimeUnit.SECONDS.toMillis(20))
        }
    }

    /**
     * Removes the given task from the handler queue if one is pending. It does nothing when either
     * the task or the handler is null.
     */
    private fun cancelScheduledHide(runnable: Runnable?) {
        runnable?.let {
            handler?.removeCallbacks(runnable)
        }
    }

    private fun initViews() {
        // In the layout editor the content is not inflated.
        if (!isInEditMode) {
            inflate(context, R.layout.trip_state_sheets, this)
        }
        // The transition animates the visibility changes that the sheet switching makes inside
        // this layout.
        layoutTransition = LayoutTransition()
        background = ResourcesCompat.getDrawable(resources, R.color.primary, null)
        orientation = VERTICAL

        tripInfoContainer = findViewById(R.id.sheet_info_container)
        sheetInitialisation = findViewById(R.id.sheet_trip_initialisation)
        sheetPhysicalDockAction = findViewById(R.id.sheet_physical_dock_action)
        sheetVirtualDockAction = findViewById(R.id.sheet_virtual_dock_action)
        sheetIllustration = findViewById(R.id.sheet_illustration)
        sheetEnded = findViewById(R.id.sheet_info_trip_ended)
        sheetEndedHideBtn = sheetEnded.findViewById(R.id.btn_sheet_ended_hide)
        tripSummaryView = sheetEnded.findViewById(R.id.trip_summary)
        // Starting from a state with every sheet hidden ensures that exactly one sheet is shown at
        // first.
        hideVisibleChildren(tripInfoContainer)
        // Initially, only the initialisation sheet is shown
        sheetInitialisation.visibility = VISIBLE
    }

    /**
     * The subtitle must be non-null, and blank text removes it. When the hide button is requested,
     * its click listener is set again on every call, and it routes to hideExplicitly.
     */
    private fun showIllustrationSheet(imageRes: Int, title: String?, subtitle: String, showHideButton: Boolean) {
        val image = sheetIllustration.findViewById<ImageView>(R.id.trip_sheet_illustration)
        val titleTextView = sheetIllustration.findViewById<TextView>(R.id.tv_trip_sheet_title)
        val subtitleTextView = sheetIllustration.findViewById<TextView>(R.id.tv_trip_sheet_subtitle)
        val hideButton = sheetIllustration.findViewById<Button>(R.id.btn_sheet_illustration_hide)

        image.setImageResource(imageRes)
        titleTextView.text = title

        if (subtitle.isNotBlank()) {
            subtitleTextView.visibility = VISIBLE
            subtitleTextView.text = subtitle
        } else {
            subtitleTextView.visibility = GONE
        }

        if (showHideButton) {
            hideButton.visibility = VISIBLE
            hideButton.setOnClickListener {
                hideExplicitly()
            }
        } else {
            hideButton.visibility = View.GONE
        }
    }

    /**
     * Used by both the cancelled and the successful-end screens. It marks the banner as ended and
     * switches to the ended sheet. It then lets touches pass through, re-shows the sheet unless
     * this screen was hidden by the user, and always restarts the 20-second auto-hide, even when
     * the sheet stays down.
     */
    private fun setupSheetTripEnded(sourceLogMessage: String) {
        activeTripUIHolder!!.showEndedState()
        showSheet(sheetEnded)
        // Returning false leaves touches to the layout's own handling. The unlock screens install
        // a listener that returns true, which consumes the touches.
        bottomSheetLayout?.setOnTouchListener { _, _ -> false }
        sheetEndedHideBtn.setOnClickListener {
            hideExplicitly()
        }
        resetStateIfChanged(sourceLogMessage)
        scheduleAutoHide()
    }

    /** Cancels the scheduled auto-hide and clears the held references */
    fun reset() {
        // Once the references are cleared, any screen method throws until activeTripUIHolder is
        // set again, and the sheet calls become no-ops until bottomSheetLayout is set again.
        cancelScheduledHide(hideRunnable)
        activeTripUIHolder = null
        bottomSheetLayout = null
        onReportDamageClickListener = null
        onPaymentCTAClickListener = null
    }

    // * * * Sheet screens * * * //
    fun showCommunicating(text: String?) {
        // The text goes to both the top banner and the message line, while the station lines and
        // sponsor logo are removed. Any pending auto-hide is cancelled, and the sheet is shown
        // directly, regardless of a screen the user hid earlier.
        trackScreen("showCommunicating")
        setActiveTripText(text)
        cancelScheduledHide(hideRunnable)
        val message1 = sheetInitialisation.findViewById<TextView>(R.id.tv_station_title)
        val message2 = sheetInitialisation.findViewById<TextView>(R.id.tv_station_subtitle)
        val sponsorLogo = sheetInitialisation.findViewById<ImageView>(R.id.sponsor_logo)
        val message = sheetInitialisation.findViewById<TextView>(R.id.tv_message)

        message1.visibility = GONE
        message2.visibility = GONE
        message.text = text
        sponsorLogo.visibility = GONE
        showSheet(sheetInitialisation)
        showBottomSheet()
    }

    /**
     * Disables peek-on-dismiss before showing, and acts only when the sheet is not already up.
     * Calling it repeatedly is therefore harmless.
     */
    fun showBottomSheet() {
        bottomSheetLayout?.run {
            if (!isSheetShowing()) {
                setPeekOnDismiss(false)
                showWithSheetView(this@TripStateSheetView)
            }
        }
    }

    /**
     * The illustration sheet carries the translated lock prompt as its title and a fixed
     * description about the lights. The hide button is not shown.
     */
    fun showTripAwaitingBoltLockArmed() {
        trackScreen("showTripAwaitingBoltLockArmed")

        val message = Gestalt.current().form(context, TRIP_LOCK_WHEN_READY)
        setActiveTripText(message)
        val description = context.getString(R.string.lights_will_animate_when_ready)
        showIllustrationSheet(R.drawable.ic_illustration_bolt_locking, message, description, false)
        showSheet(sheetIllustration)
        showBottomSheet()
    }

    /**
     * The empty subtitle removes the description line, and the hide button is not shown.
     */
    fun showTripAwaitingBoltLocked() {
        trackScreen("showTripAwaitingBoltLocked")

        val message = Gestalt.current().form(context, TRIP_LOCK_NOW)
        setActiveTripText(message)
        showIllustrationSheet(R.drawable.ic_illustration_bolt_locking, message, "", false)
        showSheet(sheetIllustration)
        showBottomSheet()
    }

    /**
     * The dock number is formatted into the translated prompt and also shown in its own field. The
     * wake-time notice and the hide button are removed, and the sheet is forced up and expanded.
     */
    fun showTripAwaitingUnlockInteractionFromPhysicalDock(from: Station?, dockNumber: String?) {
        trackScreen("showTripAwaitingUnlockInteractionFromPhysicalDock")

        val message = context.getString(
            Gestalt.current().translationIdToStringRes(
                TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON
            ),
            dockNumber
        )
        setActiveTripText(message)
        val stationTitleView = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_station_title)
        val stationSubtitleView = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_station_subtitle)
        val tvDockNumber = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_dock_number)
        val tvMessage =
            sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_physical_dock_action_message)
        val sponsorLogo = sheetPhysicalDockAction.findViewById<ImageView>(R.id.sponsor_logo)
        val tvMaybeTakeLonger =
            sheetPhysicalDockAction.findViewById<TextView>(R.id.may_take_time_to_wakeup_notice)
        val hideButton =
            sheetPhysicalDockAction.findViewById<Button>(R.id.btn_trip_sheet_physical_dock_action_hide)
        bindStationInfo(from, stationTitleView, stationSubtitleView)
        // A null or "?" dock number only produces a debug log; the value is still displayed as
        // given.
        if (dockNumber == null || dockNumber == "?") {
            timber.log.Timber.d("showTripAwaitingUnlockInteractionFromPhysicalDock, dockNumber=$dockNumber")
        }
        tvDockNumber.text = dockNumber
        tvMessage.text = message
        setSponsorLogo(sponsorLogo)
        tvMaybeTakeLonger.visibility = View.GONE
        hideButton.visibility = View.GONE
        showSheet(sheetPhysicalDockAction)
        // Consumes every touch delivered to the sheet layout while this screen is up.
        bottomSheetLayout?.setOnTouchListener { _, _ -> true }
        showBottomSheet()
        bottomSheetLayout?.expandSheet()
    }

    /**
     * Same flow as the physical-dock prompt, but it shows the vehicle name and public number
     * instead of a dock number. It does not touch the sponsor logo.
     */
    fun showTripAwaitingUnlockInteractionFromVirtualDock(from: Station?, vehicleName: String?, publicVehicleNumber: String?) {
        trackScreen("showTripAwaitingUnlockInteractionFromVirtualDock")

        val message = Gestalt.current().form(context, UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
        setActiveTripText(message)
        val stationTitleView = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_station_title)
        val stationSubtitleView = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_station_subtitle)
        val tvVehicleName = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_vehicle_name)
        val tvVehicleNumber = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_vehicle_number)
        val tvMessage = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_virtual_dock_action_message)
        val tvMaybeTakeLonger = sheetVirtualDockAction.findViewById<TextView>(R.id.may_take_time_to_wakeup_notice)
        val hideButton = sheetVirtualDockAction.findViewById<Button>(R.id.btn_trip_sheet_virtual_dock_action_hide)
        bindStationInfo(from, stationTitleView, stationSubtitleView)
        tvVehicleName.text = vehicleName
        tvVehicleNumber.text = publicVehicleNumber
        tvMessage.text = message
        tvMaybeTakeLonger.visibility = View.GONE
        hideButton.visibility = View.GONE
        showSheet(sheetVirtualDockAction)
        bottomSheetLayout?.setOnTouchListener { _, _ -> true }
        showBottomSheet()
        bottomSheetLayout?.expandSheet()
    }

    /**
     * Same sheet and touch handling as the press-the-button prompt, but with the pickup prompt
     * followed by a second line of text.
     */
    fun showTripAwaitingVehicleUnlockFromPhysicalDock(from: Station?, dockNumber: String?) {
        trackScreen("showTripAwaitingVehicleUnlockFromPhysicalDock")

        val message = context.getString(
            Gestalt.current().translationIdToStringRes(
                TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK
            ),
            dockNumber
        )
        setActiveTripText(message)
        val stationTitleView = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_station_title)
        val stationSubtitleView = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_station_subtitle)
        val tvDockNumber = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_dock_number)
        val tvMessage =
            sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_physical_dock_action_message)
        val sponsorLogo = sheetPhysicalDockAction.findViewById<ImageView>(R.id.sponsor_logo)
        val tvMaybeTakeLonger =
            sheetPhysicalDockAction.findViewById<TextView>(R.id.may_take_time_to_wakeup_notice)
        val hideButton =
            sheetPhysicalDockAction.findViewById<Button>(R.id.btn_trip_sheet_physical_dock_action_hide)
        bindStationInfo(from, stationTitleView, stationSubtitleView)
        tvDockNumber.text = dockNumber

        // trimIndent strips the shared leading indent. The result is the prompt and the
        // enjoy-your-trip text on two separate lines.
        tvMessage.text = """
               $message
               ${context.getString(R.string.enjoy_your_trip)}
               """.trimIndent()
        setSponsorLogo(sponsorLogo)
        tvMaybeTakeLonger.visibility = View.GONE
        hideButton.visibility = View.GONE
        showSheet(sheetPhysicalDockAction)
        bottomSheetLayout?.setOnTouchListener { _, _ -> true }
        showBottomSheet()
        bottomSheetLayout?.expandSheet()
    }

    fun showTripAwaitingVehicleUnlockFromVirtualDock(
        fromStation: Station?,
        vehicleName: String?,
        vehicleNumber: String?
    ) {
        trackScreen("showTripAwaitingVehicleUnlockFromVirtualDock")

        // Example: name "Ola" and number "123" give "Ola (123)"; a blank name gives just "123".
        // The result is formatted into the pickup prompt.
        val bikeNameAndOrPublicNumber = if (vehicleName.isNullOrBlank()) {
            // Only show public number
            vehicleNumber
        } else {
            // Show both vehicle name and public number
            "$vehicleName ($vehicleNumber)"
        }
        val message = context.getString(
            Gestalt.current().translationIdToStringRes(
                TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE
            ),
            bikeNameAndOrPublicNumber
        )
        setActiveTripText(message)

        val stationTitleView = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_station_title)
        val stationSubtitleView = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_station_subtitle)
        val tvVehicleName = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_vehicle_name)
        val tvVehicleNumber = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_vehicle_number)
        val tvMessage = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_virtual_dock_action_message)
        val tvMaybeTakeLonger = sheetVirtualDockAction.findViewById<TextView>(R.id.may_take_time_to_wakeup_notice)
        val hideButton = sheetVirtualDockAction.findViewById<Button>(R.id.btn_trip_sheet_virtual_dock_action_hide)
        bindStationInfo(fromStation, stationTitleView, stationSubtitleView)
        tvVehicleName.text = vehicleName
        tvVehicleNumber.text = vehicleNumber

        tvMessage.text = message
        tvMaybeTakeLonger.visibility = View.GONE
        hideButton.visibility = View.GONE
        showSheet(sheetVirtualDockAction)
        bottomSheetLayout?.setOnTouchListener { _, _ -> true }
        showBottomSheet()
        bottomSheetLayout?.expandSheet()
    }

    /**
     * Each payment callback here forwards to the trip summary only while the ended sheet is
     * visible. Calls arriving while any other sheet is shown are dropped.
     */
    override fun showPaymentMethod(cardDisplayBrand: String, last4Digits: String) {
        if (sheetEnded.visibility == View.VISIBLE) {
            tripSummaryView.showCharged(cardDisplayBrand, last4Digits)
        }
    }

    /**
     * Reuses the physical-dock sheet but shows the wake-time notice and a hide button, and removes
     * the sponsor logo. Unlike the unlock prompts, it neither expands the sheet nor changes touch
     * handling, and it shows the sheet only through resetStateIfChanged.
     */
    fun showTripAwaitingWakeFromPhysicalDock(from: Station?, dockNumber: String?) {
        trackScreen("showTripAwaitingWakeFromPhysicalDock")

        val message = context.getString(
            Gestalt.current().translationIdToStringRes(
                TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON
            ),
            dockNumber
        )
        setActiveTripText(message)
        val stationTitle = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_station_title)
        val stationSubtitle = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_station_subtitle)
        val tvMessage =
            sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_physical_dock_action_message)
        val tvMaybeTakeLonger =
            sheetPhysicalDockAction.findViewById<TextView>(R.id.may_take_time_to_wakeup_notice)
        val hideButton =
            sheetPhysicalDockAction.findViewById<Button>(R.id.btn_trip_sheet_physical_dock_action_hide)
        val tvDockNumber = sheetPhysicalDockAction.findViewById<TextView>(R.id.tv_dock_number)
        val sponsorLogo = sheetPhysicalDockAction.findViewById<ImageView>(R.id.sponsor_logo)
        bindStationInfo(from, stationTitle, stationSubtitle)
        if (dockNumber == null || dockNumber == "?") {
            timber.log.Timber.d("showTripAwaitingWakeFromPhysicalDock, dockNumber=$dockNumber")
        }
        tvDockNumber.text = dockNumber

        tvMessage.text = message
        sponsorLogo.visibility = GONE
        tvMaybeTakeLonger.visibility = VISIBLE
        hideButton.visibility = VISIBLE
        hideButton.setOnClickListener {
            hideExplicitly()
        }
        showSheet(sheetPhysicalDockAction)
        // The sheet stays down if the user already hid this same screen.
        resetStateIfChanged("showTripAwaitingWakeFromPhysicalDock")
    }

    /**
     * Forwarded only while the ended sheet is visible, like the other payment callbacks.
     */
    override fun showPaymentFailure(
        paymentFailureReason: PaymentFailureReason,
        cardDisplayBrand: String,
        last4Digits: String
    ) {
        if (sheetEnded.visibility == View.VISIBLE) {
            tripSummaryView.showPaymentFailure(paymentFailureReason, cardDisplayBrand, last4Digits)
        }
    }

    override fun showPaymentProcessing() {
        if (sheetEnded.visibility == View.VISIBLE) {
            tripSummaryView.hideProgress()
        }
    }

    /**
     * Virtual-dock counterpart of the physical wake screen. It has the same notice, the same hide
     * button and the same reliance on resetStateIfChanged.
     */
    fun showTripAwaitingWakeFromVirtualDock(
        fromStation: Station?,
        vehicleName: String?,
        vehicleNumber: String?
    ) {
        trackScreen("showTripAwaitingWakeFromVirtualDock")

        val message = Gestalt.current().form(context, UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
        setActiveTripText(message)
        val stationTitle = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_station_title)
        val stationSubtitle = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_station_subtitle)
        val tvMessage =
            sheetVirtualDockAction.findViewById<TextView>(R.id.tv_virtual_dock_action_message)
        val tvMaybeTakeLonger =
            sheetVirtualDockAction.findViewById<TextView>(R.id.may_take_time_to_wakeup_notice)
        val hideButton =
            sheetVirtualDockAction.findViewById<Button>(R.id.btn_trip_sheet_virtual_dock_action_hide)
        val tvVehicleName = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_vehicle_name)
        val tvVehicleNumber = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_vehicle_number)
        bindStationInfo(fromStation, stationTitle, stationSubtitle)
        tvVehicleName.text = vehicleName
        tvVehicleNumber.text = vehicleNumber
        tvMessage.text = message
        tvMaybeTakeLonger.visibility = VISIBLE
        hideButton.visibility = VISIBLE
        hideButton.setOnClickListener {
            hideExplicitly()
        }
        showSheet(sheetVirtualDockAction)
        resetStateIfChanged("showTripAwaitingWakeFromVirtualDock")
    }

    override fun showPaymentReceiptMissing() {
        if (sheetEnded.visibility == View.VISIBLE) {
            tripSummaryView.hidePaymentStatus()
        }
    }

    override fun showTripSummaryMessage(text: String) {
        if (sheetEnded.visibility == View.VISIBLE) {
            tripSummaryView.showCustomStatus(text)
        }
    }

    /**
     * Used when no station is known: both station lines are removed instead of being bound.
     * Otherwise it matches the virtual-dock wake screen.
     */
    fun showTripAwaitingWakeOnResume(vehicleName: String?, vehicleNumber: String?) {
        trackScreen("showTripAwaitingWakeOnResume")

        val message = Gestalt.current().form(context, UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
        setActiveTripText(message)

        val fromTitle = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_station_title)
        val fromSubtitle = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_station_subtitle)
        val tvMessage =
            sheetVirtualDockAction.findViewById<TextView>(R.id.tv_virtual_dock_action_message)
        val tvMaybeTakeLonger =
            sheetVirtualDockAction.findViewById<TextView>(R.id.may_take_time_to_wakeup_notice)
        val hideButton =
            sheetVirtualDockAction.findViewById<Button>(R.id.btn_trip_sheet_virtual_dock_action_hide)
        val tvVehicleName = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_vehicle_name)
        val tvVehicleNumber = sheetVirtualDockAction.findViewById<TextView>(R.id.tv_vehicle_number)
        fromTitle.visibility = GONE
        fromSubtitle.visibility = GONE
        tvVehicleName.text = vehicleName
        tvVehicleNumber.text = vehicleNumber
        tvMessage.text = message
        tvMaybeTakeLonger.visibility = VISIBLE
        hideButton.visibility = VISIBLE
        hideButton.setOnClickListener {
            hideExplicitly()
        }
        showSheet(sheetVirtualDockAction)
        resetStateIfChanged("showTripAwaitingWakeOnResume")
    }

    override fun showTripSummaryError(text: String?) {
        if (sheetEnded.visibility == View.VISIBLE) {
            tripSummaryView.showProcessing(text)
        }
    }

    /**
     * The screen name includes the direction, for example "showTripBoltJammed - LOCK". A screen
     * hidden for one direction is therefore still shown for the other. LOCK selects the locking
     * text and illustration, and UNLOCK selects the unlocking ones.
     */
    fun showTripBoltJammed(direction: BoltDirection) {
        val sourceMessage = "showTripBoltJammed - $direction"
        trackScreen(sourceMessage)

        val message = context.getString(R.string.ringlock_issue_please_check)
        setActiveTripText(message)
        val description: String = if (direction == BoltDirection.LOCK) {
            context.getString(R.string.ringlock_issue_during_lock)
        } else {
            context.getString(R.string.ringlock_issue_during_unlock)
        }
        @DrawableRes val illustrationId: Int =
            if (direction == BoltDirection.LOCK) R.drawable.ic_ringlock_issue_during_locking else R.drawable.ic_ringlock_issue_during_unlocking
        showIllustrationSheet(illustrationId, message, description, false)
        showSheet(sheetIllustration)
        resetStateIfChanged(sourceMessage)
    }

    enum class BoltDirection {
        UNLOCK, LOCK
    }

    /**
     * Only CANCEL_BECAUSE_NOT_PICKED_UP gets the not-picked-up description; every other reason
     * gets the generic one. The same title goes to the banner and to the ended sheet.
     */
    fun showTripCancelled(cancelReason: CancelReason) {
        trackScreen("showTripCancelled")

        val title = context.getString(R.string.error_trip_cancelled_title)
        val subtitle = if (cancelReason == CancelReason.CANCEL_BECAUSE_NOT_PICKED_UP) {
            context.getString(R.string.error_vehicle_not_picked_up_description)
        } else {
            context.getString(R.string.error_trip_cancelled_description)
        }

        setActiveTripText(title)
        setEndedSheetContent(R.drawable.ic_warning, title, subtitle)
        // There is no trip to summarise, so the summary is hidden. bindTripSummary makes it
        // visible again on the next successful end.
        tripSummaryView.visibility = View.GONE
        setupSheetTripEnded("showTripCancelled")
    }

    /**
     * Binds the return message, then the trip summary with its payment state, and only then
     * switches to the ended sheet through setupSheetTripEnded.
     */
    fun showTripEndedSuccessfully(from: Station?, to: Station?, trip: Trip) {
        trackScreen("showTripEndedSuccessfully")

        val message = Gestalt.current().form(context, TRIP_VEHICLE_RETURNED)
        setActiveTripText(message)

        // A null translation becomes an empty title here, although setActiveTripText above
        // requires a non-null message.
        setEndedSheetContent(
            R.drawable.ic_illustration_checkmark,
            message.orEmpty(),
            ""
        )

        bindTripSummary(from, to, trip)
        setupSheetTripEnded("showTripEndedSuccessfully")
    }

    /**
     * The reason text, or the translated retry prompt, becomes the illustration title with no
     * subtitle. A hide button is offered, touches pass through, the sheet is shown directly, and
     * the 20-second auto-hide starts.
     */
    fun showTripFailed(cancelReason: String?) {
        trackScreen("showTripFailed")

        val errorMessageTitle = context.getString(R.string.unlock_failed)
        setActiveTripText(errorMessageTitle)
        // TextUtils.isEmpty treats null and "" as missing, so a whitespace-only reason is shown as
        // given.
        val errorMessageDescription =
            if (TextUtils.isEmpty(cancelReason)) Gestalt.current()
                .form(context, TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY) else cancelReason
        showIllustrationSheet(
            R.drawable.ic_warning,
            errorMessageDescription,
            "",
            true
        )
        showSheet(sheetIllustration)
        bottomSheetLayout?.setOnTouchListener { _, _ -> false }
        showBottomSheet()
        scheduleAutoHide()
    }

    /**
     * Dismisses the sheet without first checking whether it is showing, unlike
     * hideBottomSheetIfShowing.
     */
    fun hideBottomSheet() {
        bottomSheetLayout?.dismissSheet()
    }

    /**
     * LOCK selects the retry-docking texts and UNLOCK the retry-undocking texts. The title is used
     * for both the banner and the illustration, and the direction-specific screen name lets each
     * direction be hidden separately.
     */
    fun showTripPhysicalDockJammed(direction: BoltDirection) {
        val sourceMessage = "showTripPhysicalDockJammed - $direction"
        trackScreen(sourceMessage)

        val title: String
        val description: String
        if (direction == BoltDirection.LOCK) {
            title = context.getString(R.string.retry_docking_title)
            description = context.getString(R.string.retry_docking_paragraph)
        } else {
            title = context.getString(R.string.retry_undock_title)
            description = context.getString(R.string.retry_undock_paragraph)
        }
        setActiveTripText(title)
        showIllustrationSheet(R.drawable.ic_warning, title, description, true)
        showSheet(sheetIllustration)
        bottomSheetLayout?.setOnTouchListener { _, _ -> false }
        resetStateIfChanged(sourceMessage)
    }

    /**
     * Hides the bottom sheet if it is showing and remembers which screen was hidden
     */
    fun hideExplicitly() {
        // Remember what screen was hidden explicitly
        currentScreen = StatusLogger.lastUiMessage
        // Whatever screen name StatusLogger last recorded is remembered, so resetStateIfChanged
        // keeps the sheet down when that same screen is requested again.
        timber.log.Timber.d("Explicitly hidden: $currentScreen")
        hideBottomSheetIfShowing()
    }

    /**
     * Marks the start of a trip flow. It forgets any screen the user hid earlier and cancels a
     * pending auto-hide left over from an earlier trip, so the new trip's sheet is not dismissed
     * 20 seconds later.
     */
    fun showTripStarting(from: Station?) {
        currentScreen = ""
        trackScreen("showTripStarting")

        val message = Gestalt.current().form(context, TALKING_TO_VEHICLE)
        setActiveTripText(message)
        cancelScheduledHide(hideRunnable)
        val tvStationTitle = sheetInitialisation.findViewById<TextView>(R.id.tv_station_title)
        val tvStationSubtitle = sheetInitialisation.findViewById<TextView>(R.id.tv_station_subtitle)
        val sponsorLogo = sheetInitialisation.findViewById<ImageView>(R.id.sponsor_logo)
        val tvMessage = sheetInitialisation.findViewById<TextView>(R.id.tv_message)

        bindStationInfo(from, tvStationTitle, tvStationSubtitle)
        tvMessage.text = message
        setSponsorLogo(sponsorLogo)

        showSheet(sheetInitialisation)
        showBottomSheet()
    }

    //  * * * Utility * * *   //
    private fun hideBottomSheetIfShowing() {
        // Dismisses only when the sheet is up. Used by hideExplicitly and by the auto-hide task.
        bottomSheetLayout?.run {
            if (isSheetShowing()) {
                dismissSheet()
            }
        }
    }

    /**
     * Selects the cancelled-screen description: only CANCEL_BECAUSE_NOT_PICKED_UP has its own
     * text.
     */
    enum class CancelReason {
        CANCEL_BECAUSE_NOT_PICKED_UP,
        CANCELED_BY_OTHER_REASON
    }
}
