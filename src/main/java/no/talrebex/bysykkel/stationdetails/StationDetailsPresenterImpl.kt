/*
 * Drives the station-details screen. showMessage stores a station id, and refreshStationState
 * looks up that station. It weighs the station, the user's location, whether a trip is active and
 * the account state, picks one StationDetailsState, and dispatches to a matching show* method that
 * pushes title, availability items, banners and buttons to the attached BikeRentalView. Category
 * rows, info items and price lines live in mutable lists that are cleared and rebuilt on each
 * pass, and selectedPosition indexes the category rows to drive the price matrix and unlock
 * readiness. Extra-time requests go through the TripRepository and finish in companion helpers,
 * while subscription and card changes from UserState re-run the state evaluation. Every view call
 * is null-safe, so nothing appears until attachView has been called.
 */
package no.talrebex.bysykkel.stationdetails

import android.content.Context
import android.net.Uri
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.state.ActiveTripHolder
import no.talrebex.bysykkel.state.LocationState
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.state.StationRegistry
import no.talrebex.bysykkel.state.TripCostFormatter
import no.talrebex.bysykkel.state.UserState
import no.talrebex.bysykkel.util.CurrencyFormatter
import no.talrebex.bysykkel.util.DistanceFormatter
import no.talrebex.bysykkel.rx.DisposableUtils
import no.talrebex.bysykkel.model.AbilityToUnlock
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.ExtraTimeError
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.OnTripState
import no.talrebex.bysykkel.model.PriceMatrixItem
import no.talrebex.bysykkel.model.PriceMatrixItemType
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.model.ProductPM
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleCategoryAvailability
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.type.TripRequestError
import timber.log.Timber

/**
 * The view is held nullable: attachView sets it and onRetry clears it. After onRetry every view
 * update silently does nothing, while all state fields keep their values.
 */
class StationDetailsPresenterImpl(
    private val bysykkelService: TripRepository,
    private val locationRepository: LocationState,
    private val stationsRepository: StationRegistry
) : PresenterCallbacks {

    /**
     * Every use goes through ?., so a missing view makes the call a no-op rather than an error.
     */
    private var stationDetailsView: BikeRentalView? = null
    /**
     * Index into categoryRows. Available rows are placed first, so positions 0 until
     * availableCount are the available rows. refreshCategoryRows sets it to -1 when there are no
     * rows at all.
     */
    private var selectedPosition: Int = 0
    /**
     * Set true only by showReadyToUnlock and false only by hideUnlockActions. Both swipe handlers
     * require it before they act.
     */
    private var isStationReady: Boolean = false

    /**
     * Rebuilt by buildCategoryRows with all available rows ahead of the unavailable ones. Tab
     * positions and label indices rely on that order.
     */
    private val categoryRows: MutableList<VehicleCategorySelectionItem> = mutableListOf()
    /**
     * Shared buffer for the availability list. Each refresh clears it and refills it, with
     * categories before parking or parking first, depending on which refresh method runs.
     */
    private val infoItems: MutableList<AvailabilityInfoItem> = mutableListOf()
    /**
     * Replaced only when the user has a subscription product. Without one, the lines from an
     * earlier selection stay and are shown again.
     */
    private val priceLines: MutableList<PriceMatrixLine> = mutableListOf()

    /**
     * The state chosen by the last refreshStationState. setRefreshing, onPause, onSearchCleared,
     * onStationSelected and onExtraTimeError branch on it.
     */
    private var currentState: StationDetailsState = StationDetailsState.STATION_INFO
    /**
     * Empty until showMessage supplies an id. onResume, hideProgress and onTripStarted check for
     * emptiness before using it.
     */
    private var remoteStationId: String = ""
    /**
     * While true, any enabled station resolves to GET_STARTED ahead of trip and unlock checks.
     * setVisible changes it, but only the next refresh applies it.
     */
    private var isFirstUse: Boolean = true
    /**
     * setUnlockPending sets it and setUnlockDisabled clears it. onDetach and the swipe handlers
     * flip it between those two.
     */
    private var isUnlockPending: Boolean = false

    /**
     * Written by setLocked and passed into evaluateOnTripState, so vehicle communication affects
     * the on-trip state.
     */
    private var isCommunicatingWithVehicle = AtomicBoolean(false)
    /**
     * True while an extra-time or category request is outstanding. While true, the action button
     * stays hidden and setBusy receives false in showExtraTimeRequest.
     */
    private val isPendingResponse = AtomicBoolean(false)
    /**
     * Holds the UserState subscriptions made in showProgress. onLocationUpdated clears them, which
     * disposes them while leaving the container reusable.
     */
    private var subscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Reassigned with whatever DisposableUtils.add returns, so always read the field again rather
     * than keeping a reference to the old container.
     */
    private var extraTimeSubscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * The helpers take the presenter as an explicit argument and touch its private fields
     * directly. The Rx lambdas in the class pass this to them.
     */
    companion object {
        // Success path for an extra-time request. It clears the pending flag so buttons can
        // return, stores the ExtraTime in DataModelStore, and then reads currentTrip's
        // rentalDetails to decide whether the counter is marked as the last attempt.
        private fun onExtraTimeGranted(presenter: StationDetailsPresenterImpl, response: ExtraTime) {
            presenter.isPendingResponse.set(false)
            presenter.stationDetailsView?.onOpenMap()
            presenter.stationDetailsView?.setBusy(false)

            DataModelStore.getInstance().setExtraTime(response)

            val st = DataModelStore.getInstance().currentTrip
            val isLastAttempt = UnlockabilityEvaluator.isLastExtraTimePeriod(st?.rentalDetails)
            presenter.stationDetailsView?.setCounter(
                response.durationInMinutes,
                isLastAttempt
            )
            presenter.stationDetailsView?.showExtraTime(response)
        }

        // Failure path for an extra-time request. The message starts as the generic error. Only an
        // ExtraTimeError with one of the six listed codes replaces it; any other code keeps the
        // generic text.
        private fun onExtraTimeError(presenter: StationDetailsPresenterImpl, error: Throwable) {
            presenter.isPendingResponse.set(false)
            presenter.stationDetailsView?.onOpenMap()

            var message = R.string.something_went_wrong
            var enable = false

            if (error is ExtraTimeError) {
                // A typed ExtraTimeError always passes false to setBusy, whatever the current
                // state.
                presenter.stationDetailsView?.setBusy(false)
                when (error.errorCode) {
                    TripRequestError.DOCK_GROUP_NOT_FULL -> message = R.string.additional_minutes_error_dock_group_not_full
                    TripRequestError.TRIP_NOT_IN_PROGRESS -> message = R.string.additional_minutes_error_trip_not_in_progress
                    TripRequestError.TRIP_ADDITIONAL_MINUTES_DISABLED_BY_SYSTEM -> message = R.string.additional_minutes_error_disabled_by_system
                    TripRequestError.TRIP_ADDITIONAL_FREE_TIME_NOT_ENDED -> message = R.string.additional_minutes_error_free_time_not_ended
                    TripRequestError.NOT_ALLOWED_TIME_TO_REQUEST -> message = R.string.additional_minutes_error_not_allowed_time_to_request
                    TripRequestError.EXCEED_MAX_REQUESTED_AMOUNT_ADDITIONAL_MINUTES -> message = R.string.additional_minutes_error_exceed_max_requested_periods
                    else -> {}
                }
                presenter.stationDetailsView?.setProgress(message)
            } else {
                // For untyped errors, setBusy gets true only when the user is logged in and the
                // screen is still in REQUEST_EXTRA_TIME_ENABLED. This matches what
                // showExtraTimeRequest passes once isPendingResponse is false again.
                presenter.stationDetailsView?.setProgress(message)
                if (SessionState.isLoggedIn() && presenter.currentState == StationDetailsState.REQUEST_EXTRA_TIME_ENABLED) enable = true
                presenter.stationDetailsView?.setBusy(enable)
            }
        }

        // The emitted value is ignored. Any change triggers a full re-evaluation, which reads the
        // subscription state through DataModelStore and the evaluator.
        private fun onSubscriptionChanged(presenter: StationDetailsPresenterImpl, x: Boolean?) {
            presenter.refreshStationState()
        }

        // After onError an Rx stream delivers nothing more, so once this logs, later subscription
        // changes stop triggering refreshes until showProgress subscribes again.
        private fun logSubscriptionError(error: Throwable) {
            Timber.d(error, "Error on getting subscription info for user")
        }

        // Like onSubscriptionChanged, it ignores the value and re-runs the whole state evaluation.
        private fun onCardChanged(presenter: StationDetailsPresenterImpl, x: Boolean?) {
            presenter.refreshStationState()
        }

        // As with subscription errors, the card stream ends after this, so card changes stop
        // refreshing the screen.
        private fun logCardError(error: Throwable) {
            Timber.d(error, "Error on getting card info for user")
        }
    }

    /**
     * Shared first step of the show paths, reached through refreshStationInfoItems,
     * refreshInfoItemsInOrder, refreshParkingState or a direct call. It ends in hideActionButtons,
     * so later steps must show buttons again explicitly.
     */
    private fun resetViewState() {
        stationDetailsView?.resetForm()
        stationDetailsView?.showHelp()
        stationDetailsView?.showLoadingIndicator()
        hideActionButtons()
    }

    private fun showReadyToUnlock() {
        stationDetailsView?.enableButtons()
        isStationReady = true
    }

    /**
     * Builds the rows in two passes and joins them, available first. For example, availabilities
     * [A unavailable, B available, C available] become [B, C, A], keeping the original order
     * inside each group.
     */
    private fun buildCategoryRows(station: Station) {
        val availableRows: MutableList<VehicleCategorySelectionItem> = ArrayList()
        val unavailableRows: MutableList<VehicleCategorySelectionItem> = ArrayList()

        for (item in station.availability.vehicleCategoriesAvailability) {
            val categoryInfo = createCategoryInfo(item)
            // If the view has no context, every row is skipped and categoryRows ends up empty. The
            // later selection then falls to -1.
            val context: Context? = (stationDetailsView)?.getContext()
            if (context == null) {
                continue
            }

            val row = VehicleCategorySelectionItem(
                categoryInfo,
                TripCostFormatter.formatIncludedSummary(context, item.category)
            )

            if (row.isAvailable) {
                availableRows.add(row)
            } else {
                unavailableRows.add(row)
            }
        }

        // Clearing only after both lists are built means the old rows stay in place if building
        // throws midway.
        categoryRows.clear()
        categoryRows.addAll(availableRows)
        categoryRows.addAll(unavailableRows)
    }

    /**
     * Shown only when the store reports superpowers. The station state name is lower-cased with
     * Locale.ROOT so the text does not depend on the device locale.
     */
    private fun showDebugState(station: Station) {
        val dataModelStore = DataModelStore.getInstance()
        if (dataModelStore.hasSuperpowers()) {
            stationDetailsView?.showBanner(
                "\uD83D\uDCAA state: " + station.state.name.lowercase(Locale.ROOT),
                DisplayPriority.SECONDARY
            )
        }
    }

    /**
     * The label is the available count, a space and the plural chosen for that count, for example
     * 3 and the plural form for 3. With no view context, the string template renders the null
     * plural as the word null.
     */
    private fun createCategoryInfo(availability: VehicleCategoryAvailability): AvailabilityInfoItem {
        val itemType = AvailabilityItemType.fromVehicleCategory(availability.category)
        return AvailabilityInfoItem(
            availability.availableCount,
            "${availability.availableCount} ${stationDetailsView?.getContext()?.resources?.getQuantityString(itemType.pluralsResId, availability.availableCount)}",
            availability.unavailableCount,
            itemType
        )
    }

    /**
     * Pushes every row to the view, then fixes the selection and refreshes prices and unlock
     * readiness. Because available rows come first, the index passed to showSelectionItem runs 0
     * until availableCount.
     */
    private fun refreshCategoryRows() {
        val groupedItems: Map<Boolean, List<VehicleCategorySelectionItem>> =
            categoryRows.groupBy { it.isAvailable }
        // groupBy leaves out a key that has no rows, hence the default of 0 for an empty group.
        val availableCount: Int = groupedItems[true]?.size ?: 0
        val unavailableCount: Int = groupedItems[false]?.size ?: 0

        var index = 0
        for (item in categoryRows) {
            val row = item
            if (row.isAvailable) {
                (stationDetailsView)?.showSelectionItem(
                    index,
                    row,
                    "${row.availableCount} ${stationDetailsView?.getContext()?.resources?.getQuantityString(row.pluralsResId, row.availableCount) ?: ""}",
                    getUnavailableText(row.unavailableCount)
                )
            } else {
                (stationDetailsView)?.showItemDetail(
                    row,
                    getUnavailableText(row.unavailableCount)
                )
            }
            ++index
        }

        // Clamps a selection that no longer fits the available rows. For example, position 2 with
        // two available rows resets to 0. With rows present but none available it also becomes 0,
        // which points at an unavailable row. With no rows it becomes -1.
        if (selectedPosition >= availableCount) {
            selectedPosition = if (categoryRows.isEmpty()) -1 else 0
        }
        // The count and label show only when there is a real choice: two or more available rows,
        // or one available row next to at least one unavailable row. One available row and nothing
        // else skips this.
        if (selectedPosition != -1 && (availableCount > 1 || (availableCount == 1 && unavailableCount > 0))) {
            stationDetailsView?.showCount(selectedPosition)
            stationDetailsView?.showLabel(
                selectedPosition,
                categoryRows.elementAtOrNull(selectedPosition)?.pricingDetails ?: ""
            )
        }

        // The price lines must be rebuilt first, because updateUnlockState reads priceLines.size.
        updatePriceLines()
        updateUnlockState(availableCount)
    }

    /**
     * Distance comes from the station registry, keyed by the station's remoteId. With no view
     * context, the result is an empty string.
     */
    private fun getDistanceText(station: Station): String {
        return stationDetailsView?.getContext()?.getString(
            R.string.meters_away,
            DistanceFormatter.format(stationsRepository.getDistance(station.remoteId))
        ) ?: ""
    }

    /**
     * The price lines come from the user's subscription product and the selected vehicle category.
     * If there is no product, the list is left untouched. If there is a product but no selected
     * category, the list ends up empty. showUnlockError runs before the lines are listed.
     */
    private fun updatePriceLines() {
        val subscription: Subscription? = DataModelStore.getInstance().user?.subscription
        val product: ProductPM? = if (subscription?.product != null) subscription.product else null
        if (product != null) {
            priceLines.clear()
            val vehicleCategory = getSelectedVehicleCategory()
            if (vehicleCategory != null) {
                priceLines.addAll(buildPriceLines(product, vehicleCategory))
            }
        }
        stationDetailsView?.showUnlockError()
        for (item in priceLines) {
            stationDetailsView?.showPriceLine(item)
        }
    }

    /**
     * Builds a directions URI with the destination as latitude and longitude joined by a comma.
     * For example, 59.9 and 10.7 give destination 59.9,10.7. The travelmode value comes from
     * TravelMode.queryValue.
     */
    private fun buildNavigationUri(
        latitude: Double,
        longitude: Double,
        travelMode: TravelMode
    ): Uri {
        val builder = Uri.parse("https://www.google.com/maps/dir/?api=1")
            .buildUpon()
            .appendQueryParameter("destination", latitude.toString() + "," + longitude)
            .appendQueryParameter("travelmode", travelMode.queryValue())
        // Only biking adds the extra bicycling layer parameter. Walking gets none.
        if (travelMode == TravelMode.BIKING) {
            builder.appendQueryParameter("layer", "bicycling")
        }
        return builder.build()
    }

    /**
     * Readiness needs at least one available category and more than one price line. For example,
     * two available categories with a single price line still disable unlocking.
     */
    private fun updateUnlockState(i: Int) {
        if (hasMultipleCategoryOptions(i)) {
            showReadyToUnlock()
        } else {
            hideUnlockActions()
            setUnlockDisabled()
        }
    }

    /**
     * Returns an empty list when the product has no matrix for the category or the view has no
     * context. Otherwise each matrix item maps to at most one line, in the matrix's order.
     */
    private fun buildPriceLines(item: ProductPM, category: VehicleCategory): List<PriceMatrixLine> {
        val lines: MutableList<PriceMatrixLine> = ArrayList()
        val priceMatrix = item.connectionPriceMatrices?.find { it.vehicleCategory == category }?.priceMatrix
            ?: return lines

        val hasInfinitePeriod = priceMatrix.isLastPeriodInfinite
        val context = stationDetailsView?.getContext() ?: return lines

        var count = 0

        // The index counts every item type. So the infinite flag reaches a PERIOD item only when
        // it is the very last item in the matrix, not when an UNLOCK or UNKNOWN item follows it.
        priceMatrix.items.forEachIndexed { index, item ->
            val line: PriceMatrixLine? = when (item.type) {
                PriceMatrixItemType.UNLOCK -> createPriceLine(item)
                PriceMatrixItemType.PERIOD -> {
                    // buildPeriodLine returns the line and an updated count. The count is carried
                    // into the next PERIOD item, so period numbering continues across the matrix.
                    val (priceLine, counting) = TripCostFormatter
                        .buildPeriodLine(context, item, count, hasInfinitePeriod && index == priceMatrix.items.size - 1)

                    count = counting
                    priceLine
                }
                // Unknown item types produce no line and leave the running count unchanged.
                PriceMatrixItemType.UNKNOWN -> null
            }
            line?.let { lines.add(it) }
        }

        return lines
    }

    /**
     * Central state machine. An unknown station id returns without touching the view or
     * currentState. Otherwise it picks exactly one state and calls exactly one show method for it.
     */
    private fun refreshStationState() {
        val modelStore = DataModelStore.getInstance()
        val hasTrip = ActiveTripHolder.hasTrip.value ?: false
        val station: Station = stationsRepository.getStation(remoteStationId) ?: return
        // Requires the location subject to already hold a value. An empty subject makes !! throw
        // here, after the station lookup has succeeded.
        val location = locationRepository.userLocationSubject.value!!

        // The order of checks sets priority. A disabled station always wins, then first use, then
        // the on-trip evaluation, and only then the unlock evaluation.
        this.currentState = when {
            !station.isEnabled -> StationDetailsState.STATION_IS_UNAVAILABLE
            isFirstUse -> StationDetailsState.GET_STARTED
            hasTrip -> {
                // The on-trip check is given isWithinUnlockBounds and the vehicle-communication
                // flag. The off-trip check below uses isWithinLockBounds and has no such flag.
                when (UnlockabilityEvaluator.evaluateOnTripState(
                    modelStore,
                    station,
                    isCommunicatingWithVehicle.get(),
                    location,
                    stationsRepository.isWithinUnlockBounds(station),
                    hasTrip
                )) {
                    OnTripState.VIRTUALLY_DOCKABLE -> StationDetailsState.DOCKABLE_AS_VIRTUAL_STATION_INFO_ON_TRIP
                    OnTripState.STATION_IS_UNAVAILABLE -> StationDetailsState.STATION_IS_UNAVAILABLE
                    OnTripState.LOCATION_IS_UNAVAILABLE,
                    OnTripState.LOCATION_NOT_FRESH,
                    OnTripState.LOCATION_NOT_ACCURATE -> StationDetailsState.UNAVAILABLE_LOCATION_ON_TRIP
                    // Both extra-time outcomes map to states whose show methods dereference
                    // DataModelStore.currentTrip, so a trip must be stored there too.
                    OnTripState.REQUEST_EXTRA_TIME_NOT_ALLOWED -> StationDetailsState.REQUEST_EXTRA_TIME_DISABLED
                    OnTripState.REQUEST_EXTRA_TIME_ALLOWED -> StationDetailsState.REQUEST_EXTRA_TIME_ENABLED
                    else -> StationDetailsState.STATION_INFO_ON_TRIP
                }
            }
            else -> {
                // Reads hasTrip again from ActiveTripHolder rather than reusing the outer value,
                // and passes it to evaluateUnlock.
                val hasTrip = ActiveTripHolder.hasTrip.value ?: false
                when (UnlockabilityEvaluator.evaluateUnlock(
                    modelStore,
                    station,
                    location,
                    stationsRepository.isWithinLockBounds(station),
                    hasTrip
                )) {
                    // UNLOCKABLE is the only outcome that leads to vehicle category selection and
                    // the unlock buttons.
                    AbilityToUnlock.UNLOCKABLE -> StationDetailsState.SELECT_VEHICLE_CATEGORY
                    AbilityToUnlock.STATION_IS_UNAVAILABLE -> StationDetailsState.STATION_IS_UNAVAILABLE
                    AbilityToUnlock.LOCATION_IS_UNAVAILABLE,
                    AbilityToUnlock.LOCATION_NOT_FRESH,
                    AbilityToUnlock.LOCATION_NOT_ACCURATE -> StationDetailsState.UNAVAILABLE_LOCATION

                    AbilityToUnlock.NO_AVAILABLE_VEHICLES -> StationDetailsState.STATION_INFO_NO_AVAILABLE_VEHICLES
                    AbilityToUnlock.MISSING_SUBSCRIPTION -> StationDetailsState.BUY_SUBSCRIPTION
                    AbilityToUnlock.MISSING_PAYMENT_CARD -> StationDetailsState.ADD_CARD
                    AbilityToUnlock.EXPIRED_PAYMENT_CARD -> StationDetailsState.UPDATE_EXPIRED_CARD
                    AbilityToUnlock.HAS_UNPAID_ORDERS -> StationDetailsState.RESOLVE_UNPAID_ORDERS
                    AbilityToUnlock.HAS_UNPAID_INVOICES -> StationDetailsState.RESOLVE_UNPAID_INVOICES
                    AbilityToUnlock.ACCOUNT_SUSPENDED -> StationDetailsState.RESOLVE_SUSPENDED_ACCOUNT
                    else -> StationDetailsState.STATION_INFO
                }
            }
        }

        // Each of the seventeen states has its own branch. Adding a state means adding a show
        // method here, or the screen is left unchanged for it.
        when (currentState) {
            StationDetailsState.DOCKABLE_AS_VIRTUAL_STATION_INFO_ON_TRIP -> showDockableAsVirtualStation(station)
            StationDetailsState.STATION_INFO_ON_TRIP -> showStationInfoOnTrip(station)
            StationDetailsState.UNAVAILABLE_LOCATION_ON_TRIP -> showUnavailableLocationOnTrip(station)
            StationDetailsState.SELECT_VEHICLE_CATEGORY -> showSelectVehicleCategory(station, modelStore)
            StationDetailsState.STATION_INFO_NO_AVAILABLE_VEHICLES -> showNoAvailableVehicles(station)
            StationDetailsState.STATION_INFO -> showStationInfo(station)
            StationDetailsState.UNAVAILABLE_LOCATION -> showUnavailableLocation(station)
            StationDetailsState.STATION_IS_UNAVAILABLE -> showStationUnavailable(station)
            StationDetailsState.GET_STARTED -> showGetStartedState(station)
            StationDetailsState.BUY_SUBSCRIPTION -> showSubscriptionRequired(station)
            StationDetailsState.ADD_CARD -> showAddCardState(station, modelStore)
            StationDetailsState.UPDATE_EXPIRED_CARD -> showExpiredCard(station)
            StationDetailsState.RESOLVE_UNPAID_ORDERS -> showUnpaidOrders(station)
            StationDetailsState.RESOLVE_UNPAID_INVOICES -> showUnpaidInvoices(station)
            StationDetailsState.RESOLVE_SUSPENDED_ACCOUNT -> showSuspendedAccount(station)
            StationDetailsState.REQUEST_EXTRA_TIME_DISABLED -> showExtraTimeBlocked(station, modelStore)
            StationDetailsState.REQUEST_EXTRA_TIME_ENABLED -> showExtraTimeRequest(station, modelStore)
        }
    }

    /**
     * Returns null when selectedPosition is -1 or past the end of categoryRows. Callers treat null
     * as having nothing to select.
     */
    private fun getSelectedCategory(): AvailabilityItemType? {
        val row: VehicleCategorySelectionItem? = categoryRows.elementAtOrNull(selectedPosition)
        return row?.availabilityInfoItem?.availabilityItemType
    }

    private fun getSelectedVehicleCategory(): VehicleCategory? {
        return getSelectedCategory()?.toVehicleCategory()
    }

    /**
     * Zero gives an empty string rather than "0 unavailable". For example, 2 gives "2 " followed
     * by the plural for 2. With no context the result is also empty.
     */
    private fun getUnavailableText(count: Int): String {
        var message = ""
        if (count != 0) {
            message = stationDetailsView?.getContext()?.resources?.let {
                "$count " + it.getQuantityString(R.plurals.plural_unavailable, count)
            } ?: ""
        }
        return message
    }

    /**
     * The first argument is the unlock label and the second is the price text. A price of exactly
     * 0.0 shows the included text instead of a currency amount.
     */
    private fun createPriceLine(item: PriceMatrixItem): PriceMatrixLine {
        val value = stationDetailsView?.getContext()?.getString(R.string.unlock) ?: ""
        val key: String = if (item.pricePerPeriod == 0.0) stationDetailsView?.getContext()?.getString(R.string.price_matrix_included) ?: ""
        else CurrencyFormatter.formatPerSystemCurrency(item.pricePerPeriod)
        return PriceMatrixLine(value, key)
    }

    /**
     * Clearing isUnlockPending here is what lets the next swipe down or onDetach enter the pending
     * state again.
     */
    private fun setUnlockDisabled() {
        stationDetailsView?.showRideEnded()
        isUnlockPending = false
    }

    /**
     * Called at the end of resetViewState, so every show path starts with the screen closed and
     * ride-ended buttons.
     */
    private fun hideActionButtons() {
        stationDetailsView?.closeScreen()
        stationDetailsView?.showRideEnded()
    }

    /**
     * Clearing isStationReady makes both swipe handlers return false until showReadyToUnlock runs
     * again.
     */
    private fun hideUnlockActions() {
        stationDetailsView?.closeScreen()
        isStationReady = false
    }

    /**
     * True only when the count is positive and more than one price line exists. For example, 1
     * available with 2 lines gives true, and 3 available with 1 line gives false.
     */
    private fun hasMultipleCategoryOptions(i: Int): Boolean {
        return i > 0 && priceLines.size > 1
    }

    /**
     * true calls showRideStarted and false calls hideMap. Callers pass a combination of login and
     * pending-response flags.
     */
    private fun setActionButtonVisible(z: Boolean) {
        if (z) {
            (stationDetailsView)?.showRideStarted()
        } else {
            (stationDetailsView)?.hideMap()
        }
    }

    /**
     * showNoPricing appears only when the store reports that charges are not allowed.
     */
    private fun showAddCardState(station: Station, dataModelStore: DataModelStore) {
        refreshStationInfoItems(station)
        stationDetailsView?.showBalance()
        // Gestalt text may be null, so it falls back to an empty banner.
        val text = Gestalt.current().form(stationDetailsView?.getContext(), Gestalt.TranslationId.NEED_ADD_CARD_TO_RIDE) ?: ""
        stationDetailsView?.showBanner(text, DisplayPriority.PRIMARY)
        if (!dataModelStore.allowsCharges()) {
            (stationDetailsView)?.showNoPricing()
        }
        stationDetailsView?.hideSpinner()
    }

    /**
     * Same layout as the other account-problem states, with the subscription text as the primary
     * banner followed by the retry action.
     */
    private fun showSubscriptionRequired(station: Station) {
        refreshStationInfoItems(station)
        stationDetailsView?.showBalance()
        val text = Gestalt.current()
            .form(
                stationDetailsView?.getContext(),
                Gestalt.TranslationId.NEED_VALID_SUBSCRIPTION_TO_RIDE
            ) ?: ""
        (stationDetailsView)?.showBanner(text, DisplayPriority.PRIMARY)
        stationDetailsView?.showRetry()
    }

    /**
     * Shows station info and then navigates back, with no banner.
     */
    private fun showGetStartedState(station: Station) {
        refreshStationInfoItems(station)
        stationDetailsView?.showBalance()
        stationDetailsView?.navigateBack()
    }

    /**
     * Shows parking only and picks a secondary banner from the extra-time evaluation. currentTrip
     * must be non-null, because !! throws otherwise.
     */
    private fun showExtraTimeBlocked(station: Station, dataModelStore: DataModelStore) {
        refreshParkingState(station)

        when (UnlockabilityEvaluator.evaluateExtraTimeRequest(dataModelStore.currentTrip!!, dataModelStore)) {
            // The fallback after ?: runs when there is no view context, so the loading indicator
            // stands in for the banner.
            UnlockabilityEvaluator.ExtraTimeRequestResult.ALREADY_ACTIVE -> {
                stationDetailsView?.getContext()?.let {
                    stationDetailsView?.showBanner(
                        it.getString(R.string.additional_minutes_error_free_time_not_ended),
                        DisplayPriority.SECONDARY
                    )
                } ?: stationDetailsView?.showLoadingIndicator()
            }

            UnlockabilityEvaluator.ExtraTimeRequestResult.MAX_ATTEMPTS_REACHED -> {
                stationDetailsView?.getContext()?.let {
                    stationDetailsView?.showBanner(
                        it.getString(R.string.additional_minutes_error_exceed_max_requested_periods),
                        DisplayPriority.SECONDARY
                    )
                } ?: stationDetailsView?.showLoadingIndicator()
            }

            else -> {
                stationDetailsView?.showLoadingIndicator()
            }
        }
        // Always false here, whichever banner was chosen.
        stationDetailsView?.setBusy(false)
    }

    /**
     * Shows the last-attempt banner when the trip's rental details mark the final extra-time
     * period, and the no-parking banner otherwise. A null trip passes null rental details to the
     * evaluator.
     */
    private fun showExtraTimeRequest(station: Station, dataModelStore: DataModelStore) {
        refreshParkingState(station)

        val trip = dataModelStore.currentTrip

        if (UnlockabilityEvaluator.isLastExtraTimePeriod(trip?.rentalDetails)) {
            stationDetailsView?.getContext()?.let {
                stationDetailsView?.showBanner(it.getString(R.string.additional_minutes_last_attempt),
                    DisplayPriority.SECONDARY)
            } ?: stationDetailsView?.showLoadingIndicator()
        } else {
            stationDetailsView?.getContext()?.let {
                stationDetailsView?.showBanner(it.getString(R.string.no_available_parking),
                    DisplayPriority.SECONDARY)
            } ?: stationDetailsView?.showLoadingIndicator()
        }
        // Passes true only for a logged-in user with no request in flight. onTripStarted sets the
        // flag and the companion callbacks clear it.
        stationDetailsView?.setBusy(SessionState.isLoggedIn() && !isPendingResponse.get())
    }

    /**
     * Suspended account: primary banner from the penalties title, then the empty state.
     */
    private fun showSuspendedAccount(station: Station) {
        refreshStationInfoItems(station)
        stationDetailsView?.showBalance()
        val text = stationDetailsView?.getContext()?.getString(R.string.profile_penalties_blocked_title) ?: ""
        stationDetailsView?.showBanner(text, DisplayPriority.PRIMARY)
        stationDetailsView?.showEmptyState()
    }

    /**
     * Primary banner with the unpaid-invoices warning, then the view scrolls to the top.
     */
    private fun showUnpaidInvoices(station: Station) {
        refreshStationInfoItems(station)
        stationDetailsView?.showBalance()
        stationDetailsView?.showBanner(stationDetailsView?.getContext()?.getString(R.string.unpaid_invoices_warning)?: "", DisplayPriority.PRIMARY)
        stationDetailsView?.scrollToTop()
    }

    /**
     * Shows the balance and then hides it again within the same pass, after setting the
     * unpaid-orders banner.
     */
    private fun showUnpaidOrders(station: Station) {
        refreshStationInfoItems(station)
        stationDetailsView?.showBalance()
        stationDetailsView?.showBanner(stationDetailsView?.getContext()?.getString(R.string.unpaid_orders_warning)?: "", DisplayPriority.PRIMARY)
        stationDetailsView?.hideBalance()
    }

    /**
     * Full selection flow. It resets the view, rebuilds and pushes rows, which also clamps the
     * selection, refreshes prices and sets readiness, and then marks the chosen type.
     */
    private fun showSelectVehicleCategory(station: Station, dataModelStore: DataModelStore) {
        setStationTitle(station)
        resetViewState()
        categoryRows.clear()
        buildCategoryRows(station)
        refreshCategoryRows()

        stationDetailsView?.showBalance()

        val selectedCategory = getSelectedCategory()

        if (selectedCategory != null) {
            // The feature toggle for this station type decides between highlighting the type and
            // just showing its availability.
            if (dataModelStore.featureToggles
                    .isRequestVehicleEnabled(station.type)
            ) {
                stationDetailsView?.highlightType(selectedCategory)
            } else {
                stationDetailsView?.showAvailabilityType(selectedCategory)
            }

            // The action button shows only for a logged-in user with no outstanding request.
            setActionButtonVisible(SessionState.isLoggedIn() && !isPendingResponse.get())
        } else {
            stationDetailsView?.showSpinner()
        }

        showDebugState(station)

        // The final button state mirrors isUnlockPending. It overrides the ride-ended state that
        // resetViewState set earlier.
        if (isUnlockPending) {
            stationDetailsView?.showOffline()
        } else {
            stationDetailsView?.showRideEnded()
        }
    }

    /**
     * Shows info and the spinner but no unlock buttons, since there is nothing to rent.
     */
    private fun showNoAvailableVehicles(station: Station) {
        refreshStationInfoItems(station)
        stationDetailsView?.showBalance()
        showDebugState(station)
        stationDetailsView?.showSpinner()
    }

    /**
     * On trip with parking first. The subtitle shows the distance to the station.
     */
    private fun showStationInfoOnTrip(station: Station) {
        refreshInfoItemsInOrder(station)
        showDebugState(station)
        stationDetailsView?.showSubtitle(getDistanceText(station))
    }

    /**
     * Off trip with categories first. The distance subtitle matches the walking directions onPause
     * opens in this state.
     */
    private fun showStationInfo(station: Station) {
        refreshStationInfoItems(station)
        stationDetailsView?.showError()
        showDebugState(station)
        (stationDetailsView)?.showSubtitle(getDistanceText(station))
    }

    /**
     * Availability items and the state banner appear only for superpower users. Otherwise the list
     * stays as resetForm left it.
     */
    private fun showStationUnavailable(station: Station) {
        setStationTitle(station)
        resetViewState()

        val dataModelStore: DataModelStore = DataModelStore.getInstance()
        if (dataModelStore.hasSuperpowers()) {
            infoItems.clear()
            addCategoryInfo(station)
            addParkingInfo(station)
            stationDetailsView?.showAvailabilityItems(infoItems)
            (stationDetailsView)?.showBanner(
                "\uD83D\uDCAA state: offline",
                DisplayPriority.SECONDARY
            )
        }

        stationDetailsView?.showError()
        stationDetailsView?.hideHelp()
    }

    /**
     * Location problem on trip: parking-first items, then details.
     */
    private fun showUnavailableLocationOnTrip(station: Station) {
        refreshInfoItemsInOrder(station)
        (stationDetailsView)?.showDetails()
    }

    /**
     * Location problem off trip: category-first items, details, and a secondary banner with the
     * Gestalt location explanation.
     */
    private fun showUnavailableLocation(station: Station) {
        refreshStationInfoItems(station)
        (stationDetailsView)?.showError()
        stationDetailsView?.showDetails()


        val text = Gestalt.current()
            .form(
                stationDetailsView?.getContext(),
                Gestalt.TranslationId.LOCATION_TO_UNLOCK_SHORT_EXPLANATION
            ) ?: ""
        stationDetailsView?.showBanner(text, DisplayPriority.SECONDARY)
    }

    /**
     * Expired card: primary banner with the expiry text, then the spinner is hidden.
     */
    private fun showExpiredCard(station: Station) {
        refreshStationInfoItems(station)
        (stationDetailsView)?.showBalance()

        val text = stationDetailsView?.getContext()?.getString(R.string.unlock_message_payment_card_expired) ?: ""
        stationDetailsView?.showBanner(text, DisplayPriority.PRIMARY)
        stationDetailsView?.hideSpinner()
    }

    /**
     * Shows parking only, since a trip is active and the station can take the vehicle as a virtual
     * dock.
     */
    private fun showDockableAsVirtualStation(station: Station) {
        refreshParkingState(station)

        stationDetailsView?.getContext()?.let {
            stationDetailsView?.showBanner(it.getString(R.string.you_can_park_next_to_the_docks),
                DisplayPriority.SECONDARY)
        } ?: stationDetailsView?.showLoadingIndicator()
        stationDetailsView?.hideBanner()
    }

    /**
     * Categories first, then parking, the order used by the off-trip states.
     */
    private fun refreshStationInfoItems(station: Station) {
        setStationTitle(station)
        resetViewState()
        infoItems.clear()
        addCategoryInfo(station)
        addParkingInfo(station)
        (stationDetailsView)?.showAvailabilityItems(infoItems)
    }

    /**
     * Parking first, then categories, the order used by the on-trip states. It then calls
     * askForHelp.
     */
    private fun refreshInfoItemsInOrder(station: Station) {
        setStationTitle(station)
        resetViewState()
        infoItems.clear()
        addParkingInfo(station)
        addCategoryInfo(station)
        (stationDetailsView)?.showAvailabilityItems(infoItems)
        askForHelp()
    }

    private fun setStationTitle(station: Station) {
        (stationDetailsView)?.showNameAndCode(station.title, station.subtitle)
    }

    /**
     * With infinite parking the count text is the infiniteDocking symbol, but the plural form is
     * still chosen from availableLocks. For example, 0 locks with infinite space gives the symbol
     * followed by the zero plural.
     */
    private fun addParkingInfo(station: Station) {
        val infiniteDocking = "\u221E"
        val capacityCount =
            if (station.hasInfiniteParkingSpace()) infiniteDocking else station.availableLocks.toString()
        val itemType: AvailabilityItemType = AvailabilityItemType.PARKING
        infoItems.add(
            AvailabilityInfoItem(
                station.availableLocks,
                "$capacityCount "
                        + stationDetailsView?.getContext()?.resources
                    ?.getQuantityString(itemType.pluralsResId, station.availableLocks),
                station.brokenLocks,
                itemType
            )
        )
    }

    /**
     * Parking-only list plus balance, used when a trip is active and only docking matters.
     */
    private fun refreshParkingState(station: Station) {
        setStationTitle(station)
        resetViewState()
        infoItems.clear()
        addParkingInfo(station)
        (stationDetailsView)?.showAvailabilityItems(infoItems)
        (stationDetailsView)?.showBalance()
    }

    /**
     * Appends rather than replacing, so callers clear infoItems first.
     */
    private fun addCategoryInfo(station: Station) {
        for (item in station.availability.vehicleCategoriesAvailability) {
            infoItems.add(createCategoryInfo(item))
        }
    }

    private fun askForHelp() {
        (stationDetailsView)?.showError()
    }

    /**
     * The counterpart of setUnlockDisabled. It shows the offline action and marks the unlock as
     * pending.
     */
    private fun setUnlockPending() {
        stationDetailsView?.showOffline()
        isUnlockPending = true
    }

    /**
     * Only drops the view reference. Subscriptions and state stay active, and view calls become
     * no-ops until attachView runs again.
     */
    override fun onRetry() {
        stationDetailsView = null
    }

    /**
     * Has an effect only in the two states with an action button. Elsewhere the call is ignored.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        when (currentState) {
            StationDetailsState.SELECT_VEHICLE_CATEGORY, StationDetailsState.REQUEST_EXTRA_TIME_ENABLED -> {
                setActionButtonVisible(isRefreshing && !isPendingResponse.get())
            }
            else -> {}
        }
    }

    /**
     * Attaching does not refresh the screen by itself. A later showMessage or state change does
     * that.
     */
    override fun attachView(view: BikeRentalView) {
        stationDetailsView = view
    }

    /**
     * Toggles the pending unlock the same way the swipe handlers do, but without requiring
     * isStationReady.
     */
    override fun onDetach() {
        if (isUnlockPending) {
            setUnlockDisabled()
            stationDetailsView?.finishScreen()
        } else {
            stationDetailsView?.showWarning()
            setUnlockPending()
        }
    }

    /**
     * Acts on the bottom action by state. It opens biking directions on trip and walking
     * directions off trip, and shows status for location problems.
     */
    override fun onPause() {
        when (currentState) {
            StationDetailsState.STATION_INFO_ON_TRIP -> {
                // The station is looked up again because it may have left the registry since the
                // last refresh.
                val station = stationsRepository.getStation(remoteStationId)
                if (station != null && stationDetailsView != null) {
                    (stationDetailsView)?.openLink(
                        buildNavigationUri(
                            station.center.latitude,
                            station.center.longitude,
                            TravelMode.BIKING
                        )
                    )
                } else {
                    Timber.d("Could not find station to navigate to")
                }
            }

            StationDetailsState.UNAVAILABLE_LOCATION_ON_TRIP, StationDetailsState.UNAVAILABLE_LOCATION -> stationDetailsView?.showStatus()

            StationDetailsState.STATION_INFO -> {
                val station = stationsRepository.getStation(remoteStationId)
                if (station != null && stationDetailsView != null) {
                    (stationDetailsView)?.openLink(
                        buildNavigationUri(
                            station.center.latitude,
                            station.center.longitude,
                            TravelMode.WALKING
                        )
                    )
                } else {
                    Timber.d("Could not find station to navigate to")
                }
            }

            else -> Timber.d("Station details bottom action requested. Undefined. Ignoring.")
        }
    }

    /**
     * An empty id only logs an error and shows nothing.
     */
    override fun onResume() {
        if (remoteStationId.isNotEmpty()) {
            (stationDetailsView)?.showNotice(remoteStationId)
        } else {
            Timber.e("Remote station id is undefined. Cannot end the trip.")
        }
    }

    /**
     * Subscribes to subscription and card changes, observed on the main thread, so
     * refreshStationState runs there. Each call adds two more subscriptions without removing
     * earlier ones.
     */
    override fun showProgress() {
        val d1 = UserState.hasSubscriptionSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { b -> onSubscriptionChanged(this, b) },
                { e -> logSubscriptionError(e) })

        val d2 = UserState.hasToAddPaymentMethodSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { x -> onCardChanged(this, x) },
                { x -> logCardError(x) })

        subscriptions.addAll(d1, d2)
    }

    /**
     * Starts a category request only when both a category is selected and a station id is known.
     * It marks a response as pending and hides the action button until onStationSelected clears
     * the flag.
     */
    override fun hideProgress() {
        val vehicleCategory = getSelectedVehicleCategory()
        if (vehicleCategory != null && !remoteStationId.isEmpty()) {
            isPendingResponse.set(true)
            setActionButtonVisible(false)
            stationDetailsView?.showCategory(remoteStationId, vehicleCategory)
        }
    }

    override fun onBackPressed() {
        stationDetailsView?.clearMap()
    }

    /**
     * Requests extra time for the stored trip at this station. Both the trip id and the station id
     * are required, or nothing happens.
     */
    override fun onTripStarted() {
        val trip: Trip? = DataModelStore.getInstance().currentTrip

        val id = trip?.id

        if (id != null && remoteStationId.isNotEmpty()) {
            // Marks the request as pending before subscribing, so a refresh during the request
            // keeps buttons disabled until a companion callback clears the flag.
            isPendingResponse.set(true)
            setActionButtonVisible(false)
            stationDetailsView?.showTermsDialog()
            stationDetailsView?.hideWarning()

            val disposable: Disposable = bysykkelService.requestExtraTime(id, remoteStationId)
                .subscribe(
                    { r -> onExtraTimeGranted(this, r) },
                    { t -> onExtraTimeError(this, t) })

            // Keep the returned container, because DisposableUtils.add may return a different one.
            val updated = DisposableUtils.add(extraTimeSubscriptions, disposable)
            extraTimeSubscriptions = updated
        }
    }

    override fun onTripEnded() {
        stationDetailsView?.hideDetails()
    }

    override fun showError() {
        stationDetailsView?.hideSearch()
    }

    /**
     * The parameter sets the vehicle-communication flag, not the field of the same name. The state
     * is then re-evaluated at once.
     */
    override fun setLocked(isPendingResponse: Boolean) {
        Timber.d("isCommunicatingWithVehicle: $isPendingResponse")
        this.isCommunicatingWithVehicle.set(isPendingResponse)
        refreshStationState()
    }

    /**
     * Clearing disposes both UserState subscriptions. Card and subscription changes stop
     * refreshing the screen until showProgress runs again.
     */
    override fun onLocationUpdated() {
        subscriptions.clear()
    }

    /**
     * Ends the pending category request. The button reappears only in SELECT_VEHICLE_CATEGORY and
     * only for a logged-in user.
     */
    override fun onStationSelected() {
        isPendingResponse.set(false)
        if (currentState == StationDetailsState.SELECT_VEHICLE_CATEGORY) {
            setActionButtonVisible(SessionState.isLoggedIn())
        }
    }

    override fun onMapReady() {
        stationDetailsView?.hideLoadingIndicator()
    }

    /**
     * Sets the station id before refreshing, so the evaluation uses the new station.
     */
    override fun showMessage(remoteStationId: String) {
        this.remoteStationId = remoteStationId
        refreshStationState()
    }

    /**
     * Does not refresh. The new value counts from the next refreshStationState.
     */
    override fun setVisible(isFirstUse: Boolean) {
        this.isFirstUse = isFirstUse
    }

    override fun clearSelection() {
        stationDetailsView?.showTitle(remoteStationId)
    }

    // Only a vertical gesture past the 100 threshold on both values is handled
    override fun isWithinBounds(
        swipeX: Float,
        swipeY: Float,
        pullUpDrag: Float,
        pullDownDrag: Float
    ): Boolean {
        // When the horizontal swipe is larger than pullUpDrag, the method ends with false whatever
        // the values are.
        if (Math.abs(swipeX) > Math.abs(pullUpDrag)) {
            if (Math.abs(swipeX) > 100) {
                Math.abs(swipeY);
            }
        } else if (Math.abs(pullUpDrag) > 100 && Math.abs(pullDownDrag) > 100) {
            // The sign of pullUpDrag picks the direction. For example, pullUpDrag 150 with
            // pullDownDrag -120 goes up, and -150 with 120 goes down.
            if (pullUpDrag > 0) {
                return this.handleSwipeUp();
            }
            return this.handleSwipeDown();
        }
        return false;
    }

    /**
     * Cancels a pending unlock and finishes the screen, but only when the station is ready and an
     * unlock is pending.
     */
    private fun handleSwipeUp(): Boolean {
        if (isStationReady && isUnlockPending) {
            setUnlockDisabled()
            stationDetailsView?.finishScreen()
            return true
        }
        return false
    }


    /**
     * Starts a pending unlock with a warning, but only when the station is ready and none is
     * pending yet.
     */
    private fun handleSwipeDown(): Boolean {
        if (isStationReady && !isUnlockPending) {
            stationDetailsView?.showWarning()
            setUnlockPending()
            return true
        }
        return false
    }

    /**
     * Only the add-card state disables the buttons. Every other state ignores the call.
     */
    override fun onSearchCleared() {
        when (currentState) {
            StationDetailsState.ADD_CARD -> stationDetailsView?.disableButtons()
            else -> {}
        }
    }

    /**
     * Applies a new tab. Prices are updated before unlock readiness, because readiness reads the
     * price line count.
     */
    override fun onTabSelected(selected: Int) {
        selectedPosition = selected
        updatePriceLines()
        (stationDetailsView)?.showCount(selectedPosition)

        val availableCount = categoryRows.count { it.isAvailable }
        updateUnlockState(availableCount)

        // The selected available row shows its pricing and the other available rows show
        // unavailable text. For example, with three available rows and position 1, rows 0 and 2
        // get unavailable text, which is empty when their count is 0.
        if (availableCount > 0) {
            for (i in 0 until availableCount) {
                val text = if (i == selectedPosition){
                    categoryRows[i].pricingDetails
                } else {
                    getUnavailableText(categoryRows[i].unavailableCount)
                }
                stationDetailsView?.showLabel(i, text)
            }
        }

        // With no valid selection, the spinner is shown and the method stops before the type is
        // marked.
        val selectedCategory = getSelectedCategory() ?: run {
            (stationDetailsView)?.showSpinner()
            return
        }

        val station: Station? = stationsRepository.getStation(remoteStationId)
        // Highlighting needs both a known station and the feature toggle for its type. Otherwise
        // the availability type is shown.
        if (station != null && DataModelStore.getInstance().featureToggles.isRequestVehicleEnabled(station.type)) {
            stationDetailsView?.highlightType(selectedCategory) ?: (stationDetailsView)?.showAvailabilityType(selectedCategory)
        } else {
            (stationDetailsView)?.showAvailabilityType(selectedCategory)
        }
    }

    /**
     * Forwards straight to the view's confirmation.
     */
    override fun refresh() {
        stationDetailsView?.showConfirmation()
    }

    /**
     * Forwards straight to the view's map.
     */
    override fun dismiss() {
        stationDetailsView?.showMap()
    }

    /**
     * One value per screen variant. refreshStationState sets exactly one of them and dispatches it
     * to its own show method.
     */
    enum class StationDetailsState {
        STATION_INFO,
        STATION_INFO_NO_AVAILABLE_VEHICLES,
        SELECT_VEHICLE_CATEGORY,
        STATION_INFO_ON_TRIP,
        DOCKABLE_AS_VIRTUAL_STATION_INFO_ON_TRIP,
        UNAVAILABLE_LOCATION,
        UNAVAILABLE_LOCATION_ON_TRIP,
        STATION_IS_UNAVAILABLE,
        GET_STARTED,
        BUY_SUBSCRIPTION,
        ADD_CARD,
        UPDATE_EXPIRED_CARD,
        RESOLVE_UNPAID_ORDERS,
        RESOLVE_UNPAID_INVOICES,
        RESOLVE_SUSPENDED_ACCOUNT,
        REQUEST_EXTRA_TIME_DISABLED,
        REQUEST_EXTRA_TIME_ENABLED
    }

    /**
     * Travel mode for the directions URI. BIKING also adds the bicycling layer in
     * buildNavigationUri.
     */
    enum class TravelMode {
        WALKING,
        BIKING;

        /**
         * Returns the value for the travelmode query parameter. WALKING gives "walking" and BIKING
         * gives "bicycling".
         */
        fun queryValue(): String {
            return when (this) {
                WALKING -> "walking"
                BIKING -> "bicycling"
            }

        }
    }
}
