/*
 * Models a bike rental trip built from a GraphQL trip fragment. Constructor fields are fixed at
 * trip start, and mutable fields hold state that changes during the trip. mapFields copies the
 * fragment into a Trip and converts the remote state through TripStatus.fromRemote.
 * updateTripFromPartial later overwrites status, duration, battery and rental figures in place
 * from a PartialTrip with the same id. The derived properties read those mutable fields, so their
 * values change after every update, and tripFetchType uses them to decide whether the next fetch
 * may be partial or must be full.
 */
package no.talrebex.bysykkel.model

import java.util.Date

import timber.log.Timber as Logger

import no.talrebex.bysykkel.TripQuery
import no.talrebex.bysykkel.fragments.TripFields
import no.talrebex.bysykkel.type.CardType
import no.talrebex.bysykkel.type.RentalState
import no.talrebex.bysykkel.util.DateFormatter

data class Trip(
  val id: String = "",
  val startedAt: Date? = null,
  val dockNumber: String? = null,
  val startingAtVirtualStation: Boolean = false,
  val startStationId: String? = null,
  val bikeId: String? = null,
  val bikeName: String? = null,
  val bikeNumber: String? = null,
  val vehicleCategory: VehicleCategory? = null,
  val productSubscribedToAtTripStart: ProductPM? = null,
  val freePeriodMins: Int? = null
) {
  /**
   * Set only by nonActiveTripInstance, where it marks an empty Trip that stands for having no
   * active trip.
   */
  var nonActivePlaceholder: Boolean = false
  var endedAt: Date? = null
  var endStationId: String? = null
  var rentalDetails: RentalDetails? = null
  var paymentDocument: PaymentDocument? = null
  var tripStatus: TripStatus? = null
  var durationSeconds: Long? = null
  var vehicleBatteryCharge: Int? = null

  /**
   * Falls back to 0 when no rental details are held, and currentActiveState then treats the trip
   * as just started.
   */
  val activeTripDurationSeconds: Long
    get() = rentalDetails?.durationInSeconds ?: 0
  val endedTripDurationSeconds: Long
    get() = durationSeconds ?: 0
  val meteredCost: Double
    get() = rentalDetails?.cost ?: 0.0
  /**
   * Under one minute counts as just started: 59 seconds gives ACTIVE_JUST_STARTED and 60 gives
   * ACTIVE.
   */
  val currentActiveState: ActiveState
    get() =
      if (activeTripDurationSeconds < 60) ActiveState.ACTIVE_JUST_STARTED else ActiveState.ACTIVE
  val currentEndState: EndState
    get() =
      if (tripStatus == TripStatus.CANCELLED) EndState.ENDED_CANCELLED else EndState.ENDED
  /**
   * A missing, unknown or ended status always needs a full fetch. Any in-between status allows a
   * partial fetch only once both the start station id and the bike id are known.
   */
  val tripFetchType: TripFetchType
    get() =
      when (tripStatus) {
        null, TripStatus.UNKNOWN, TripStatus.CANCELLED, TripStatus.COMPLETED -> TripFetchType.FULL
        else -> // Handle all other states as a partial if criteria for a full is not met
          if (hasEnoughInitialStateData()) TripFetchType.PARTIAL else TripFetchType.FULL
      }

  fun isEnded(): Boolean {
    return tripStatus == TripStatus.CANCELLED || tripStatus == TripStatus.COMPLETED
  }

  fun isNonActivePlaceholder(): Boolean {
    return nonActivePlaceholder
  }

  /**
   * Only writes to the log. Without a subscribed product the limit falls back to -1, and that -1
   * is still passed to DateFormatter.addMinutes.
   */
  fun logExpiryTime(vehicleCategory: VehicleCategory) {
    val tripDurationLimitMins =
      productSubscribedToAtTripStart?.getPriceMatrixDurationLimitInMin(vehicleCategory) ?: -1
    Logger.d("Defined trip duration limit: $tripDurationLimitMins min")
    Logger.d(
      "Trip expiresAt ${DateFormatter.addMinutes(startedAt, tripDurationLimitMins)}"
    )
  }

  /**
   * Mutates this trip and returns the same instance. A partial for a different id is logged and
   * ignored, which leaves every field unchanged.
   */
  fun updateTripFromPartial(partialTrip: PartialTrip): Trip {
    if (id != partialTrip.id) {
      Logger.w("Partial id for wrong trip: current - $id, partial - ${partialTrip.id}")
      return this
    }
    tripStatus = partialTrip.tripStatus
    durationSeconds = partialTrip.durationInSeconds
    vehicleBatteryCharge = partialTrip.vehicleBatteryCharge
    // Reuses the existing rental details or creates new ones, so only the three metered fields are
    // overwritten and other fields of an existing instance are kept.
    val rentalDetails = rentalDetails ?: RentalDetails()
    rentalDetails.apply {
      val partialRental = partialTrip.partialRentalDetails
      durationInSeconds = partialRental.meteredDurationInSeconds
      cost = partialRental.cost
      extraTimePeriodCount = partialRental.extraTimePeriodCount
    }
    // Needed because the local val shadows the property; without it, a newly created RentalDetails
    // would be discarded.
    this.rentalDetails = rentalDetails
    return this
  }

  private fun hasEnoughInitialStateData(): Boolean {
    return startStationId != null && bikeId != null
  }

  enum class TripStatus {
    AWAITING_WAKE_EVENT,
    AWAITING_INTERACTION_CONFIRMATION,
    AWAITING_UNLOCK_INTERACTION,
    AWAITING_VEHICLE_SELECTION,
    AWAITING_VEHICLE_UNLOCK,
    IN_PROGRESS,
    AWAITING_BOLT_LOCK_ARMED,
    AWAITING_BOLT_LOCKED,
    AWAITING_VEHICLE_RESUME,
    AWAITING_WAKE_EVENT_ON_RESUME,
    AWAITING_VEHICLE_SELF_LOCK,
    BOLT_JAM_DURING_OPENING,
    BOLT_JAM_DURING_CLOSING,
    DOCKING_JAMMED,
    REMOVED_JAMMED,
    ON_HOLD,
    COMPLETED,
    CANCELLED,
    UNKNOWN;

    companion object {
      /**
       * Maps each server state one to one, except AWAITING_LOCKED, which becomes
       * AWAITING_VEHICLE_SELF_LOCK. Null or any other value is logged as an error and gives
       * UNKNOWN.
       */
      fun fromRemote(state: RentalState?): TripStatus =
          when (state) {
            RentalState.AWAITING_WAKE_EVENT -> AWAITING_WAKE_EVENT
            RentalState.AWAITING_INTERACTION_CONFIRMATION -> AWAITING_INTERACTION_CONFIRMATION
            RentalState.AWAITING_UNLOCK_INTERACTION -> AWAITING_UNLOCK_INTERACTION
            RentalState.AWAITING_VEHICLE_SELECTION -> AWAITING_VEHICLE_SELECTION
            RentalState.AWAITING_VEHICLE_UNLOCK -> AWAITING_VEHICLE_UNLOCK
            RentalState.IN_PROGRESS -> IN_PROGRESS
            RentalState.AWAITING_BOLT_LOCK_ARMED -> AWAITING_BOLT_LOCK_ARMED
            RentalState.AWAITING_BOLT_LOCKED -> AWAITING_BOLT_LOCKED
            RentalState.AWAITING_VEHICLE_RESUME -> AWAITING_VEHICLE_RESUME
            RentalState.AWAITING_WAKE_EVENT_ON_RESUME -> AWAITING_WAKE_EVENT_ON_RESUME
            RentalState.AWAITING_LOCKED -> AWAITING_VEHICLE_SELF_LOCK
            RentalState.BOLT_JAMMED_DURING_CLOSING -> BOLT_JAM_DURING_CLOSING
            RentalState.BOLT_JAMMED_DURING_OPENING -> BOLT_JAM_DURING_OPENING
            RentalState.DOCKING_JAMMED -> DOCKING_JAMMED
            RentalState.REMOVED_JAMMED -> REMOVED_JAMMED
            RentalState.ON_HOLD -> ON_HOLD
            RentalState.COMPLETED -> COMPLETED
            RentalState.CANCELLED -> CANCELLED
            else -> {
              Logger.e(
                "Unknown userVehicleState received from server. State received was: $state"
              )
              UNKNOWN
            }
          }
    }
  }

  enum class ActiveState {
    ACTIVE_JUST_STARTED,
    ACTIVE
  }

  enum class EndState {
    ENDED_CANCELLED,
    ENDED
  }

  companion object {
    fun from(tripFields: TripFields): Trip =
      mapFields(tripFields)

    /**
     * Produces a default Trip with an empty id and null fields, flagged as a placeholder rather
     * than a real trip.
     */
    fun nonActiveTripInstance(): Trip {
      val trip = Trip()
      trip.nonActivePlaceholder = true
      return trip
    }

    /**
     * A missing start dock gives dockNumber "?", a missing vehicle name gives "-" and a missing
     * number gives "". A missing duration becomes 0 rather than null, so endedTripDurationSeconds
     * cannot tell zero from absent. rentalDetails is read without a safe call.
     */
    private fun mapFields(n1: TripFields): Trip {
      val startDock = n1.startDock

      val trip = Trip(
        id = n1.id,
        startedAt = n1.startedAt,
        dockNumber = startDock?.number?.toString() ?: "?",
        startingAtVirtualStation = startDock?.type == CardType.VIRTUAL,
        startStationId = startDock?.dockGroup?.id,
        bikeId = n1.vehicle?.fragments?.vehicleFields?.id,
        bikeName = n1.vehicle?.fragments?.vehicleFields?.name ?: "-",
        bikeNumber = n1.vehicle?.fragments?.vehicleFields?.number ?: "",
        vehicleCategory = VehicleCategory.fromRemote(n1.vehicle?.fragments?.vehicleFields?.category),
        productSubscribedToAtTripStart = n1.subscription?.product?.fragments?.productFieldsPM?.let { ProductPM.from(it) },
        freePeriodMins = n1.freePeriodMins
      )

      trip.endedAt = n1.endedAt
      trip.endStationId = n1.endDock?.dockGroup?.id
      trip.paymentDocument = n1.paymentDocument?.let { PaymentDocument.fromRemote(it) }
      trip.tripStatus = TripStatus.fromRemote(n1.userVehicleState)
      trip.durationSeconds = n1.duration?.toLong() ?: 0
      trip.vehicleBatteryCharge = n1.vehicle?.fragments?.vehicleFields?.batteryCharge
      trip.rentalDetails = RentalDetails.from(n1.rentalDetails.fragments.rentalDetailsFields)

      return trip
    }

    fun from(graphQlResponse: TripQuery.Trip): Trip =
        mapFields(graphQlResponse.fragments.tripFields)
  }
}
