/*
 * A fragment that shows one station's details inside a parent map fragment and carries out view
 * commands from an injected presenter. onAttach takes the presenter from the parent's component,
 * onCreateView inflates the binding, and onViewCreated binds the widget fields, wires click and
 * fling handlers and passes arguments and LiveData values to the presenter. Most overrides either
 * change shared widgets (the one action button, the bottom text row, the info row, the item list
 * and the price matrix) or hand off to the parent fragment, the activity or MainView2 through safe
 * casts that do nothing when the cast fails. The action button is reconfigured by many overrides,
 * each setting its text, enabled state and a listener that calls a different presenter method, so
 * the most recent call decides what a tap does. onStart, onStop and onDestroyView also call into
 * the presenter.
 */
package no.talrebex.bysykkel.stationdetails

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.forEach
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import javax.inject.Inject
import no.talrebex.bysykkel.binding.StationDetailsBinding
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.ui.main.MainView2
import no.talrebex.bysykkel.stations.map.StationSelectionListener
import no.talrebex.bysykkel.stationmap.MarkerUpdateListener
import no.talrebex.bysykkel.stationmap.StationMapController
import no.talrebex.bysykkel.stationmap.StationsMapFragment
import no.talrebex.bysykkel.ui.views.InfoItemView
import no.talrebex.bysykkel.ui.views.PriceMatrixItemView
import no.talrebex.bysykkel.ui.views.VehicleCategoryView
import no.talrebex.bysykkel.util.CompoundDrawableInput
import no.talrebex.bysykkel.util.DrawableAlignment
import no.talrebex.bysykkel.util.DrawableSize
import no.talrebex.bysykkel.util.applyCompoundDrawables

class StationDetailsFragment : Fragment(), BikeRentalView {

    companion object {
        /**
         * The preview flag stored here is read back in onViewCreated and passed to
         * presenter.setVisible, which gets true when the key is absent.
         */
        fun newInstance(inPreview: Boolean): StationDetailsFragment =
            StationDetailsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_IN_PREVIEW, inPreview)
                }
            }

        private const val IS_IN_PREVIEW = "IS_IN_PREVIEW"

        /**
         * Only setRemoteStationId writes this key, and it writes into the existing arguments; when
         * arguments is null the id is not kept, so onViewCreated cannot pass it on again.
         */
        private const val REMOTE_STATION_ID = "REMOTE_STATION_ID"
    }

    /**
     * These lateinit view fields are assigned in onViewCreated, so any override that touches them
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var stationTitle: TextView
    private lateinit var stationSubtitle: TextView
    private lateinit var listOfItems: LinearLayout
    private lateinit var priceMatrixContainer: LinearLayout
    private lateinit var additionalInfo: TextView
    private lateinit var actionButton: Button
    private lateinit var actionButtonProgress: ProgressBar
    private lateinit var bottomText: TextView
    private lateinit var bottomTextActionButton: ImageButton
    private lateinit var pricingDetailsLabel: TextView
    private lateinit var pricingDetailsExpandableIcon: ImageView
    /**
     * The binding is assigned in onCreateView and read in onViewCreated to fill the view fields.
     */
    private lateinit var binding: StationDetailsBinding
    private lateinit var gestureDetector: GestureDetectorCompat

    /**
     * The presenter is injected in onAttach from the parent's stationsComponent, so it is
     * available from then on, before onViewCreated and onStart use it.
     */
    @Inject
    lateinit var presenter: PresenterCallbacks

    private var selectedColor = 0

    /**
     * mainView is set in onAttach only when the activity implements MainView2 and is cleared in
     * onDetach; while it is null, every call made through it is skipped.
     */
    private var mainView: MainView2? = null

    /**
     * This returns null when mainView is null, and in that case onViewCreated registers no
     * observer for online status.
     */
    private fun getOnlineStatus(): LiveData<Boolean>? = mainView?.observeNotificationsEnabled()

    override fun showHelp() {
        // This removes every row from listOfItems, including availability rows and vehicle
        // category rows.
        listOfItems.removeAllViews()
    }

    override fun hideHelp() {
        // The bottom row switches to the unavailable message and hides its icon button, whose
        // click listener stays wired to presenter.onPause.
        bottomTextActionButton.isVisible = false
        bottomText.isVisible = true
        bottomText.setText(R.string.station_is_unavailable)
    }

    /**
     * The station id goes to the parent only when the parent implements StationSelectionListener;
     * otherwise nothing happens.
     */
    override fun showTitle(stationId: String) {
        (parentFragment as? StationSelectionListener)?.selectStation(stationId)
    }

    /**
     * The distance text is paired with a directions icon, and tapping that icon calls
     * presenter.onPause through the listener set in onViewCreated.
     */
    override fun showSubtitle(distance: String) {
        bottomText.isVisible = true
        bottomText.text = distance

        bottomTextActionButton.setImageResource(R.drawable.ic_round_directions_24)
        bottomTextActionButton.isVisible = true
    }

    override fun showDetails() {
        bottomText.isVisible = true
        bottomText.setText(R.string.location_unknown)

        bottomTextActionButton.setImageResource(R.drawable.ic_arrow_next_white)
        bottomTextActionButton.isVisible = true
    }

    override fun showError() {
        actionButton.isVisible = false
    }

    override fun showMap() {
        (parentFragment as? StationMapController)?.hideUserLocation()
    }

    override fun hideLoadingIndicator() {
        (parentFragment as? StationMapController)?.openMainScreen()
    }

    /**
     * The action button pattern is to make it visible, set its label, enable it and replace its
     * listener; here a tap calls presenter.onTripEnded.
     */
    override fun scrollToTop() {
        actionButton.isVisible = true
        actionButton.setText(R.string.resolve)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.onTripEnded()
        }
    }

    override fun hideBalance() {
        actionButton.isVisible = true
        actionButton.setText(R.string.resolve)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.showError()
        }
    }

    override fun showBalance() {
        bottomText.isVisible = false
        bottomTextActionButton.isVisible = false
    }

    /**
     * The warning is logged whenever the safe-call chain yields null, and that includes the case
     * where the parent is not a StationMapController.
     */
    override fun showStatus() {
        (parentFragment as? StationMapController)?.showLoadingIndicator()
                ?: timber.log.Timber.w("Parent fragment is unavailable to resolve location issues")
    }

    override fun showConfirmation() {
        (parentFragment as? StationMapController)?.closeMainScreen()
    }

    override fun onOpenMap() {
        actionButtonProgress.isVisible = false
    }

    override fun navigateBack() {
        actionButton.isVisible = true
        actionButton.setText(R.string.get_started)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.onBackPressed()
        }
    }

    /**
     * This hides the info row and removes the end icon and click listener that showNoPricing adds,
     * so a later showBanner shows plain text.
     */
    override fun showLoadingIndicator() {
        additionalInfo.isVisible = false
        additionalInfo.setCompoundDrawablesRelative(null, null, null, null)
        additionalInfo.setOnClickListener(null)
    }

    override fun showRetry() {
        actionButton.isVisible = true
        actionButton.setText(R.string.buy_subscription)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.onMapReady()
        }
    }

    override fun clearMap() {
        (activity as? MarkerUpdateListener)?.onUpdate()
    }

    /**
     * The button stays visible but disabled, and its label comes from Gestalt; the listener from
     * an earlier call is left in place but gets no clicks while the button is disabled.
     */
    override fun showSpinner() {
        actionButton.isEnabled = false
        actionButton.isVisible = true
        val formattedError = Gestalt.current().form(requireContext(), Gestalt.TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES)
        actionButton.text = formattedError
    }

    /**
     * presenter.onRetry runs before super.onDestroyView, while the view hierarchy still exists.
     */
    override fun onDestroyView() {
        presenter.onRetry()
        super.onDestroyView()
    }

    override fun showOffline() {
        priceMatrixContainer.isVisible = true
    }

    override fun hideDetails() {
        (parentFragment as? StationMapController)?.hideStations()
    }

    /**
     * Each call builds and shows a new dialog with nothing kept in the fragment, so repeated calls
     * stack dialogs.
     */
    override fun disableButtons() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.add_card_to_unlock_hint)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    override fun hideBanner() {
        actionButton.isVisible = true
        actionButton.setText(R.string.end_trip)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.onResume()
        }
    }

    /**
     * Empty text returns early and leaves the info row as it was, including its visibility, text
     * and style from any earlier banner.
     */
    override fun showBanner(additionalInfoText: String, type: DisplayPriority) {
        if (additionalInfoText.isEmpty()) {
            return
        }
        additionalInfo.isVisible = true
        additionalInfo.text = additionalInfoText
        when (type) {
            DisplayPriority.PRIMARY -> {
                additionalInfo.setTypeface(null, Typeface.BOLD)
                // The text color is applied only while a context is attached; the typeface above
                // is applied either way.
                context?.let {
                    additionalInfo.setTextColor(
                        ContextCompat.getColor(
                            it,
                            R.color.default_textcolor
                        )
                    )
                }
            }
            DisplayPriority.SECONDARY -> {
                additionalInfo.setTypeface(null, Typeface.NORMAL)
                context?.let {
                    additionalInfo.setTextColor(
                        ContextCompat.getColor(
                            it,
                            R.color.lighter_textcolor
                        )
                    )
                }
            }
        }
    }

    override fun showExtraTime(tripExtraTime: ExtraTime) {
        (parentFragment as? StationMapController)?.showExtraTime(tripExtraTime)
            ?: timber.log.Timber.w("ExtraTime count down did not start - station details are not in the map fragment?")
    }

    /**
     * The label is the same in both states. When busy is true, the button is enabled and a tap
     * calls presenter.onTripStarted; when it is false, the button is disabled and the listener is
     * removed.
     */
    override fun setBusy(busy: Boolean) {
        actionButton.isVisible = true
        actionButton.setText(R.string.additional_minutes_get_extra_time)
        actionButton.isEnabled = busy
        if (busy) {
            actionButton.setOnClickListener {
                presenter.onTripStarted()
            }
        } else {
            actionButton.setOnClickListener(null)
        }
    }

    override fun highlightType(type: AvailabilityItemType) {
        actionButton.isVisible = true
        // A quantity of 1 selects the singular form of the type's plural resource, and that form
        // is placed into the select_per_vehicle_category string.
        val quantityString = resources.getQuantityString(type.pluralsResId, 1)
        actionButton.text = getString(R.string.select_per_vehicle_category, quantityString)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.hideProgress()
        }
    }

    override fun showNoPricing() {
        // The info icon is a square whose side comes from a dimension resource; it is tinted and
        // placed at the end. If the drawable cannot be loaded, only the click listener is set.
        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_info)
        icon?.let {
            val size = requireContext().resources.getDimensionPixelSize(R.dimen.station_details_additional_info_icon_size)
            val iconInput = CompoundDrawableInput(
                drawable = it,
                size = DrawableSize(size, size),
                tint = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.primary_icon)),
                alignment = DrawableAlignment.END
            )
            additionalInfo.applyCompoundDrawables(iconInput)
        }
        additionalInfo.setOnClickListener {
            presenter.onSearchCleared()
        }
    }

    /**
     * The id is stored for onViewCreated and also sent to the presenter straight away, so this
     * must not be called before onAttach has injected the presenter.
     */
    fun setRemoteStationId(remoteStationId: String) {
        arguments?.putString(REMOTE_STATION_ID, remoteStationId)
        presenter.showMessage(remoteStationId)
    }

    override fun showPriceLine(priceMatrixLine: PriceMatrixLine) {
        val lineView = PriceMatrixItemView(requireContext()).apply {
            bindPriceMatrixLine(priceMatrixLine)
        }
        // Each call appends one fixed-height row, and rows build up until showUnlockError clears
        // the container.
        priceMatrixContainer.addView(lineView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.price_matrix_item_height)))
    }

    override fun enableButtons() {
        pricingDetailsLabel.isVisible = true
        pricingDetailsExpandableIcon.isVisible = true
    }

    override fun closeScreen() {
        pricingDetailsLabel.isVisible = false
        pricingDetailsExpandableIcon.isVisible = false
    }

    override fun hideSearch() {
        (parentFragment as? StationMapController)?.hideUserLocation()
    }

    override fun showAvailabilityType(type: AvailabilityItemType) {
        actionButton.isVisible = true
        actionButton.text = Gestalt.current().form(context, Gestalt.TranslationId.UNLOCK_VEHICLE)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.hideProgress()
        }
    }

    override fun showRideStarted() {
        actionButton.isEnabled = true
    }

    /**
     * The cast to StationsMapFragment is not a safe cast, so attaching under a missing or
     * different parent throws before injection happens.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val stationsComponent = (parentFragment as StationsMapFragment).stationsComponent
        stationsComponent.inject(this)

        mainView = activity as? MainView2
    }

    override fun onDetach() {
        mainView = null
        super.onDetach()
    }

    /**
     * presenter.attachView runs before the view fields are assigned, so the presenter must not
     * synchronously call overrides that touch those fields while it attaches.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        stationTitle = binding.tvStationTitle
        stationSubtitle = binding.tvStationSubtitle
        listOfItems = binding.listOfItems
        additionalInfo = binding.additionalInfo
        actionButton = binding.actionButton
        actionButtonProgress = binding.actionButtonProgress
        bottomText = binding.bottomText
        bottomTextActionButton = binding.bottomTextActionBtn
        bottomTextActionButton.setOnClickListener {
            presenter.onPause()
        }
        pricingDetailsLabel = binding.pricingDetailsLabel
        pricingDetailsLabel.setOnClickListener {
            presenter.onDetach()
        }
        pricingDetailsExpandableIcon = binding.pricingExpandCollapseIcon
        // The expand icon starts at 180 degrees; finishScreen animates it to 0 and showWarning
        // animates it back to 180.
        pricingDetailsExpandableIcon.rotation = 180f
        pricingDetailsExpandableIcon.setOnClickListener {
            presenter.onDetach()
        }
        priceMatrixContainer = binding.priceMatrixContainer
        // The arguments are sent to the presenter on every view creation. A missing remote id
        // becomes an empty string through orEmpty.
        arguments?.let {
            presenter.setVisible(it.getBoolean(IS_IN_PREVIEW, true))
            presenter.showMessage(it.getString(REMOTE_STATION_ID).orEmpty())
        }
        view.setOnClickListener {
            presenter.clearSelection()
        }
        // The presenter gets end-minus-start deltas, so a fling from y=800 to y=300 passes dy=-500
        // along with the velocities. If the presenter returns false, the result falls back to the
        // default listener. The !! operators throw if either event is null.
        gestureDetector = GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                return presenter.isWithinBounds(e2!!.x - e1!!.x, velocityX, e2.y - e1.y, velocityY) || super.onFling(e1, e2, velocityX, velocityY)
            }
        })
        // When the detector returns true for an event, the view's own touch handling, including
        // the click listener above, does not receive that event.
        view.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

        // Both observers are bound to viewLifecycleOwner, so they stop at onDestroyView and are
        // registered again on the next onViewCreated. LiveData delivers the current value when an
        // observer is registered.
        SessionState.loggedInLiveData.observe(viewLifecycleOwner) {
            presenter.setRefreshing(it)
        }
        getOnlineStatus()?.observe(viewLifecycleOwner) {
            presenter.setLocked(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        selectedColor = ContextCompat.getColor(requireContext(), R.color.selected_highlight)
        // The view is inflated with attachToParent false because the fragment manager adds the
        // returned root to the container.
        binding = StationDetailsBinding.bind(inflater.inflate(R.layout.station_details, container, false))
        return binding.root
    }

    override fun showAvailabilityItems(availabilityInfoItems: List<AvailabilityInfoItem>) {
        availabilityInfoItems.forEach {
            val item = InfoItemView(requireContext())
            val s = SpannableString(it.availableItemsText)
            // indexOf finds the first match, so for "Station 3 has 3 bikes" with count 3 the bold
            // span covers the first "3" at index 8..9, and for "12 bikes" with count 12 it covers
            // 0..2.
            val startIndex = s.indexOf(it.availableCount.toString())
            val endIndex =
                if (startIndex != -1) startIndex + it.availableCount.toString().length else 1
            // Without the count in the text, only the first character is made bold
            s.setSpan(StyleSpan(Typeface.BOLD), if (startIndex != -1) startIndex else 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            item.setContent(it.iconResId, SpannedString(s))
            // Unavailable items are added in the disabled state, so they use the disabled styling
            // of InfoItemView.
            item.isEnabled = it.isAvailable
            listOfItems.addView(
                item,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.station_details_item_height)
                )
            )
        }
    }

    override fun showCategory(stationId: String, vehicleCategory: VehicleCategory) {
        // The fallback runs when the safe call yields null, for example when no MainView2 is
        // attached: it logs and calls presenter.onStationSelected instead.
        mainView?.showUnlockedBike(stationId, vehicleCategory) ?: run {
            timber.log.Timber.w("MainView not ready to accept unlock request")
            presenter.onStationSelected()
        }
    }

    override fun showCount(i: Int) {
        // This does nothing when index i has no child or when that child is already selected.
        // Otherwise it clears the selection on every row and selects only row i.
        listOfItems.getChildAt(i)?.takeIf { !it.isSelected }?.let { view ->
            listOfItems.forEach { item ->
                item.isSelected = false
            }
            view.isSelected = true
        }
    }

    /**
     * presenter.showProgress runs on every start, including each return to the foreground.
     */
    override fun onStart() {
        super.onStart()
        presenter.showProgress()
    }

    override fun showEmptyState() {
        actionButton.isVisible = true
        actionButton.setText(R.string.resolve)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.dismiss()
        }
    }

    /**
     * An empty subtitle hides its TextView so that no blank line takes up space, and a non-empty
     * one shows it again.
     */
    override fun showNameAndCode(title: String, subtitle: String) {
        stationTitle.text = title
        if (subtitle.isEmpty()) {
            stationSubtitle.isVisible = false
        } else {
            stationSubtitle.isVisible = true
            stationSubtitle.text = subtitle
        }
    }

    override fun resetForm() {
        listOfItems.removeAllViews()
    }

    override fun hideMap() {
        actionButton.isEnabled = false
    }

    override fun showNotice(stationId: String) {
        mainView?.onStationIdReceived(stationId)
    }

    /**
     * The Int is passed to setMessage as a string resource id, so callers must pass a valid string
     * resource.
     */
    override fun setProgress(i: Int) {
        AlertDialog.Builder(requireContext())
            .setMessage(i)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    override fun onStop() {
        super.onStop()
        // presenter.onLocationUpdated runs after super.onStop, once the fragment has stopped.
        presenter.onLocationUpdated()
    }

    /**
     * The first argument is not used for display; it is only returned to presenter.onTabSelected
     * when the row is tapped, so the presenter can tell which row was chosen.
     */
    override fun showSelectionItem(vehicleCategoryViewModel: Int, vehicleCategory: VehicleCategorySelectionItem, primaryText: String, details: String) {
        val view = VehicleCategoryView(requireContext()).apply {
            bind(vehicleCategory.iconResId, primaryText, details)
        }

        view.setOnClickListener {
            presenter.onTabSelected(vehicleCategoryViewModel)
        }

        // Selection rows and the rows added by showItemDetail share listOfItems and the same
        // height, so showCount and showLabel address them by child index.
        listOfItems.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.selectable_vehicle_item_height)))
    }

    override fun showItemDetail(vehicleCategory: VehicleCategorySelectionItem, details: String) {
        val lineView = VehicleCategoryView(requireContext()).apply {
            bind(vehicleCategory.iconResId, vehicleCategory.availabilityInfoItem.availableItemsText, details)
        }
        // Detail rows are disabled and have no click listener, unlike the rows added by
        // showSelectionItem.
        lineView.isEnabled = false
        listOfItems.addView(lineView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.selectable_vehicle_item_height)))
    }

    /**
     * Only row i is updated, and only when it is a VehicleCategoryView; other row types and
     * out-of-range indexes are ignored.
     */
    override fun showLabel(i: Int, details: String) {
        (listOfItems.getChildAt(i) as? VehicleCategoryView)?.setDetails(details)
    }

    override fun finishScreen() {
        // The animation runs from a fixed 180 degrees to 0, whatever the icon's current rotation.
        ObjectAnimator.ofFloat(pricingDetailsExpandableIcon, "rotation", 180f, 0f).start()
    }

    override fun showWarning() {
        ObjectAnimator.ofFloat(pricingDetailsExpandableIcon, "rotation", 0f, 180f).start()
    }

    override fun hideWarning() {
        actionButtonProgress.isVisible = true
    }

    override fun hideSpinner() {
        actionButton.isVisible = true
        actionButton.setText(R.string.add_card)
        actionButton.isEnabled = true
        actionButton.setOnClickListener {
            presenter.refresh()
        }
    }

    override fun showUnlockError() {
        // This removes every price line added by showPriceLine but leaves the container's
        // visibility unchanged.
        priceMatrixContainer.removeAllViews()
    }

    override fun showRideEnded() {
        priceMatrixContainer.isVisible = false
    }

    override fun openLink(navigationUri: Uri) {
        // Without an attached context, the method logs and returns without trying to open the
        // link.
        val packageManager = context?.packageManager ?: kotlin.run {
            timber.log.Timber.w("Cannot access package manager to validate map intent resolution")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, navigationUri)
        // Checking resolveActivity first avoids ActivityNotFoundException when no installed app
        // can open the URI; in that case only a warning is logged.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            timber.log.Timber.w("Cannot resolve intent for Uri: $navigationUri")
        }
    }

    override fun showTermsDialog() {
        // Only the label is cleared; the enabled state, visibility and listener stay as the last
        // call left them.
        actionButton.text = ""
    }

    override fun setCounter(durationInMinutes: Int, tryAgain: Boolean) {
        // For durationInMinutes 15 and tryAgain true, the message is the granted text for "15", a
        // space, the last-attempt text and a period.
        val searchTime = getString(R.string.additional_minutes_granted, durationInMinutes.toString())

        val message = if (tryAgain) {
            searchTime + " " + getString(R.string.additional_minutes_last_attempt) + "."
        } else {
            searchTime
        }

        // The neutral button closes the dialog and then asks the parent to open the station list, if
        // the parent is a StationMapController.
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }
            .setNeutralButton(R.string.closest_stations) { dialog, _ ->
                dialog.dismiss()
                (parentFragment as? StationMapController)?.openStationsList()
            }
            .show()
    }
}
