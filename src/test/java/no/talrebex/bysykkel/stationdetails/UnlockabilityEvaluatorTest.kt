/*
 * Checks the order in which UnlockabilityEvaluator tries its conditions, for unlocking and for
 * parking on a trip. Each case starts from a station and location that pass every check and
 * changes one or two inputs, so the first failing check becomes the verdict. The evaluator reads
 * the shared DataModelStore (user, opening hours, current trip) and the UserState subjects. Each
 * test sets these before its assertions and resets them in a finally block, because the same
 * instance and subjects are also seen by the other tests in the run.
 */
package no.talrebex.bysykkel.stationdetails

import java.util.Date
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.AbilityToUnlock
import no.talrebex.bysykkel.model.Coord
import no.talrebex.bysykkel.model.DefinedUserLocation
import no.talrebex.bysykkel.model.OnTripState
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationAvailability
import no.talrebex.bysykkel.model.StationState
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.WorkingHours
import no.talrebex.bysykkel.state.UserState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnlockabilityEvaluatorTest {
    /**
     * The process-wide store. Anything set on it here stays visible to later tests unless it is
     * reset.
     */
    private val store = DataModelStore.getInstance()
    /**
     * Its coordinates equal those of the test station. The cases below copy it with only the
     * accuracy changed.
     */
    private val here = DefinedUserLocation(68.1677, 14.6588, 0.0, 5.0, 0L, false)

    /**
     * The defaults give an enabled physical station with 2 vehicles, 3 docks, 1 virtual dock and
     * no virtual overflow, which passes every unlock and parking check. Each named argument lets a
     * case break one condition, for example vehicles = 0 for NO_AVAILABLE_VEHICLES.
     */
    private fun station(enabled: Boolean = true, vehicles: Int = 2, docks: Int = 3, virtualDocks: Int = 1,
                        type: StationType = StationType.PHYSICAL, overflow: Boolean = false) =
        Station("1", "Havna", "", Coord(68.1677, 14.6588), emptyList(), emptyList(), type).apply {
            update(StationUpdate("1", enabled, StationState.ACTIVE, StationAvailability().also {
                it.availableVehicles = vehicles; it.availableDocks = docks; it.availableVirtualDocks = virtualDocks
                it.isVirtualOverflowAllowed = overflow
            }))
        }

    /**
     * The open flag and the working hours are set together. Open gives null bounds. Closed gives a
     * window of one millisecond at the epoch, which the current time is never inside.
     */
    private fun openingHours(open: Boolean) = store.applySystemMetadataUpdate(SystemMetadataUpdate(open, "",
        if (open) WorkingHours(null, null) else WorkingHours(Date(0), Date(1))))

    @Test
    fun unlockIsCheckedInOrderAndSuperpowersSkipOnlyTheOpeningHours() {
        // The defaults describe a rider standing inside a good station and not on a trip, so only
        // the argument a case names can change the verdict.
        fun verdict(s: Station = station(), at: UserLocation = here, inside: Boolean = true, riding: Boolean = false) =
            UnlockabilityEvaluator.evaluateUnlock(store, s, at, inside, riding)
        store.setUser(User())
        openingHours(true)
        // These five subjects are the account conditions the evaluator reads. They are collected
        // so the finally block can reset every one of them.
        val flags = listOf(UserState.hasSubscriptionSubject, UserState.hasToAddPaymentMethodSubject,
            UserState.hasToUpdateExpiredPaymentMethodSubject, UserState.hasUnpaidOrdersSubject, UserState.isBlockedSubject)
        flags.forEach { it.onNext(false) }
        // All problem flags are false and the subscription is true, so the first verdict is
        // UNLOCKABLE.
        UserState.hasSubscriptionSubject.onNext(true)
        try {
            assertEquals(AbilityToUnlock.UNLOCKABLE, verdict())
            // Riding is reported even though the station is disabled, so the riding check comes
            // before the station check.
            assertEquals(AbilityToUnlock.ALREADY_RIDING, verdict(s = station(enabled = false), riding = true))
            // A disabled station wins over an unknown location, so the station is checked before
            // the location.
            assertEquals(AbilityToUnlock.STATION_IS_UNAVAILABLE, verdict(s = station(enabled = false), at = UnknownUserLocation))
            assertEquals(AbilityToUnlock.LOCATION_IS_UNAVAILABLE, verdict(at = UnknownUserLocation, inside = false))
            // 100.1 is refused and 100.0 accepted on the next line, so an accuracy of exactly
            // 100.0 still passes.
            assertEquals(AbilityToUnlock.LOCATION_NOT_ACCURATE, verdict(at = here.copy(accuracy = 100.1)))
            assertEquals(AbilityToUnlock.UNLOCKABLE, verdict(at = here.copy(accuracy = 100.0)))
            // With no vehicles and the rider outside, OUTSIDE_STATION wins. The next line shows
            // that the vehicle count decides only once the rider is inside.
            assertEquals(AbilityToUnlock.OUTSIDE_STATION, verdict(s = station(vehicles = 0), inside = false))
            assertEquals(AbilityToUnlock.NO_AVAILABLE_VEHICLES, verdict(s = station(vehicles = 0)))

            UserState.hasUnpaidOrdersSubject.onNext(true)   // blocks only where the system suspends debtors
            assertEquals(AbilityToUnlock.UNLOCKABLE, verdict())
            // From here each newly set flag takes over the verdict even though the earlier flags
            // stay true. So the checks run as subscription, missing card, expired card,
            // suspension.
            UserState.isBlockedSubject.onNext(true)
            assertEquals(AbilityToUnlock.ACCOUNT_SUSPENDED, verdict())
            UserState.hasToUpdateExpiredPaymentMethodSubject.onNext(true)
            assertEquals(AbilityToUnlock.EXPIRED_PAYMENT_CARD, verdict())
            UserState.hasToAddPaymentMethodSubject.onNext(true)
            assertEquals(AbilityToUnlock.MISSING_PAYMENT_CARD, verdict())
            UserState.hasSubscriptionSubject.onNext(false)
            assertEquals(AbilityToUnlock.MISSING_SUBSCRIPTION, verdict())

            openingHours(false)
            // Closed hours are reported even with an unknown location, so opening hours are
            // checked before the location.
            assertEquals(AbilityToUnlock.OUTSIDE_OPENING_HOURS, verdict(at = UnknownUserLocation))
            store.setUser(User().apply { superpowers = true })
            // With superpowers the hours check is skipped. The next check, the location, wins over
            // the still-missing subscription, so the location is checked before the account flags.
            assertEquals(AbilityToUnlock.LOCATION_IS_UNAVAILABLE, verdict(at = UnknownUserLocation))
        } finally {
            // Restores open hours, clears every flag and removes the user, so other tests start
            // from a store with no user.
            openingHours(true)
            flags.forEach { it.onNext(false) }
            store.setUser(null)
        }
    }

    @Test
    fun onTripTheStationIsJudgedForParking() {
        // The defaults here assume the rider is riding, unlike the unlock cases.
        fun state(s: Station = station(), talking: Boolean = false, at: UserLocation = here, inside: Boolean = true, riding: Boolean = true) =
            UnlockabilityEvaluator.evaluateOnTripState(store, s, talking, at, inside, riding)
        store.clearTrip()
        // Talking to the vehicle wins even when the rider is not riding, so it is the first check.
        assertEquals(OnTripState.IS_COMMUNICATING_WITH_VEHICLE, state(talking = true, riding = false))
        assertEquals(OnTripState.NOT_RIDING, state(s = station(enabled = false), riding = false))
        assertEquals(OnTripState.STATION_IS_UNAVAILABLE, state(s = station(enabled = false), at = UnknownUserLocation))
        assertEquals(OnTripState.LOCATION_NOT_ACCURATE, state(at = here.copy(accuracy = 500.0)))
        // Being outside the station with no trip in progress gives TRIP_NOT_FULLY_STARTED, not
        // OUTSIDE_STATION.
        assertEquals(OnTripState.TRIP_NOT_FULLY_STARTED, state(inside = false))

        // A trip in progress lets the checks reach the station's parking capacity.
        store.setCurrentTrip(Trip(id = "t1").apply { tripStatus = Trip.TripStatus.IN_PROGRESS })
        try {
            assertEquals(OnTripState.OUTSIDE_STATION, state(s = station(docks = 0), inside = false))
            assertEquals(OnTripState.NO_AVAILABLE_PARKING, state(s = station(docks = 0)))   // extra time is off without settings
            // The station is physical and still has 3 docks, yet zero virtual docks gives
            // NO_VIRTUAL_PARKING.
            assertEquals(OnTripState.NO_VIRTUAL_PARKING, state(s = station(virtualDocks = 0)))
            // A hybrid station refuses virtual overflow unless its availability allows it. The
            // next line shows the same station accepted once overflow is allowed.
            assertEquals(OnTripState.VIRTUAL_OVERFLOW_NOT_ALLOWED_WHEN_HYBRID, state(s = station(type = StationType.HYBRID)))
            assertEquals(OnTripState.VIRTUALLY_DOCKABLE, state(s = station(type = StationType.HYBRID, overflow = true)))
        } finally {
            // Clears the trip so no later test inherits one.
            store.clearTrip()
        }
    }
}
