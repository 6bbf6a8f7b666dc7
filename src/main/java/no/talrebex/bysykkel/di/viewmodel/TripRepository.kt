/*
 * Wraps the backend and configuration services as RxJava streams for trips, payments, users,
 * stations and metadata, and can answer trip and user calls from canned local data instead. Most
 * network methods subscribe on the io scheduler and deliver on the Android main thread, but some
 * return the backend stream with no scheduler change. When the companion's mock flags are on, trip
 * calls work on one shared Trip held in the companion. initMockedTrip creates that trip, and
 * chains of delayed Handler callbacks then move it through unlock, riding, pause, resume, end and
 * completion. finishTrip fills in the end time and a fixed payment order, and later callbacks
 * replace the mock trip with an inactive one.
 */
package no.talrebex.bysykkel.di.viewmodel

import android.os.Handler

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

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

/**
 * Holds no per-instance state beyond the two services. Every mock field lives in the companion, so
 * all instances share the same mock trip and flags.
 */
class TripRepository(private val configurationApiService: ConfigurationApiService, private val apiService: ApolloBackend) {

    // Walks the mock trip through unlock, riding and completion, then clears it.
    private fun simulateUnlockSequence() {
        // Times count from this call. With mockDurationSeconds at its initial 0, the trip is
        // marked awaiting unlock now and again at 3 s, in progress at 6 s, completed at 9 s (9000
        // + 0 × 1000) and replaced at 15 s. Each Handler() binds to the calling thread's Looper,
        // so this must run on a thread that has one, such as the main thread. The callbacks read
        // currentMockTrip when they fire, so they act on whichever trip is current then.
        val tripStatusAwaitingVehicleUnlock = Trip.TripStatus.AWAITING_VEHICLE_UNLOCK
        currentMockTrip.tripStatus = tripStatusAwaitingVehicleUnlock
        Handler().postDelayed({ setAwaitingUnlock() }, 3000L)
        Handler().postDelayed({ setInProgress() }, 6000L)
        Handler().postDelayed({ completeMockTrip(this) }, (9000 + mockDurationSeconds * 1000).toLong())
        Handler().postDelayed({ clearMockTrip() }, (15000 + mockDurationSeconds * 1000).toLong())
    }

    private fun setAwaitingUnlock() {
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_VEHICLE_UNLOCK
    }

    private fun setInProgress() {
        currentMockTrip.tripStatus = Trip.TripStatus.IN_PROGRESS
    }

    /**
     * Marks the trip completed, then lets finishTrip stamp the end time and attach the fixed
     * payment order. The repo argument is the instance that scheduled the callback.
     */
    private fun completeMockTrip(repo: TripRepository) {
        currentMockTrip.tripStatus = Trip.TripStatus.COMPLETED
        repo.finishTrip()
    }

    /**
     * Swaps in a fresh inactive trip. Nothing here tells DataModelStore, which keeps whatever trip
     * initMockedTrip handed it.
     */
    private fun clearMockTrip() {
        currentMockTrip = Trip.nonActiveTripInstance()
    }

    /**
     * For each throttled foreground event, while the session is logged in, this fetches one
     * metadata update and applies it to DataModelStore on the main thread. Because the fetch sits
     * inside flatMapSingle, an error from any fetch ends the whole subscription: logMetadataError
     * runs once and later events fetch nothing. Calling this twice creates two independent
     * subscriptions.
     */
    fun subscribeToMetadataUpdates() {
        ForegroundThrottler.throttledEvents
                .filter { event -> shouldTriggerMetadataUpdate(event) }
                .doOnNext { timber.log.Timber.d("trigger system metadata update") }
                .flatMapSingle { foregroundEvent -> getSystemMetadataUpdates() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ systemMetadataUpdate -> applyMetadataUpdate(systemMetadataUpdate) }, { error -> logMetadataError(error) })
    }


    /**
     * Ignores the event itself. Only the login state at the moment of the event decides whether a
     * fetch happens.
     */
    private fun shouldTriggerMetadataUpdate(event: ForegroundEvent): Boolean = SessionState.isLoggedIn()

    /**
     * The update must be non-null. A null value throws here, and that throw goes to the
     * subscription's error handler and ends the stream.
     */
    private fun applyMetadataUpdate(update: SystemMetadataUpdate?) {
        DataModelStore.getInstance().applySystemMetadataUpdate(update!!)
    }

    /**
     * Logs only a fixed message; the throwable is not passed to the logger.
     */
    private fun logMetadataError(e: Throwable) {
        timber.log.Timber.w("Failed to fetch system metadata update")
    }

    /**
     * Shared by startTrip and startTripInCategory, which pass one of vehicleId or category and
     * null for the other. The request runs on io and results arrive on the main thread.
     */
    private fun startTripRequest(remoteStationId: String, vehicleId: String?, category: VehicleCategory?, location: UserLocation): Observable<Trip> {
        val observable = apiService.startTrip(remoteStationId, vehicleId, category, location)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * In mock mode the pause timers start at call time and the mock trip is emitted at once,
     * before any pause callback has run. The on-hold state only appears on that same object 6 s
     * later. The real path adds no schedulers, so delivery follows the backend stream's thread.
     */
    fun pauseTrip(tripId: String, lastKnownLocation: UserLocation): Single<Trip> =
            if (mockTripsEnabled) {
                pauseMockedTripFromVirtualStation()
                Single.just(currentMockTrip)
            } else {
                apiService.pauseTrip(tripId, lastKnownLocation)
            }

    private fun pauseMockedTripFromVirtualStation() {
        simulatePauseSequence()
    }

    // Arms and locks the bolt, completes the mock trip and later clears it.
    private fun simulateEndSequence() {
        // Timeline from this call: bolt lock armed now, locked at 4 s, completed with end time and
        // payment order at 6 s, and replaced by an inactive trip at 80 s. Until then, unless
        // another mock trip starts, getTrip keeps returning the completed trip.
        currentMockTrip.tripStatus = Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED
        Handler().postDelayed({ setBoltLockedAfterEnd() }, 4000L)

        Handler().postDelayed({ completeEndedTrip(this) }, 6000L)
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
     * Takes only the first user the backend stream emits. If the stream completes without one,
     * firstOrError fails with NoSuchElementException. A user without a current trip or trip id
     * fails in resolveTripId.
     */
    fun getCurrentTripId(): Single<String> = apiService.fetchCurrentUser().firstOrError().flatMap { user -> resolveTripId(this, user) }

    /**
     * Returns an error Single rather than throwing, so a missing trip id reaches the subscriber's
     * error handler.
     */
    private fun resolveTripId(repo: TripRepository, user: User): Single<String> {
        val currentTripId = user.currentTrip?.id
        return currentTripId?.let { Single.just(it) }
                ?: Single.error(IllegalStateException("User does not have associated trip id."))
    }


    /**
     * Both ids are passed through as given, nulls included. The request runs on io and the result
     * arrives on the main thread.
     */
    fun requestExtraTime(tripId: String?, dockGroupId: String?): Single<ExtraTime> = apiService.requestAdditionalMinutes(tripId, dockGroupId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun resumeMockedTrip() = simulateResumeSequence()

    /**
     * Mirrors pauseTrip. In mock mode the trip is emitted immediately and becomes in progress 2 s
     * later; the real path adds no schedulers.
     */
    fun resumeTrip(tripId: String, lastKnownLocation: UserLocation): Single<Trip> =
            if (mockTripsEnabled) {
                resumeMockedTrip()
                Single.just(currentMockTrip)
            } else {
                apiService.resumeTrip(tripId, lastKnownLocation)
            }

    // ================= //
    //     Endpoints     //
    // ================= //
    fun addPaymentMethod(): Single<CheckoutSession> = apiService.addPaymentMethod().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Completes with no value, while the add and replace variants return a checkout session for
     * the caller to continue with.
     */
    fun removePaymentMethod(): Completable = apiService.removePaymentMethod().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun replacePaymentMethod(): Single<CheckoutSession> = apiService.replacePaymentMethod().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Calls payInvoiceCharge on the backend. No scheduler is applied here, so the caller's own
     * subscribeOn and observeOn decide the threads.
     */
    fun getInvoiceCharge(invoiceId: String): Single<PaymentIntentCharge> = apiService.payInvoiceCharge(invoiceId)

    fun payOrderCharge(orderId: String, autoRenewProduct: Boolean): Single<PaymentIntentCharge> = apiService.payOrderCharge(orderId, autoRenewProduct).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun payOrderCheckout(orderId: String, autoRenewProduct: Boolean): Single<CheckoutSession> = apiService.payOrderCheckout(orderId, autoRenewProduct).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun payoffUnpaidOrders(): Single<List<OrderInfo>> = apiService.payoffUnpaidOrders().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * After the backend completes, copies only agreedToSendDataToThirdParties from the argument
     * onto the user already held by DataModelStore. This runs on the main thread, because
     * doOnComplete follows observeOn. If the store holds no user, setUser receives null.
     */
    fun updateSendDataFlag(user: User): Completable = apiService.updateCurrentUserAgreements(user).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { DataModelStore.getInstance().run { setUser(this.user?.apply { agreedToSendDataToThirdParties = user.agreedToSendDataToThirdParties }) } }

    /**
     * On completion, sets agreedToTerms on the stored user in place and passes that user back to
     * setUser. With no stored user, setUser receives null.
     */
    fun acceptTerms(): Completable = apiService.acceptTerms().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { DataModelStore.getInstance().run { setUser(user?.apply { agreedToTerms = true }) } }

    fun redeemValueCodeForExistingUser(valueCode: String, consent: SignupConsent): Observable<User> {
        val observable = apiService.redeemValueCode(valueCode, consent).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * Returns the page metadata together with that page's invoices. No scheduler is applied, so
     * threading follows the backend stream.
     */
    fun getInvoices(page: Int, pageSize: Int): Single<Pair<PaginationInfo, List<Invoice>>> = apiService.fetchPaginatedInvoices(page, pageSize)

    fun getAllProducts(): Observable<List<Product>> {
        val observable = apiService.fetchProducts().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * Same shape as getInvoices, for orders, and likewise with no scheduler applied.
     */
    fun getOrders(page: Int, pageSize: Int): Single<Pair<PaginationInfo, List<OrderInfo>>> =
            apiService.fetchPaginatedOrders(page, pageSize)

    /**
     * Checks completion for the given token and document type. The bare backend Single is
     * returned, with no thread switching.
     */
    fun getPaymentProcessCompletion(token: String, type: PaymentDocumentType): Single<AsyncProcessCompletion> = apiService.checkPaymentCompletion(token, type)

    fun getIntercomUserHash(user: User): Observable<String> {
        val observable = apiService.fetchIntercomUserHash(user.id)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    fun getPersonalSummary(): Observable<PersonalSummary> {
        val observable = apiService.fetchPersonalSummary().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * Both arguments are declared nullable but must be non-null. The !! calls throw
     * NullPointerException as soon as this method is called, before any Single exists.
     */
    fun applyDiscountCode(orderId: String?, discountCode: String?): Single<Discount> = apiService.applyDiscountCode(orderId!!, discountCode!!).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns a Maybe, so the backend may complete without a discount. As with applyDiscountCode,
     * orderId must be non-null.
     */
    fun revokeDiscountCode(orderId: String?): Maybe<Discount> {
        val result = apiService.revokeDiscountCode(orderId!!).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return result
    }

    fun useGiveaway(giveawayId: String?, email: String?): Observable<User> {
        val observable = apiService.useGiveaway(giveawayId, email)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * isSuperUser is passed straight to the backend, which picks the station list to return.
     */
    fun getFullStationUpdate(isSuperUser: Boolean): Observable<List<Station>> {
        val observable = apiService.fetchStations(isSuperUser).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * Returns StationUpdate records rather than full Station objects, and takes the same
     * isSuperUser switch as getFullStationUpdate.
     */
    fun getStationAvailabilityUpdates(isSuperUser: Boolean): Observable<List<StationUpdate>> {
        val observable = apiService.fetchStationUpdates(isSuperUser)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * Subscribes and unsubscribes on io but has no observeOn, so the result arrives off the main
     * thread. Callers that touch views must switch threads themselves.
     */
    fun getSystemMetadata(): Single<SystemMetadata> = apiService.fetchSystemMetadata().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())

    /**
     * Returns the bare backend Single. subscribeToMetadataUpdates applies its own observeOn to
     * bring results to the main thread.
     */
    fun getSystemMetadataUpdates(): Single<SystemMetadataUpdate> = apiService.fetchSystemMetadataUpdate()

    /**
     * With mockUserEnabled, emits User.mock() synchronously on the subscriber's thread and makes
     * no request.
     */
    fun getCurrentUser(): Observable<User> = if (mockUserEnabled) {
        Observable.just(User.mock())
    } else {
        apiService.fetchCurrentUser()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * In mock mode, only the seven copied fields come from the argument. Every other field of the
     * returned user comes from a new User.mock(), so changes to any other field are dropped.
     */
    fun updateUser(user: User): Observable<User> = if (mockUserEnabled) {
        val userUpdated: User = User.mock()
        userUpdated.name = user.name
        userUpdated.email = user.email
        userUpdated.yearOfBirth = user.yearOfBirth
        userUpdated.gender = user.gender
        userUpdated.postalCode = user.postalCode
        userUpdated.superpowers = user.superpowers
        userUpdated.subscription = user.subscription
        Observable.just(userUpdated)
    } else {
        apiService.updateUser(user)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Mock mode returns a fixed token without a request. Otherwise all three arguments must be
     * non-null, because !! throws before the request is built.
     */
    fun createPhoneVerification(countryCode: String?, phoneNumber: String?, authVerificationMode: AuthVerificationMode?): Observable<VerificationToken> = if (mockUserEnabled) {
        Observable.just(VerificationToken(""))
    } else {
        apiService.createPhoneVerification(countryCode!!, phoneNumber!!, authVerificationMode!!)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Mock mode pairs User.mock() with a fixed token string and skips checking the code.
     */
    fun login(code: String, verificationToken: String): Observable<AuthenticatedUser> = if (mockUserEnabled) {
        Observable.just(AuthenticatedUser(User.mock(), "DummyToken123"))
    } else {
        apiService.verifyPhoneCode(code, verificationToken)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Mock mode reports success with true and sends nothing to the backend.
     */
    fun logout(): Observable<Boolean> = if (mockUserEnabled) {
        Observable.just(true)
    } else {
        apiService.logOut()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A Maybe, so the backend may complete without returning the new setting.
     */
    fun updatePushNotifications(enabled: Boolean): Maybe<Boolean> {
        val result = apiService.updateEnabledPushNotifications(enabled).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return result
    }

    fun updateFcmToken(fcmToken: String): Observable<Boolean> {
        val observable = apiService.updateFcmToken(fcmToken)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    fun getSuggestedStationIds(): Observable<List<String>> {
        val observable = apiService.fetchSuggestedDockGroupStations()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * productId is passed through even when null. The result is the updated list of renewals,
     * delivered on the main thread.
     */
    fun updateProductRenewal(productId: String?, isEnabled: Boolean): Single<List<ProductRenewal>> {
        val result = apiService.updateProductRenewals(productId, isEnabled).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return result
    }

    // ===========================//
    //          Config            //
    // ===========================//
    fun fetchConfiguration(): Single<ConfigurationResponse> {
        // The system id is read when fetchConfiguration is called, not when the Single is
        // subscribed, so resubscribing later reuses the old id. The other four arguments are fixed
        // values passed unchanged. Only the first emission is kept. If none arrives within 2
        // seconds, the Single fails with TimeoutException; if the stream completes empty first, it
        // fails with NoSuchElementException.
        val systemId = DataModelStore.getInstance().currentSystemId
        val result = configurationApiService.fetchConfiguration(256200, "6.2.0-skrova", "android", "no.talrebex.bysykkel.skrova.production", systemId).firstOrError().timeout(2L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return result
    }


    // ===========================//
    //          Trip API          //
    // ===========================//
    fun getTripHistory(page: Int): Observable<List<TripHistoryItem>> {
        // In mock mode the same four built entries come back for every page number.
        val observable = if (mockTripsEnabled) {
            Observable.just(buildMockTripHistory())
        } else {
            apiService.fetchTripHistory(page)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
        return observable
    }

    fun getTrip(tripId: String): Observable<Trip> {
        val observable = if (mockTripsEnabled) {
            // Returns the shared mock trip regardless of tripId. Its status is whatever the timers
            // have set by the time the subscriber reads it.
            Observable.just(currentMockTrip)
        } else {
            apiService.fetchTrip(tripId)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
        return observable
    }

    fun getAvailableVehicles(stationId: String, location: UserLocation): Observable<List<VehicleWithAvailability>> {
        val observable = if (mockTripsEnabled) {
            // Listing vehicles in mock mode also starts a new mock trip and its unlock timers.
            // startTrip then starts another, so two timer chains can overlap on currentMockTrip.
            initMockedTrip()
            val vehicles: MutableList<VehicleWithAvailability> = ArrayList()
            // Four fixed bike entries, two of them with true in the fifth argument. The list is
            // emitted after a 1 s delay and delivered on the main thread.
            vehicles.add(VehicleWithAvailability("1", "Renton", "001", VehicleCategory.BIKE, false, null))
            vehicles.add(VehicleWithAvailability("2", "Bond", "002", VehicleCategory.BIKE, true, null))
            vehicles.add(VehicleWithAvailability("3", "Lex Luthor", "003", VehicleCategory.BIKE, false, null))
            vehicles.add(VehicleWithAvailability("4", "Superman", "004", VehicleCategory.BIKE, true, null))
            Observable.just(vehicles as List<VehicleWithAvailability>)
                    .delay(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            apiService.fetchDockGroupVehicles(stationId, location)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
        return observable
    }

    /**
     * Mock mode returns an empty list, so no damage types are offered.
     */
    fun getDamageReportTypes(vehicleId: String): Observable<List<BrokenBikeBreakageType>> = if (mockTripsEnabled) {
        Observable.just(ArrayList())
    } else {
        apiService.fetchDamageReportTypes(vehicleId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No mock branch exists, so this calls the backend even when mock trips are on. The comment
     * may be null and is passed as given.
     */
    fun reportBrokenBike(tripId: String, vehicleId: String, breakageTypeIds: List<String>, comment: String?): Observable<Boolean> {
        val observable = apiService.reportDamage(tripId, vehicleId, breakageTypeIds, comment)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * Like getSystemMetadata, this has no observeOn, so the result is not delivered on the main
     * thread.
     */
    fun getRequiredUserInput(): Single<RequiredUserInput> = apiService.fetchRequiredUserInput().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())

    /**
     * input must be non-null, because !! throws before the request is made.
     */
    fun attachMilanAtmAccount(input: MilanAtmInput?): Single<MilanAtmCard> = apiService.attachPartnerAccount(input!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * partnerId must be non-null. The Single emits a PartnerId returned by the backend.
     */
    fun detachPartnerAccount(partnerId: PartnerId?): Single<PartnerId> = apiService.detachPartnerAccount(partnerId!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * orderId may be null and is passed as is, while partnerId and discountInput must be non-null.
     */
    fun applyPartnerDiscount(orderId: String?, partnerId: PartnerId?, discountInput: PartnerDiscountInput?): Single<SubscriptionOrder> = apiService.applyPartnerDiscount(orderId, partnerId!!, discountInput!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun connectObosMembership(): Observable<User> {
        val observable = apiService.connectObosMembership().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    fun disconnectObosMembership(): Observable<User> {
        val observable = apiService.disconnectObosMembership()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * Always a backend call, even in mock mode. It runs on io and is delivered on the main thread.
     */
    fun getPartialTrip(tripId: String): Observable<PartialTrip> {
        val observable = apiService.fetchPartialTrip(tripId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    fun placeSubscriptionOrder(productId: String): Single<SubscriptionOrder> = apiService.placeSubscriptionOrder(productId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun validateGiftCard(code: String): Observable<Product> {
        val observable = apiService.validateValueCode(code).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    fun getFeatureToggles(): Observable<ServerFeatureToggles> {
        val observable = apiService.fetchFeatureToggles()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    /**
     * In mock mode, initMockedTrip runs when startTrip is called, not on subscription, so the
     * unlock timers start even if nobody subscribes. The trip is then emitted after 1 s on the
     * main thread. The real path passes a null category.
     */
    fun startTrip(remoteStationId: String, vehicleId: String?, lastKnownLocation: UserLocation): Observable<Trip> {
        val observable = if (mockTripsEnabled) {
            initMockedTrip()
            Observable.just(currentMockTrip)
                    .delay(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        } else {
            startTripRequest(remoteStationId, vehicleId, null as VehicleCategory?, lastKnownLocation)
        }
        return observable
    }

    /**
     * The mock branch has no delay or scheduler, so the trip is emitted synchronously on the
     * subscribing thread. The real path passes a null vehicle id.
     */
    fun startTripInCategory(remoteStationId: String, category: VehicleCategory?, lastKnownLocation: UserLocation): Observable<Trip> {
        val observable = if (mockTripsEnabled) {
            initMockedTrip()
            Observable.just(currentMockTrip)
        } else {
            startTripRequest(remoteStationId, null as String?, category, lastKnownLocation)
        }
        return observable
    }

    /**
     * Mock mode starts the end timers and emits the trip straight away, in the bolt-lock-armed
     * state that simulateEndSequence sets synchronously. The real path adds no schedulers.
     */
    fun endTrip(tripId: String, remoteStationId: String, lastKnownLocation: UserLocation): Single<Trip> =
            if (mockTripsEnabled) {
                finishMockedTripFlow()
                Single.just(currentMockTrip)
            } else {
                apiService.endTrip(tripId, remoteStationId, lastKnownLocation)
            }

    private fun finishMockedTripFlow() {
        simulateEndSequence()
    }

    /**
     * Reached only from the two completion callbacks, after the status is already COMPLETED. It
     * changes the current mock trip in place.
     */
    private fun finishTrip() {
        currentMockTrip.endedAt = Date()
        currentMockTrip.paymentDocument = createPostTripOrder()
    }

    private fun createPostTripOrder(): PostTripOrder {
        // A single line of 2 × 14.12 = 28.24, which matches the order total in NOK.
        val line1 = OrderLine("2 x NOK 14.12 / 5 min", 28.24)
        val lines = ArrayList<OrderLine>()
        lines.add(line1)
        return PostTripOrder("INVALID_ORDER_TOKEN", 28.24, "NOK", lines)
    }

    private fun initMockedTrip() {
        // minutesAgo(0) makes the trip start now.
        val startedAt = DateFormatter.minutesAgo(0)
        val station = Station("stubId", "Test station", "Test subtitle",
                Coord(59.92883258499495, 10.799770383800876), emptyList(), emptyList(), StationType.PHYSICAL)
        // Replaces the shared mock trip outright. Any timers still pending from an earlier
        // sequence will act on this new object when they fire.
        currentMockTrip = Trip("mockId", startedAt, "3", false, station.remoteId,
                "bike007", "William", "10000001", VehicleCategory.BIKE, null,
                0)
        val rentalDetails = RentalDetails()
        rentalDetails.cost = 5.0
        // 10 × 60 = 600 seconds, paired with a rental cost of 5.0.
        currentMockTrip.durationSeconds = 10 * 60L
        currentMockTrip.rentalDetails = rentalDetails
        // The store receives the trip before simulateUnlockSequence begins changing its status.
        DataModelStore.getInstance().setCurrentTrip(currentMockTrip)
        simulateUnlockSequence()
    }

    private fun simulateResumeSequence() {
        // Only one timer: 2 s after the resume call, the trip becomes in progress.
        Handler().postDelayed({ setResumedInProgress() }, 2000L)
    }

    private fun setResumedInProgress() {
        currentMockTrip.tripStatus = Trip.TripStatus.IN_PROGRESS
    }

    // Arms and locks the bolt, then puts the mock trip on hold.
    private fun simulatePauseSequence() {
        // Timeline from the pause call: armed at 2 s, locked at 4 s, on hold at 6 s. Unlike the
        // end sequence, nothing here completes or clears the trip.
        Handler().postDelayed({ setAwaitingBoltLockArmed() }, 2000L)
        Handler().postDelayed({ setAwaitingBoltLocked() }, 4000L)
        Handler().postDelayed({ setOnHold() }, 6000L)
    }

    private fun buildMockTripHistory(): List<TripHistoryItem> {
        val trips: MutableList<TripHistoryItem> = ArrayList()
        val now = Date()
        val formatter = DateFormatter
        // Offsets in minutes: 24 × 60 = 1440 for one day and 2880 for two.
        val yesterday = formatter.minutesAgo(24 * 60)
        val twoDaysAgo = formatter.minutesAgo(2 * 24 * 60)
        // Only trip1 has a non-zero second argument: 60 × 5 = 300.
        trips.add(TripHistoryItem("trip1", 60 * 5L, twoDaysAgo, twoDaysAgo, "Spydeberg", "Galgeberg"))
        trips.add(TripHistoryItem("trip2", 0, yesterday, yesterday, "Spydeberg", "Galgeberg"))
        // trip3 starts 5 × 60 = 300 minutes after the yesterday timestamp and ends 20 minutes
        // later, at 320.
        trips.add(TripHistoryItem("trip3", 0, formatter.addMinutes(yesterday, 5 * 60), formatter.addMinutes(yesterday, 5 * 60 + 20), "Spydeberg", "Galgeberg"))
        trips.add(TripHistoryItem("trip4", 0, now, now, "Blokksberg", "Andeby"))
        return trips
    }

    /**
     * Both flags start false and are private, and isMockUser only reads mockUserEnabled.
     * currentMockTrip starts as an inactive trip. mockDurationSeconds adds that many seconds to
     * the completion and clearing delays of the unlock sequence.
     */
    companion object {
        private var mockUserEnabled = false

        fun isMockUser(): Boolean {
            return mockUserEnabled
        }

        private var mockTripsEnabled = false
        private var currentMockTrip = Trip.nonActiveTripInstance()

        private var mockDurationSeconds = 0
    }


}
