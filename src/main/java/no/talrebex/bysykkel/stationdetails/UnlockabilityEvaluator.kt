/*
 * Decides whether a user may unlock a vehicle at a station, and what they may do there while
 * riding. It uses the station, the user's location, DataModelStore data and the UserState
 * subjects. evaluateUnlock and evaluateOnTripState each walk an ordered chain of checks and return
 * the first reason that applies, so reordering the checks changes which reason the user sees. When
 * a station has no free locks, evaluateExtraTimeRequest decides whether the rider may ask for
 * extra time.
 */
package no.talrebex.bysykkel.stationdetails

import java.util.Date
import kotlin.math.max
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.AbilityToUnlock
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.OnTripState
import no.talrebex.bysykkel.model.RentalDetails
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.state.UserState

object UnlockabilityEvaluator {
    // Extra time

    private fun isWithinExtraTime(time: ExtraTime?, date: Date): Boolean {
        // With no grant, both start and duration are 0, so the window [0, 0) is empty and the
        // result is false. Otherwise the window is half-open: a 30-minute grant created at T
        // covers T up to, but not including, T + 1,800,000 ms.
        val startTimeInMillis = time?.createdAt?.time ?: 0L
        return date.time >= startTimeInMillis &&
                date.time < startTimeInMillis + ((time?.durationInMinutes ?: 0) * 60 * 1000L)
    }

    /**
     * The request window opens in the last timeToRequestExtraTimeInMinutes of the free period.
     * Example: 30 free minutes and a 10-minute window give a wait of 60 × 20 = 1200 s, so 1201 s
     * or more qualifies. A null duration counts as 0, which never qualifies.
     */
    private fun isExtraTimeRequestable(trip: Trip): Boolean {
        val durationInSeconds = trip.durationSeconds ?: 0L
        val freePeriodMins = trip.freePeriodMins ?: 0
        val timeToRequestExtraTimeInMins = trip.rentalDetails!!.extraTimeSettings!!.timeToRequestExtraTimeInMinutes
        // A free period shorter than the window never qualifies, for example 5 free minutes
        // against a 10-minute window.
        if (freePeriodMins < timeToRequestExtraTimeInMins) {
            return false
        }
        val secondsToWaitBeforeEnablingExtraTimeRequests = 60 * max(freePeriodMins - timeToRequestExtraTimeInMins, 0)
        return durationInSeconds > secondsToWaitBeforeEnablingExtraTimeRequests
    }

    /**
     * Returns false if the details, the settings or the flag is null.
     */
    private fun isExtraTimeFeatureEnabled(details: RentalDetails?): Boolean {
        return details?.extraTimeSettings?.isFeatureEnabled == true
    }

    private fun hasReachedMaxExtraTimePeriods(details: RentalDetails): Boolean {
        val maxExtraTimePeriods = details.extraTimeSettings?.maxTripExtraTimePeriodCount ?: 0
        // A missing or zero maximum means no limit. Example: 3 periods used against a maximum of 3
        // means the limit is reached.
        return maxExtraTimePeriods != 0 && details.extraTimePeriodCount >= maxExtraTimePeriods
    }

    fun isLastExtraTimePeriod(details: RentalDetails?): Boolean {
        if (details == null) {
            return false
        }

        val maxExtraTimePeriods = details.extraTimeSettings?.maxTripExtraTimePeriodCount ?: 0
        // True only when exactly one period remains: with a maximum of 3, a count of 2 gives true.
        // Null details or a zero maximum give false.
        return maxExtraTimePeriods != 0 && (details.extraTimePeriodCount == maxExtraTimePeriods - 1)
    }

    // Unlock

    fun evaluateUnlock(globalState: DataModelStore, station: Station, location: UserLocation, isWithinUnlockBounds: Boolean, isRiding: Boolean): AbilityToUnlock {
        // A missing user counts as having no superpowers, so the season and opening-hours checks
        // apply.
        val hasSuperpowers = globalState.user?.hasSuperpowers() ?: false
        return when {
            isRiding -> AbilityToUnlock.ALREADY_RIDING
            !station.isEnabled -> AbilityToUnlock.STATION_IS_UNAVAILABLE
            // Superpowers skip only the season and opening-hours checks; every later check still
            // applies.
            !hasSuperpowers && !globalState.isInSeason() -> AbilityToUnlock.OUTSIDE_SEASON
            !hasSuperpowers && !OpeningHoursHolder.isOpen  -> AbilityToUnlock.OUTSIDE_OPENING_HOURS
            location is UnknownUserLocation -> AbilityToUnlock.LOCATION_IS_UNAVAILABLE
            !location.isFresh -> AbilityToUnlock.LOCATION_NOT_FRESH
            !location.isAccurate -> AbilityToUnlock.LOCATION_NOT_ACCURATE
            !isWithinUnlockBounds -> AbilityToUnlock.OUTSIDE_STATION
            station.availableVehicles == 0 -> AbilityToUnlock.NO_AVAILABLE_VEHICLES
            // A null or false subscription subject both count as missing. The payment and debt
            // subjects below block only when they are exactly true.
            UserState.hasSubscriptionSubject.value != true -> AbilityToUnlock.MISSING_SUBSCRIPTION
            UserState.hasToAddPaymentMethodSubject.value == true -> AbilityToUnlock.MISSING_PAYMENT_CARD
            UserState.hasToUpdateExpiredPaymentMethodSubject.value == true -> AbilityToUnlock.EXPIRED_PAYMENT_CARD
            UserState.hasUnpaidOrdersSubject.value == true && globalState.isSuspendDebtorEnabled() -> AbilityToUnlock.HAS_UNPAID_ORDERS
            UserState.hasUnpaidInvoicesSubject.value == true && globalState.isSuspendDebtorEnabled() -> AbilityToUnlock.HAS_UNPAID_INVOICES
            UserState.isBlockedSubject.value == true -> AbilityToUnlock.ACCOUNT_SUSPENDED
            else -> AbilityToUnlock.UNLOCKABLE
        }
    }

    // On trip

    fun evaluateOnTripState(globalState: DataModelStore, station: Station, isCommunicatingWithVehicle: Boolean, location: UserLocation, isWithinUnlockBounds: Boolean, isRiding: Boolean): OnTripState {
        return when {
            isCommunicatingWithVehicle -> OnTripState.IS_COMMUNICATING_WITH_VEHICLE
            !isRiding -> OnTripState.NOT_RIDING
            !station.isEnabled -> OnTripState.STATION_IS_UNAVAILABLE
            location is UnknownUserLocation -> OnTripState.LOCATION_IS_UNAVAILABLE
            !location.isFresh -> OnTripState.LOCATION_NOT_FRESH
            !location.isAccurate -> OnTripState.LOCATION_NOT_ACCURATE
            // A null current trip also lands here, so the full-lock branch below only runs after
            // currentTrip was seen as non-null.
            globalState.currentTrip?.tripStatus !== Trip.TripStatus.IN_PROGRESS -> OnTripState.TRIP_NOT_FULLY_STARTED
            !isWithinUnlockBounds -> OnTripState.OUTSIDE_STATION
            // The inner when covers every ExtraTimeRequestResult value, so adding a value forces a
            // new mapping here.
            station.availableLocks == 0 ->
                when (evaluateExtraTimeRequest(globalState.currentTrip!!, globalState)) {
                    ExtraTimeRequestResult.FEATURE_DISABLED, ExtraTimeRequestResult.AVAILABLE_LATER -> OnTripState.NO_AVAILABLE_PARKING
                    ExtraTimeRequestResult.ALREADY_ACTIVE, ExtraTimeRequestResult.MAX_ATTEMPTS_REACHED -> OnTripState.REQUEST_EXTRA_TIME_NOT_ALLOWED
                    ExtraTimeRequestResult.REQUEST_ALLOWED -> OnTripState.REQUEST_EXTRA_TIME_ALLOWED
                }
            station.availableVirtualLocks == 0 -> OnTripState.NO_VIRTUAL_PARKING
            // Applies only outside scooter systems: a hybrid station that disallows virtual
            // overflow cannot take a virtual dock.
            Gestalt.current().isScooterSystem().not() && station.type === StationType.HYBRID && station.isVirtualOverflowAllowedWhenHybrid().not() -> OnTripState.VIRTUAL_OVERFLOW_NOT_ALLOWED_WHEN_HYBRID
            else -> OnTripState.VIRTUALLY_DOCKABLE
        }
    }

    enum class ExtraTimeRequestResult {
        FEATURE_DISABLED, AVAILABLE_LATER, ALREADY_ACTIVE, MAX_ATTEMPTS_REACHED, REQUEST_ALLOWED
    }

    /**
     * The feature check runs first and ensures that rentalDetails and extraTimeSettings are
     * non-null, which the !! here and in isExtraTimeRequestable rely on.
     */
    fun evaluateExtraTimeRequest(trip: Trip, globalState: DataModelStore): ExtraTimeRequestResult {
        return when {
            !isExtraTimeFeatureEnabled(trip.rentalDetails) -> ExtraTimeRequestResult.FEATURE_DISABLED
            isWithinExtraTime(globalState.lastKnownTripExtraTime, Date()) -> ExtraTimeRequestResult.ALREADY_ACTIVE
            hasReachedMaxExtraTimePeriods(trip.rentalDetails!!) -> ExtraTimeRequestResult.MAX_ATTEMPTS_REACHED
            !isExtraTimeRequestable(trip) -> ExtraTimeRequestResult.AVAILABLE_LATER
            else -> ExtraTimeRequestResult.REQUEST_ALLOWED
        }
    }

    /**
     * Writes one line per unlock input, then the verdict from evaluateUnlock, which has no
     * trailing newline. The values are raw, so the season and opening-hours lines ignore the
     * superpower exemption. The mocked-trips line is always false.
     */
    fun buildUnlockabilityReport(globalState: DataModelStore, station: Station, location: UserLocation, isWithinUnlockBounds: Boolean, isRiding: Boolean): String {
        var report = StringBuilder()
        report.append("Unlockability for ").append(station.title).append("\n")
        report.append("----").append("\n")
        report.append("Mocked trips? ").append(false).append("\n")
        report.append("Riding already? ").append(isRiding).append("\n")

        report.append("Station enabled? ").append(station.isEnabled).append("\n")
        report.append("In season? ").append(globalState.isInSeason()).append("\n")
        report.append("Inside opening hours? ").append(OpeningHoursHolder.isOpen).append("\n")
        report.append("Location fresh? ").append(location.isFresh).append("\n")
        report.append("Location accurate? ").append(location.isAccurate).append("\n")
        report.append("Location within unlock bounds? ").append(isWithinUnlockBounds).append("\n")
        report.append("At least one vehicle available? ").append(station.availableVehicles > 0).append("\n")
        report.append("Missing subscription? ").append(UserState.hasSubscriptionSubject.value != true).append("\n")
        report.append("Has to add payment method? ").append(UserState.hasToAddPaymentMethodSubject.value == true)
                .append("\n")
        report.append("Has expired payment method? ")
                .append(UserState.hasToUpdateExpiredPaymentMethodSubject.value == true)
                .append("\n")
        report.append("Has unpaid orders? ").append(UserState.hasUnpaidOrdersSubject.value == true).append("\n")
        report.append("Has unpaid invoices? ").append(UserState.hasUnpaidInvoicesSubject.value == true).append("\n")
        report.append("Is suspending debtor enabled? ").append(globalState.isSuspendDebtorEnabled()).append("\n")

        val abilityToUnlock = evaluateUnlock(globalState, station, location, isWithinUnlockBounds, isRiding)
        report.append("Unlockable verdict: ").append(abilityToUnlock)

        return report.toString()
    }
}
