package no.talrebex.bysykkel.di.viewmodel

import android.os.Handler

import g.a.b_2
import g.a.g_2
import g.a.j_2
import g.a.p

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.api.ConfigurationApiService
import no.talrebex.bysykkel.di.factory.ApolloBackend
import no.talrebex.bysykkel.model.AsyncProcessCompletion
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.model.AuthenticatedUser
import no.talrebex.bysykkel.model.BrokenBikeBreakageType
import no.talrebex.bysykkel.model.CheckoutSession
import no.talrebex.bysykkel.model.ConfigurationResponse
import no.talrebex.bysykkel.model.Coord
import no.talrebex.bysykkel.model.Discount
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.MilanAtmInput
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.model.OrderLine
import no.talrebex.bysykkel.model.PaginationInfo
import no.talrebex.bysykkel.model.PartialTrip
import no.talrebex.bysykkel.model.PartnerDiscountInput
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.PaymentIntentCharge
import no.talrebex.bysykkel.model.PersonalSummary
import no.talrebex.bysykkel.model.PostTripOrder
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.RentalDetails
import no.talrebex.bysykkel.model.RequiredUserInput
import no.talrebex.bysykkel.model.ServerFeatureToggles
import no.talrebex.bysykkel.model.SignupConsent
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationType
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.SubscriptionOrder
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.TripHistoryItem
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.support.ForegroundThrottler
import no.talrebex.bysykkel.support.ForegroundThrottler.ForegroundEvent
import no.talrebex.bysykkel.util.DateFormatter

class TripRepository(private val configurationApiService: ConfigurationApiService, private val apiService: ApolloBackend) {

    // Walks the mock trip through unlock, riding and completion, then clears it.
    private fun simulateUnlockSequence() {
        // The status is set immediately so a caller receiving currentMockTrip synchronously
        // already sees AWAITING_VEHICLE_UNLOCK; the 3 second callback sets the same value again.
        val tripStatusAwaitingVehicleUnlock = Trip.TripStatus.AWAITING_VEHICLE_UNLOCK
        currentMockTrip.tripStatus = tripStatusAwaitingVehicleUnlock
        // Each Handler() binds to the calling thread's Looper, so the delays only fire if this
        // runs on a thread with a Looper (in practice the main thread); all four callbacks are
        // scheduled from the same instant, not chained.
        Handler().postDelayed({ setAwaitingUnlock() }, 3000L)
        Handler().postDelayed({ setInProgress() }, 6000L)
        // Completion waits 9 seconds plus mockDurationSeconds, so with the default 0 the trip
        // completes at 9 s and is cleared at 15 s; raising mockDurationSeconds to 30 moves these
        // to 39 s and 45 s.
        Handler().postDelayed({ completeMockTrip(this) }, (9000 + mockDurationSeconds * 1000).toLong())
        // Clearing replaces the shared mock trip with a non-active instance, so anything still
        // holding the old reference keeps seeing COMPLETED while getTrip starts returning the
        // non-active one.
        Handler().postDelayed({ clearMockTrip() }, (15000 + mockDurationSeconds * 1000).toLong())
    }

    private fun setAwaitingUnlock() {
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_VEHICLE_UNLOCK
    }

    private fun setInProgress() {
        currentMockTrip.tripStatus = Trip.TripStatus.IN_PROGRESS
    }

    private fun completeMockTrip(repo: TripRepository) {
        currentMockTrip.tripStatus = Trip.TripStatus.COMPLETED
        repo.finishTrip()
    }

    private fun clearMockTrip() {
        currentMockTrip = Trip.nonActiveTripInstance()
    }

    fun subscribeToMetadataUpdates() {
        // Only foreground events that pass shouldTriggerMetadataUpdate cause a fetch, and each
        // passing event starts its own metadata request via flat-mapping.
        ForegroundThrottler.throttledEvents
                .x { event -> shouldTriggerMetadataUpdate(event) }
                .r { l.a.a.a("trigger system metadata update") }
                .I { foregroundEvent -> getSystemMetadataUpdates() }
                .e0(g.a.y.a.b())
                .R(g.a.s.b.a.a())
                .a0({ systemMetadataUpdate -> applyMetadataUpdate(systemMetadataUpdate) }, { error -> logMetadataError(error) })
    }


    /**
     * The event itself is ignored; updates are requested only while a session is logged in.
     */
    private fun shouldTriggerMetadataUpdate(event: ForegroundEvent): Boolean = SessionState.isLoggedIn()

    private fun applyMetadataUpdate(update: SystemMetadataUpdate?) {
        // A null update throws here rather than being skipped.
        DataModelStore.getInstance().applySystemMetadataUpdate(update!!)
    }

    private fun logMetadataError(e: Throwable) {
        l.a.a.h("Failed to fetch system metadata update")
    }

    private fun startTripRequest(remoteStationId: String, vehicleId: String?, category: VehicleCategory?, location: UserLocation?): j_2<Trip?> {
        val observable = apiService.startTrip(remoteStationId, vehicleId, category, location)
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    /**
     * In mock mode the returned trip is the current mock trip as it is now; the pause states are
     * applied to the same object over the next 6 seconds, so the emitted value keeps changing
     * after emission.
     */
    fun pauseTrip(tripId: String, lastKnownLocation: UserLocation): p<Trip?> =
            if (mockTripsEnabled) {
                pauseMockedTripFromVirtualStation()
                p.f(currentMockTrip)
            } else {
                apiService.pauseTrip(tripId, lastKnownLocation)
            }

    private fun pauseMockedTripFromVirtualStation() {
        simulatePauseSequence()
    }

    // Arms and locks the bolt, completes the mock trip and later clears it.
    private fun simulateEndSequence() {
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED
        Handler().postDelayed({ setBoltLockedAfterEnd() }, 4000L)

        // Completion at 6 s precedes clearing at 80 s, leaving a long window in which getTrip
        // returns the completed trip with its payment document.
        Handler().postDelayed({ completeEndedTrip(this) }, 6000L)
        // This timer is independent of any later initMockedTrip; if a new mock trip is started
        // within 80 s, this callback replaces that new trip with a non-active instance.
        Handler().postDelayed({ clearEndedTrip() }, 80000L)
    }

    private fun setBoltLockedAfterEnd() {
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCKED
    }

    private fun setOnHold() {
        currentMockTrip.tripStatus = Trip.TripStatus.ON_HOLD
    }

    private fun setAwaitingBoltLockArmed() {
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED
    }

    private fun setAwaitingBoltLocked() {
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCKED
    }

    private fun completeEndedTrip(repo: TripRepository) {
        currentMockTrip.tripStatus = Trip.TripStatus.COMPLETED
        repo.finishTrip()
    }

    private fun clearEndedTrip() {
        currentMockTrip = Trip.nonActiveTripInstance()
    }

    /**
     * Fails with IllegalStateException when the current user has no trip, so callers must handle
     * the error instead of receiving an empty id.
     */
    fun getCurrentTripId(): p<String> = apiService.currentUser.z().d { user -> resolveTripId(this, user) }

    private fun resolveTripId(repo: TripRepository, user: User): p<String?> {
        val currentTripId = user.currentTrip?.id
        return currentTripId?.let { p.f(it) }
                ?: p.b(IllegalStateException("User does not have associated trip id."))
    }


    fun requestExtraTime(tripId: String?, dockGroupId: String?): p<ExtraTime?> = apiService.requestExtraTime(tripId, dockGroupId).k(g.a.y.a.b()).h(g.a.s.b.a.a())

    private fun resumeMockedTrip() = simulateResumeSequence()

    /**
     * As with pause, the mock trip is returned before its status becomes IN_PROGRESS 2 seconds
     * later.
     */
    fun resumeTrip(tripId: String, lastKnownLocation: UserLocation): p<Trip?> =
            if (mockTripsEnabled) {
                resumeMockedTrip()
                p.f(currentMockTrip)
            } else {
                apiService.resumeTrip(tripId, lastKnownLocation)
            }

    // ================= //
    //     Endpoints     //
    // ================= //
    fun addPaymentMethod(): p<CheckoutSession?> = apiService.addPaymentMethod().k(g.a.y.a.b()).n(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun removePaymentMethod(): b_2 = apiService.removePaymentMethod().k(g.a.y.a.b()).m(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun replacePaymentMethod(): p<CheckoutSession?> = apiService.replacePaymentMethod().k(g.a.y.a.b()).n(g.a.y.a.b()).h(g.a.s.b.a.a())

    /**
     * Returned without any scheduler changes; threading is whatever the backend call uses.
     */
    fun getInvoiceCharge(invoiceId: String): p<PaymentIntentCharge?> = apiService.payInvoiceCharge(invoiceId)

    fun payOrderCharge(orderId: String, autoRenewProduct: Boolean): p<PaymentIntentCharge?> = apiService.payOrderCharge(orderId, autoRenewProduct).k(g.a.y.a.b()).n(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun payOrderCheckout(orderId: String, autoRenewProduct: Boolean): p<CheckoutSession?> = apiService.payOrderCheckout(orderId, autoRenewProduct).k(g.a.y.a.b()).n(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun payoffUnpaidOrders(): p<List<OrderInfo?>?> = apiService.payoffUnpaidOrders().k(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun updateSendDataFlag(user: User): b_2 = apiService.updateSendDataToThirdPartiesFlag(user).k(g.a.y.a.b()).m(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun acceptTerms(): b_2 = apiService.acceptTerms().k(g.a.y.a.b()).m(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun redeemValueCodeForExistingUser(valueCode: String, consent: SignupConsent): j_2<User?> {
        val observable = apiService.redeemValueCodeExistingUser(valueCode, consent).e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun getInvoices(page: Int, pageSize: Int): p<Pair<PaginationInfo?, List<Invoice?>?>?> = apiService.getInvoices(page, pageSize)

    fun getAllProducts(): j_2<List<Product?>?> {
        val observable = apiService.allProducts.e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun getOrders(page: Int, pageSize: Int): p<Pair<PaginationInfo?, List<OrderInfo?>?>?> =
            apiService.getOrders(page, pageSize)

    fun getPaymentProcessCompletion(token: String, type: PaymentDocumentType): p<AsyncProcessCompletion?> = apiService.getAsyncProcessCompletion(token, type)

    fun getIntercomUserHash(user: User): j_2<String?> {
        val observable = apiService.getIntercomUserHash(user.id)
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun getPersonalSummary(): j_2<PersonalSummary?> {
        val observable = apiService.personalSummary.e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    /**
     * Both arguments are asserted non-null and throw NullPointerException if missing.
     */
    fun applyDiscountCode(orderId: String?, discountCode: String?): p<Discount?> = apiService.applyDiscountCode(orderId!!, discountCode!!).k(g.a.y.a.b()).n(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun revokeDiscountCode(orderId: String?): g_2<Discount?> {
        val result = apiService.revokeDiscountCode(orderId!!).g(g.a.y.a.b()).i(g.a.y.a.b()).d(g.a.s.b.a.a())
        return result
    }

    fun useGiveaway(giveawayId: String?, email: String?): j_2<User?> {
        val observable = apiService.useGiveaway(giveawayId, email)
                .e0(g.a.y.a.b())
                .q0(g.a.y.a.b())
                .R(g.a.s.b.a.a())
        return observable
    }

    fun getFullStationUpdate(isSuperUser: Boolean): j_2<List<Station?>?> {
        val observable = apiService.getFullStationUpdate(isSuperUser).e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun getStationAvailabilityUpdates(isSuperUser: Boolean): j_2<List<StationUpdate?>?> {
        val observable = apiService.getStationAvailabilityUpdate(isSuperUser)
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    /**
     * No observeOn is applied, so subscribers receive the result on the background scheduler and
     * must switch threads themselves before touching views.
     */
    fun getSystemMetadata(): p<SystemMetadata?> = apiService.system.k(g.a.y.a.b()).n(g.a.y.a.b())

    fun getSystemMetadataUpdates(): p<SystemMetadataUpdate?> = apiService.systemMetadataUpdate

    fun getCurrentUser(): j_2<User?> = if (mockUserEnabled) {
        j_2.P(User.mock())
    } else {
        apiService.currentUser
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
    }

    /**
     * In mock mode only the copied fields survive; every other field comes from a fresh
     * User.mock(), not from the passed user.
     */
    fun updateUser(user: User): j_2<User?> = if (mockUserEnabled) {
        val userUpdated: User = User.mock()
        userUpdated.name = user.name
        userUpdated.email = user.email
        userUpdated.yearOfBirth = user.yearOfBirth
        userUpdated.gender = user.gender
        userUpdated.postalCode = user.postalCode
        userUpdated.superpowers = user.superpowers
        userUpdated.subscription = user.subscription
        j_2.P(userUpdated)
    } else {
        apiService.updateUser(user)
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
    }

    fun createPhoneVerification(countryCode: String?, phoneNumber: String?, authVerificationMode: AuthVerificationMode?): j_2<VerificationToken?> = if (mockUserEnabled) {
        j_2.P(VerificationToken(""))
    } else {
        // All three arguments must be non-null on the real path, though the mock path accepts
        // nulls.
        apiService.createPhoneVerification(countryCode!!, phoneNumber!!, authVerificationMode!!)
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
    }

    fun login(code: String, verificationToken: String): j_2<AuthenticatedUser?> = if (mockUserEnabled) {
        j_2.P(AuthenticatedUser(User.mock(), "DummyToken123"))
    } else {
        apiService.login(code, verificationToken)
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
    }

    fun logout(): j_2<Boolean?> = if (mockUserEnabled) {
        j_2.P(true)
    } else {
        apiService.logout()
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
    }

    fun updatePushNotifications(enabled: Boolean): g_2<Boolean?> {
        val result = apiService.updateEnabledPushNotifications(enabled).g(g.a.y.a.b()).i(g.a.y.a.b()).d(g.a.s.b.a.a())
        return result
    }

    fun updateFcmToken(fcmToken: String): j_2<Boolean?> {
        val observable = apiService.updateFCMToken(fcmToken)
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun getSuggestedStationIds(): j_2<List<String?>?> {
        val observable = apiService.suggestedStationIds
                .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun updateProductRenewal(productId: String?, isEnabled: Boolean): p<List<ProductRenewal?>?> {
        val result = apiService.updateProductRenewal(productId, isEnabled).k(g.a.y.a.b()).h(g.a.s.b.a.a())
        return result
    }

    // ===========================//
    //          Config            //
    // ===========================//
    fun fetchConfiguration(): p<ConfigurationResponse?> {
        // The request is built for whichever system is current at call time; later system changes
        // need a new call.
        val systemId = DataModelStore.getInstance().currentSystemId
        // Fetch is limited to the first emission and times out after 2 seconds, failing the
        // request instead of waiting for a slow configuration server.
        val result = configurationApiService.fetchNativeClientConfiguration(256200, "6.2.0-skrova", "android", "no.talrebex.bysykkel.skrova.production", systemId).z().l(2L, TimeUnit.SECONDS).k(g.a.y.a.b()).n(g.a.y.a.b()).h(g.a.s.b.a.a())
        return result
    }


    // ===========================//
    //          Trip API          //
    // ===========================//
    fun getTripHistory(page: Int): j_2<List<TripHistoryItem?>?> {
        val observable = if (mockTripsEnabled) {
            j_2.P(buildMockTripHistory())
        } else {
            apiService.getTripHistory(page)
                    .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        }
        return observable
    }

    fun getTrip(tripId: String): j_2<Trip?> {
        val observable = if (mockTripsEnabled) {
            j_2.P(currentMockTrip)
        } else {
            apiService.getTrip(tripId)
                    .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        }
        return observable
    }

    /**
     * In mock mode, listing vehicles also creates a new mock trip and starts its unlock timers,
     * before any trip is started.
     */
    fun getAvailableVehicles(stationId: String, location: UserLocation): j_2<List<VehicleWithAvailability?>?> {
        val observable = if (mockTripsEnabled) {
            initMockedTrip()
            val vehicles: MutableList<VehicleWithAvailability?> = ArrayList()
            vehicles.add(VehicleWithAvailability("1", "Renton", "001", VehicleCategory.BIKE, false, null))
            vehicles.add(VehicleWithAvailability("2", "Bond", "002", VehicleCategory.BIKE, true, null))
            vehicles.add(VehicleWithAvailability("3", "Lex Luthor", "003", VehicleCategory.BIKE, false, null))
            vehicles.add(VehicleWithAvailability("4", "Superman", "004", VehicleCategory.BIKE, true, null))
            // Two of the four mock vehicles carry true in the fifth field, so list screens can be
            // exercised with both values.
            j_2.P(vehicles as List<VehicleWithAvailability?>)
                    .l(1L, TimeUnit.SECONDS)
                    .e0(g.a.y.a.b())
                    .q0(g.a.y.a.b())
                    .R(g.a.s.b.a.a())
        } else {
            apiService.availableVehicles(stationId, location)
                    .e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        }
        return observable
    }

    fun getDamageReportTypes(vehicleId: String): j_2<List<BrokenBikeBreakageType?>?> = if (mockTripsEnabled) {
        j_2.P(ArrayList())
    } else {
        apiService.getDamageReportTypes(vehicleId)
                .e0(g.a.y.a.b())
                .q0(g.a.y.a.b())
                .R(g.a.s.b.a.a())
    }

    fun reportBrokenBike(tripId: String, vehicleId: String, breakageTypeIds: List<String?>, comment: String?): j_2<Boolean?> {
        val observable = apiService.reportBrokenBike(tripId, vehicleId, breakageTypeIds, comment)
                .e0(g.a.y.a.b())
                .q0(g.a.y.a.b())
                .R(g.a.s.b.a.a())
        return observable
    }

    /**
     * Like getSystemMetadata, results are delivered on the background scheduler.
     */
    fun getRequiredUserInput(): p<RequiredUserInput?> = apiService.requiredUserInput().k(g.a.y.a.b()).n(g.a.y.a.b())

    fun attachMilanAtmAccount(input: MilanAtmInput?): p<MilanAtmCard?> = apiService.attachMilanAtmPartnerAccount(input!!).k(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun detachPartnerAccount(partnerId: PartnerId?): p<PartnerId?> = apiService.detachPartnerAccount(partnerId!!).k(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun applyPartnerDiscount(orderId: String?, partnerId: PartnerId?, discountInput: PartnerDiscountInput?): p<SubscriptionOrder?> = apiService.applyPartnerDiscount(orderId, partnerId!!, discountInput!!).k(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun connectObosMembership(): j_2<User?> {
        val observable = apiService.connectObosMembership().e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun disconnectObosMembership(): j_2<User?> {
        val observable = apiService.disconnectObosMembership()
                .e0(g.a.y.a.b())
                .q0(g.a.y.a.b())
                .R(g.a.s.b.a.a())
        return observable
    }

    fun getPartialTrip(tripId: String): j_2<PartialTrip?> {
        val observable = apiService.getPartialTrip(tripId).e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun placeSubscriptionOrder(productId: String): p<SubscriptionOrder?> = apiService.placeSubscriptionOrder(productId).k(g.a.y.a.b()).n(g.a.y.a.b()).h(g.a.s.b.a.a())

    fun validateGiftCard(code: String): j_2<Product?> {
        val observable = apiService.validateGiftCardValueCode(code).e0(g.a.y.a.b()).q0(g.a.y.a.b()).R(g.a.s.b.a.a())
        return observable
    }

    fun getFeatureToggles(): j_2<ServerFeatureToggles?> {
        val observable = apiService.featureToggles
                .e0(g.a.y.a.b())
                .q0(g.a.y.a.b())
                .R(g.a.s.b.a.a())
        return observable
    }

    /**
     * The mock path delays one second to imitate a network round trip; startTripInCategory returns
     * without that delay.
     */
    fun startTrip(remoteStationId: String, vehicleId: String?, lastKnownLocation: UserLocation): j_2<Trip?> {
        val observable = if (mockTripsEnabled) {
            initMockedTrip()
            j_2.P(currentMockTrip)
                    .l(1L, TimeUnit.SECONDS)
                    .e0(g.a.y.a.b())
                    .q0(g.a.y.a.b())
                    .R(g.a.s.b.a.a())
        } else {
            // Passing a vehicle id and a null category selects a specific vehicle, whereas
            // startTripInCategory passes the reverse.
            startTripRequest(remoteStationId, vehicleId, null as VehicleCategory?, lastKnownLocation)
        }
        return observable
    }

    fun startTripInCategory(remoteStationId: String, category: VehicleCategory?, lastKnownLocation: UserLocation): j_2<Trip?> {
        val observable = if (mockTripsEnabled) {
            initMockedTrip()
            j_2.P(currentMockTrip)
        } else {
            startTripRequest(remoteStationId, null as String?, category, lastKnownLocation)
        }
        return observable
    }

    /**
     * The mock path returns immediately with status AWAITING_BOLT_LOCK_ARMED; completion and the
     * payment document arrive only on the same object after 6 seconds.
     */
    fun endTrip(tripId: String, remoteStationId: String, lastKnownLocation: UserLocation): p<Trip?> =
            if (mockTripsEnabled) {
                finishMockedTripFlow()
                p.f(currentMockTrip)
            } else {
                apiService.endTrip(tripId, remoteStationId, lastKnownLocation)
            }

    private fun finishMockedTripFlow() {
        simulateEndSequence()
    }

    /**
     * Only fills end time and a fixed order on the shared mock trip; it is reached from the mock
     * completion callbacks.
     */
    private fun finishTrip() {
        currentMockTrip.endedAt = Date()
        currentMockTrip.paymentDocument = createPostTripOrder()
    }

    private fun createPostTripOrder(): PostTripOrder {
        // The line total follows the label: 2 × 14.12 = 28.24, matching the order total.
        val line1 = OrderLine("2 x NOK 14.12 / 5 min", 28.24)
        val lines = ArrayList<OrderLine>()
        lines.add(line1)
        return PostTripOrder("INVALID_ORDER_TOKEN", 28.24, "NOK", lines)
    }

    private fun initMockedTrip() {
        // Zero minutes ago means the mock trip starts now, while its durationSeconds is set to 10
        // minutes independently.
        val startedAt = DateFormatter.minutesAgo(0)
        val station = Station("stubId", "Test station", "Test subtitle",
                Coord(59.92883258499495, 10.799770383800876), emptyList(), emptyList(), StationType.PHYSICAL)
        currentMockTrip = Trip("mockId", startedAt, "3", false, station.remoteId,
                "bike007", "William", "10000001", VehicleCategory.BIKE, null,
                0)
        val rentalDetails = RentalDetails()
        rentalDetails.cost = 5.0
        currentMockTrip.durationSeconds = 10 * 60L
        currentMockTrip.rentalDetails = rentalDetails
        // The store receives the same object that the timers mutate, so later status changes are
        // visible through the store without another set call.
        DataModelStore.getInstance().setCurrentTrip(currentMockTrip)
        simulateUnlockSequence()
    }

    private fun simulateResumeSequence() {
        Handler().postDelayed({ setResumedInProgress() }, 2000L)
    }

    private fun setResumedInProgress() {
        currentMockTrip.tripStatus = Trip.TripStatus.IN_PROGRESS
    }

    // Arms and locks the bolt, then puts the mock trip on hold.
    private fun simulatePauseSequence() {
        // Statuses advance at 2, 4 and 6 seconds from the same start, ending in ON_HOLD.
        Handler().postDelayed({ setAwaitingBoltLockArmed() }, 2000L)
        Handler().postDelayed({ setAwaitingBoltLocked() }, 4000L)
        Handler().postDelayed({ setOnHold() }, 6000L)
    }

    private fun buildMockTripHistory(): List<TripHistoryItem> {
        val trips: MutableList<TripHistoryItem> = ArrayList()
        val now = Date()
        val formatter = DateFormatter
        // Dates are offsets from now in minutes: 1440 for one day and 2880 for two.
        val yesterday = formatter.minutesAgo(24 * 60)
        val twoDaysAgo = formatter.minutesAgo(2 * 24 * 60)
        trips.add(TripHistoryItem("trip1", 60 * 5L, twoDaysAgo, twoDaysAgo, "Spydeberg", "Galgeberg"))
        trips.add(TripHistoryItem("trip2", 0, yesterday, yesterday, "Spydeberg", "Galgeberg"))
        // This trip starts 300 minutes after yesterday and ends 20 minutes later at 320, though
        // its duration field is 0.
        trips.add(TripHistoryItem("trip3", 0, formatter.addMinutes(yesterday, 5 * 60), formatter.addMinutes(yesterday, 5 * 60 + 20), "Spydeberg", "Galgeberg"))
        trips.add(TripHistoryItem("trip4", 0, now, now, "Blokksberg", "Andeby"))
        return trips
    }

    companion object {
        /**
         * These flags live in the companion, so they are shared by every instance and default to
         * the real backend.
         */
        private var mockUserEnabled = false

        fun isMockUser(): Boolean {
            return mockUserEnabled
        }

        private var mockTripsEnabled = false
        /**
         * Shared mutable state touched by Handler callbacks and public calls; all access is
         * expected on the Looper thread that posted the callbacks.
         */
        private var currentMockTrip = Trip.nonActiveTripInstance()

        private var mockDurationSeconds = 0
    }


}
