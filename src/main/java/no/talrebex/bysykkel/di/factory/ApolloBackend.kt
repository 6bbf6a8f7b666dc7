/*
 * Wraps a GraphQL client so the rest of the app receives RxJava streams of its own model types
 * instead of raw responses. Each public method builds a generated query or mutation, often keyed
 * by the current system id in DataModelStore. It creates a GqlRequestTracker, turns the client
 * call into an Observable with Rx2Apollo, and flatMaps each response through a private handler
 * factory. Each handler first calls checkResponse, which throws on GraphQL errors or missing data
 * and reports the outcome to the tracker. The handler then maps the payload or throws
 * UipPlatformError. Union results are dispatched on __typename, and exceptions thrown inside the
 * operators reach subscribers as onError.
 */
package no.talrebex.bysykkel.di.factory

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.rx2.Rx2Apollo
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import java.util.Locale
import no.talrebex.bysykkel.DisconnectObosMembershipMutation
import no.talrebex.bysykkel.DockGroupUpdatesQuery
import no.talrebex.bysykkel.DockGroupVehiclesQuery
import no.talrebex.bysykkel.DockGroupsQuery
import no.talrebex.bysykkel.EndTripMutation
import no.talrebex.bysykkel.FeatureTogglesQuery
import no.talrebex.bysykkel.PaginatedInvoicesQuery
import no.talrebex.bysykkel.PaginatedOrdersQuery
import no.talrebex.bysykkel.RemovePaymentMethodMutation
import no.talrebex.bysykkel.ReplacePaymentMethodMutation
import no.talrebex.bysykkel.ReportDamageMutation
import no.talrebex.bysykkel.RequestTripAdditionalMinutesMutation
import no.talrebex.bysykkel.RequiredUserInputFieldsQuery
import no.talrebex.bysykkel.ResumeTripMutation
import no.talrebex.bysykkel.RevokeDiscountCodeMutation
import no.talrebex.bysykkel.SuggestedDockGroupsQuery
import no.talrebex.bysykkel.AcceptTermsMutation
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.AddPaymentMethodMutation
import no.talrebex.bysykkel.IntercomSettingsQuery
import no.talrebex.bysykkel.SystemMetadataUpdateQuery
import no.talrebex.bysykkel.SystemQuery
import no.talrebex.bysykkel.LogoutMutation
import no.talrebex.bysykkel.NewTripMutation
import no.talrebex.bysykkel.TripHistoryQuery
import no.talrebex.bysykkel.ApplyDiscountCodeMutation
import no.talrebex.bysykkel.ApplyPartnerDiscountMutation
import no.talrebex.bysykkel.TripQuery
import no.talrebex.bysykkel.AttachPartnerAccountMutation
import no.talrebex.bysykkel.AvailableProductsQuery
import no.talrebex.bysykkel.PartialTripQuery
import no.talrebex.bysykkel.CheckPaymentCompletionQuery
import no.talrebex.bysykkel.PauseTripMutation
import no.talrebex.bysykkel.UpdateCurrentUserMutation
import no.talrebex.bysykkel.PayInvoiceChargeMutation
import no.talrebex.bysykkel.UpdateFCMTokenMutation
import no.talrebex.bysykkel.ConnectObosMembershipMutation
import no.talrebex.bysykkel.PayOrderChargeMutation
import no.talrebex.bysykkel.UpdateProductRenewalMutation
import no.talrebex.bysykkel.CreatePhoneVerificationMutation
import no.talrebex.bysykkel.PayOrderCheckoutMutation
import no.talrebex.bysykkel.UpdateUserEnabledPushNotificationsMutation
import no.talrebex.bysykkel.CurrentUserQuery
import no.talrebex.bysykkel.PayoffUnpaidOrdersQuery
import no.talrebex.bysykkel.UseGiveawayMutation
import no.talrebex.bysykkel.DamageReportTypesQuery
import no.talrebex.bysykkel.PersonalSummaryQuery
import no.talrebex.bysykkel.ValidateValueCodeQuery
import no.talrebex.bysykkel.PlaceSubscriptionOrderMutation
import no.talrebex.bysykkel.VerifyCodeAndAuthenticateMutation
import no.talrebex.bysykkel.DetachPartnerAccountMutation
import no.talrebex.bysykkel.RedeemValueCodeExisitingUserMutation
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.fragments.PaymentIntentChargeFields
import no.talrebex.bysykkel.model.ApplyPartnerDiscountServerError
import no.talrebex.bysykkel.model.AsyncProcessCompletion
import no.talrebex.bysykkel.model.AttachPartnerAccountServerError
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.model.AuthenticatedUser
import no.talrebex.bysykkel.model.BrokenBikeBreakageType
import no.talrebex.bysykkel.model.CheckoutSession
import no.talrebex.bysykkel.model.DetachPartnerAccountServerError
import no.talrebex.bysykkel.model.Discount
import no.talrebex.bysykkel.model.DiscountCodeServerError
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.ExtraTimeError
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.MilanAtmInput
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.model.PaginationInfo
import no.talrebex.bysykkel.model.PartialTrip
import no.talrebex.bysykkel.model.PartnerAccount
import no.talrebex.bysykkel.model.PartnerDiscountInput
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.PaymentIntentCharge
import no.talrebex.bysykkel.model.PaymentMethodServerError
import no.talrebex.bysykkel.model.PersonalSummary
import no.talrebex.bysykkel.model.PhoneVerificationLimitError
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.RequiredUserInput
import no.talrebex.bysykkel.model.ServerFeatureToggles
import no.talrebex.bysykkel.model.SignupConsent
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.SubscriptionOrder
import no.talrebex.bysykkel.model.SubscriptionOrderServerError
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.TripHistoryItem
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UpdateProductRenewalServerError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.api.GqlRequestTracker
import no.talrebex.bysykkel.type.CreatePhoneVerificationInput
import no.talrebex.bysykkel.type.InvoiceSort
import no.talrebex.bysykkel.type.InvoiceSortField
import no.talrebex.bysykkel.type.OffsetPagination
import no.talrebex.bysykkel.type.OrderSort
import no.talrebex.bysykkel.type.OrderField
import no.talrebex.bysykkel.type.PartnerMilanAtmInput
import no.talrebex.bysykkel.type.PartnerProvider
import no.talrebex.bysykkel.type.PhoneVerificationInput
import no.talrebex.bysykkel.type.ReportDamageInput
import no.talrebex.bysykkel.type.SignupConsent2
import no.talrebex.bysykkel.type.SortDirection
import no.talrebex.bysykkel.type.UserInput
import no.talrebex.bysykkel.type.ClientChannel
import no.talrebex.bysykkel.type.QueryOptions
import no.talrebex.bysykkel.util.GeoHelper
import timber.log.Timber

/**
 * Holds no mutable state beyond the injected client and the analytics sink handed to each tracker;
 * per-call state lives in the tracker and in the closure that each handler factory returns.
 * Methods returning Observable pass every response the client emits through their handler. Methods
 * that call firstOrError use only the first response and fail with NoSuchElementException if the
 * stream completes without one.
 */
class ApolloBackend(
    private val apolloClient: ApolloClient,
    private val analytics: Analytics
) {

    /**
     * Sends only the current system id and resolves to the updated user. It fails if the result
     * field comes back null.
     */
    fun disconnectObosMembership(): Observable<User> {
        val mutation = DisconnectObosMembershipMutation(DataModelStore.instance.currentSystemId)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        // Rx2Apollo.from turns the client call into an Observable of responses that runs when
        // subscribed. The tracker above already exists from the moment this method is called,
        // before anyone subscribes.
        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        // flatMap runs the handler on each response. An exception thrown inside the handler is
        // delivered to the subscriber as onError instead of escaping to the caller of this method.
        return operation.flatMap(handleDisconnectObos(this, requestTimer))
    }


    /**
     * Like every handler factory here, it takes the backend explicitly and returns an anonymous
     * function that closes over the tracker. The tracker created for a call therefore receives the
     * success or error report for that call's responses.
     */
    private fun handleDisconnectObos(backend: ApolloBackend, requestTimer: GqlRequestTracker): (Response<DisconnectObosMembershipMutation.Data>) -> ObservableSource<User> {
        return fun(response: Response<DisconnectObosMembershipMutation.Data>): ObservableSource<User> {
            // Must run before the payload is read. It throws on server errors and on null data, so
            // the lines after it only need to handle a null nested field.
            backend.checkResponse(response, requestTimer)
            return response.data?.disconnectObosMembership?.run { Observable.just(User.from(fragments.userFields)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }



    /**
     * The consent's renewProduct flag becomes the autoRenew field of the signup consent input sent
     * with the value code.
     */
    fun redeemValueCode(valueCode: String, consent: SignupConsent): Observable<User> {
        val signupConsent = SignupConsent2(autoRenew = Input.fromNullable(consent.renewProduct))
        val mutation =
            RedeemValueCodeExisitingUserMutation(DataModelStore.instance.currentSystemId, valueCode, signupConsent)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleRedeemValueCode(this, requestTimer))
    }

    private fun handleRedeemValueCode(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<RedeemValueCodeExisitingUserMutation.Data>) -> ObservableSource<User> {
        return fun(response: Response<RedeemValueCodeExisitingUserMutation.Data>): ObservableSource<User> {
            backend.checkResponse(response, requestTimer)
            // The user sits one level deeper here than in the other user-returning mutations,
            // under the result's user field, before its fragment is mapped.
            return response.data?.redeemValueCodeExisitingUser?.run { Observable.just(User.from(user.fragments.userFields)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Ends the given trip at the given station and sends the user's location after GeoHelper
     * converts it. Only the first response is used, so the result is a Single.
     */
    fun endTrip(tripId: String, remoteStationId: String,  location: UserLocation): Single<Trip> {
        val currentLocation = Input.fromNullable(GeoHelper.toLocationInput(location))
        val mutation = EndTripMutation( tripId, remoteStationId, currentLocation)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        // firstOrError keeps the first response and disposes the rest, turning the response stream
        // into a Single before the handler maps it.
        return operation.firstOrError().flatMap(handleEndTrip(this, requestTimer))
    }

    private fun handleEndTrip(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<EndTripMutation.Data>) -> SingleSource<Trip> {
        return fun(response: Response<EndTripMutation.Data>): SingleSource<Trip> {
            backend.checkResponse(response, requestTimer)
            // No null check is applied to the endTrip field itself. Once checkResponse has
            // confirmed that data is present, the trip fragment is mapped directly.
            return response.data?.run {
                Single.just(Trip.from(endTrip.fragments.tripFields))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Produces no value: it completes when the server confirms the deletion and errors when the
     * server reports a payment-method failure.
     */
    fun removePaymentMethod(): Completable {
        val mutation = RemovePaymentMethodMutation()
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMapCompletable(handleRemovePaymentMethod(this, requestTimer))
    }

    private fun handleRemovePaymentMethod(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<RemovePaymentMethodMutation.Data>) -> CompletableSource {
        return fun(response: Response<RemovePaymentMethodMutation.Data>): CompletableSource {
            backend.checkResponse(response, requestTimer)
            return response.data?.removePaymentMethod?.run {
                // The result is a union. ObjectDeleted means success, and PaymentMethodError
                // becomes a typed error carried by the Completable. Any other typename is logged
                // and thrown as a generic error. The as-accessor for the matched typename is
                // force-unwrapped, so a typename without its matching object would surface as a
                // NullPointerException in the stream.
                when (__typename) {
                    "ObjectDeleted" -> Completable.complete()
                    "PaymentMethodError" -> Completable.error(
                        PaymentMethodServerError.from(asPaymentMethodError!!)
                    )
                    else -> {
                        Timber.w("Unknown removePaymentMethod response type: $__typename")
                        // Thrown rather than returned as Completable.error. Inside
                        // flatMapCompletable both forms reach the subscriber as onError.
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Starts a new payment setup session and resolves to the redirect URL the user must open. It
     * maps the result exactly as addPaymentMethod does.
     */
    fun replacePaymentMethod(): Single<CheckoutSession> {
        val mutation = ReplacePaymentMethodMutation()
        val requestTimer = GqlRequestTracker.create(analytics, mutation)
        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleReplacePaymentMethod(this, requestTimer))
    }

    private fun handleReplacePaymentMethod(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<ReplacePaymentMethodMutation.Data>) -> SingleSource<CheckoutSession> {
        return fun(response: Response<ReplacePaymentMethodMutation.Data>): SingleSource<CheckoutSession> {
            backend.checkResponse(response, requestTimer)
            return response.data?.replacePaymentMethod?.run {
                // Two setup-session typenames carry a redirect URL. Any other typename still
                // succeeds, but with an empty URL and no log line, unlike payOrderCheckout, which
                // fails on unknown types.
                val redirectUrl = when (__typename) {
                    "SetupSessionStripe" -> asSetupSessionStripe!!.redirectUrl
                    "SetupSessionPayex" -> asSetupSessionPayex!!.redirectUrl
                    else -> ""
                }
                Single.just(CheckoutSession(redirectUrl))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Requests the products available in the current system for the device language and the app
     * client channel.
     */
    fun fetchProducts(): Observable<List<Product>> {
        val query = AvailableProductsQuery(
            DataModelStore.instance.currentSystemId,
            Input.fromNullable(Locale.getDefault().language.lowercase(Locale.ROOT)),
            Input.fromNullable(ClientChannel.APP)
        )
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleProducts(this, requestTimer))
    }

    private fun handleProducts(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<AvailableProductsQuery.Data>) -> ObservableSource<List<Product>> {
        return fun(response: Response<AvailableProductsQuery.Data>): ObservableSource<List<Product>> {
            backend.checkResponse(response, requestTimer)
            // Product.from receives the whole products value and does the per-item mapping itself.
            // A null products field fails as an empty response.
            return response.data?.products?.run { Observable.just(Product.from(this)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Takes no arguments and builds the query with no variables; resolves to the signed-in user
     * together with any trip in progress.
     */
    fun fetchCurrentUser(): Observable<User> {
        val query = CurrentUserQuery()
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleCurrentUserResponse(this, requestTimer))
    }

    private fun handleCurrentUserResponse(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<CurrentUserQuery.Data>) -> ObservableSource<User> {
        return fun(response: Response<CurrentUserQuery.Data>): ObservableSource<User> {
            backend.checkResponse(response, requestTimer)
            // Passes currentTrip alongside the user fragment, so the mapped User can carry a trip
            // that is still running.
            return response.data?.currentUser?.run { Observable.just(User.from(fragments.userFields, currentTrip)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Reports damage on a vehicle for a trip, with the chosen breakage type ids and an optional
     * free-text comment. It emits the server's boolean result.
     */
    fun reportDamage(
        tripId: String,
        vehicleId: String,
        breakageTypeIds: List<String>,
        comment: String?
    ): Observable<Boolean> {
        // The vehicle id is the only required field of the input. The trip, the breakage ids and
        // the comment are wrapped in Input values.
        val input = ReportDamageInput(
            vehicleId,
            Input.fromNullable(tripId),
            Input.fromNullable(breakageTypeIds),
            Input.optional(comment)
        )
        val mutation = ReportDamageMutation(input)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleReportDamage(this, requestTimer))
    }

    private fun handleReportDamage(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<ReportDamageMutation.Data>) -> ObservableSource<Boolean> {
        return fun(response: Response<ReportDamageMutation.Data>): ObservableSource<Boolean> {
            backend.checkResponse(response, requestTimer)
            // The boolean result is wrapped as it comes. A null reportDamage field is treated as
            // an empty response.
            return response.data?.reportDamage?.run {
                Observable.just(this)
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Lists the breakage types that can be reported for one vehicle, which the UI needs before
     * calling reportDamage.
     */
    fun fetchDamageReportTypes(vehicleId: String): Observable<List<BrokenBikeBreakageType>> {
        val query = DamageReportTypesQuery(vehicleId)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleDamageReportTypes(this, requestTimer))
    }

    private fun handleDamageReportTypes(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<DamageReportTypesQuery.Data>) -> ObservableSource<List<BrokenBikeBreakageType>> {
        return fun(response: Response<DamageReportTypesQuery.Data>): ObservableSource<List<BrokenBikeBreakageType>> {
            backend.checkResponse(response, requestTimer)
            // Null entries are dropped before mapping. An empty list is still emitted as a
            // success; only a missing list is an error.
            return response.data?.damageReportTypes?.filterNotNull()?.run {
                Observable.just(BrokenBikeBreakageType.from(this))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Both ids are declared nullable but unwrapped with !!. Passing null throws
     * NullPointerException from this call itself, before any stream exists, rather than through
     * the returned Single.
     */
    fun requestAdditionalMinutes(tripId: String?, dockGroupId: String?): Single<ExtraTime> {
        val mutation = RequestTripAdditionalMinutesMutation(tripId!!, dockGroupId!!)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleRequestAdditionalMinutes(this, requestTimer))
    }

    private fun handleRequestAdditionalMinutes(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<RequestTripAdditionalMinutesMutation.Data>) -> SingleSource<ExtraTime> {
        return fun(response: Response<RequestTripAdditionalMinutesMutation.Data>): SingleSource<ExtraTime> {
            backend.checkResponse(response, requestTimer)
            return response.data?.requestTripAdditionalMinutes?.run {
                // TripAdditionalMinutes maps to the granted extra time, and
                // TripAdditionalMinutesError becomes a typed ExtraTimeError delivered through
                // Single.error. Any other typename is logged and thrown as a generic error.
                when (__typename) {
                    "TripAdditionalMinutes" -> Single.just(ExtraTime.fromRemote(asTripAdditionalMinutes!!))
                    "TripAdditionalMinutesError" ->
                        Single.error<ExtraTime>(ExtraTimeError.from(asTripAdditionalMinutesError!!))
                    else -> {
                        Timber.w("Unknown detachPartnerAccount response: %s", __typename)
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Fetches the server-side feature toggles for the current system. Each response the client
     * emits is mapped.
     */
    fun fetchFeatureToggles(): Observable<ServerFeatureToggles> {
        val query = FeatureTogglesQuery(DataModelStore.instance.currentSystemId)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleFeatureToggles(this, requestTimer))
    }

    private fun handleFeatureToggles(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<FeatureTogglesQuery.FeatureTogglesData>) -> ObservableSource<ServerFeatureToggles> {
        return fun(response: Response<FeatureTogglesQuery.FeatureTogglesData>): ObservableSource<ServerFeatureToggles> {
            backend.checkResponse(response, requestTimer)
            // The toggles object is handed whole to ServerFeatureToggles.from. A null object fails
            // as an empty response.
            return response.data?.featureToggles?.run {
                Observable.just(ServerFeatureToggles.from(this))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * useCache travels to the server as a query variable together with the current system id. It
     * does not choose a client-side fetch policy here.
     */
    fun fetchStations(useCache: Boolean): Observable<List<Station>> {
        val query = DockGroupsQuery(DataModelStore.instance.currentSystemId, useCache)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleStations(this, requestTimer))
    }

    private fun handleStations(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<DockGroupsQuery.Data>) -> ObservableSource<List<Station>> {
        return fun(response: Response<DockGroupsQuery.Data>): ObservableSource<List<Station>> {
            backend.checkResponse(response, requestTimer)
            // Station.from receives the whole data object rather than a nested field. Any data
            // that passed checkResponse is mapped without a further null check.
            return response.data?.run {
                Observable.just(Station.from(this))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Asks which user fields must still be filled in and uses the first response only.
     */
    fun fetchRequiredUserInput(): Single<RequiredUserInput> {
        val query = RequiredUserInputFieldsQuery()
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.firstOrError().flatMap(handleRequiredUserInput(this, requestTimer))
    }

    private fun handleRequiredUserInput(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<RequiredUserInputFieldsQuery.Data>) -> SingleSource<RequiredUserInput> {
        return fun(response: Response<RequiredUserInputFieldsQuery.Data>): SingleSource<RequiredUserInput> {
            backend.checkResponse(response, requestTimer)
            return response.data?.requiredUserInputFields?.run { Single.just(RequiredUserInput.from(this)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Resolves to a user hash string from the settings query. The systemId argument is sent in
     * addition to the current system id that DataModelStore holds.
     */
    fun fetchIntercomUserHash(systemId: String?): Observable<String> {
        val query = IntercomSettingsQuery(
            DataModelStore.instance.currentSystemId,
            Input.fromNullable(systemId)
        )
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleIntercomUserHash(this, requestTimer))
    }

    private fun handleIntercomUserHash(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<IntercomSettingsQuery.Data>) -> ObservableSource<String> {
        return fun(response: Response<IntercomSettingsQuery.Data>): ObservableSource<String> {
            backend.checkResponse(response, requestTimer)
            return response.data?.intercomSettings?.run {
                // The settings arrive as a map, and the user_hash entry is converted with
                // toString, so any non-null value type yields a string. Missing settings and a
                // missing hash both fail with ERR_EMPTY_RESPONSE, but only the missing hash writes
                // an error log line.
                map["user_hash"]?.let { userHash -> Observable.just(userHash.toString()) }
                    ?: run {
                        Timber.e("No intercom user_hash received from server. Configuration issue serverside?")
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
                    }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Resumes a paused trip and sends the user's current location converted by GeoHelper. It uses
     * the first response only.
     */
    fun resumeTrip(tripId: String, location: UserLocation): Single<Trip> {
        val currentLocation = Input.fromNullable(GeoHelper.toLocationInput(location))
        val mutation = ResumeTripMutation( tripId, currentLocation)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleResumeTrip(this, requestTimer))
    }

    private fun handleResumeTrip(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<ResumeTripMutation.Data>) -> SingleSource<Trip> {
        return fun(response: Response<ResumeTripMutation.Data>): SingleSource<Trip> {
            backend.checkResponse(response, requestTimer)
            // Like endTrip, reads the resumeTrip field directly once checkResponse has confirmed
            // that data is present.
            return response.data?.run {
                Single.just(Trip.from(resumeTrip.fragments.tripFields))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Requests one page of the user's invoices, sorted by creation time with the newest first.
     */
    fun fetchPaginatedInvoices(page: Int, perPage: Int): Single<kotlin.Pair<PaginationInfo, List<Invoice>>> {
        // The page size goes first and the page number second in the pagination input. Swapping
        // them would silently request a different window of invoices.
        val paginationOptions = OffsetPagination(Input.optional(perPage), Input.optional(page))

        val sortOptions = InvoiceSort(
            Input.optional(InvoiceSortField.CREATEDAT),
            Input.optional(SortDirection.DESC)
        )

        val query = PaginatedInvoicesQuery(
            Input.optional(paginationOptions),
            Input.optional(sortOptions)
        )
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.firstOrError().flatMap(handlePaginatedInvoices(this, requestTimer))
    }

    private fun handlePaginatedInvoices(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PaginatedInvoicesQuery.Data>) -> SingleSource<kotlin.Pair<PaginationInfo, List<Invoice>>> {
        return fun(response: Response<PaginatedInvoicesQuery.Data>): SingleSource<kotlin.Pair<PaginationInfo, List<Invoice>>> {
            backend.checkResponse(response, requestTimer)
            // Reads the invoices under currentUser. If either currentUser or paginatedInvoices is
            // null, the request fails as an empty response.
            return response.data?.currentUser?.paginatedInvoices?.run {
                // hasNextPage comes from the server's pagination info and falls back to false when
                // that fragment or its inner object is missing. A caller that pages until
                // hasNextPage is false therefore stops rather than looping.
                val pagination =
                    PaginationInfo(this.fragments.paginationInfoFields?.paginationInfo?.hasNextPage ?: false)
                // Rows of unsupported types are filtered out by typename before mapping, so a page
                // can hold fewer invoices than perPage. With perPage 20 and three unsupported
                // rows, 17 invoices come back, and hasNextPage still reflects the server.
                val invoices = rows.filter { Invoice.isSupportedType(it.__typename) }.map {
                    Invoice.fromRemote(it)
                }
                Single.just(kotlin.Pair(pagination, invoices))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Removes the discount code from an order and yields whatever discount the returned order
     * still carries.
     */
    fun revokeDiscountCode(orderId: String): Maybe<Discount> {
        val mutation = RevokeDiscountCodeMutation(orderId)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        // flatMapMaybe lets the handler finish without a value when the order no longer has a
        // discount.
        return operation.firstOrError().flatMapMaybe(handleRevokeDiscountCode(this, requestTimer))
    }

    private fun handleRevokeDiscountCode(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<RevokeDiscountCodeMutation.RevokeDiscountCodeData>) -> MaybeSource<Discount> {
        return fun(response: Response<RevokeDiscountCodeMutation.RevokeDiscountCodeData>): MaybeSource<Discount> {
            backend.checkResponse(response, requestTimer)
            return response.data?.run {
                // A null discount in the returned fragment gives an empty Maybe, so the subscriber
                // sees completion without a value rather than an error.
                revokeDiscountCode.fragments.discountFields.discount?.let {
                    Maybe.just(Discount.from(it))
                } ?: Maybe.empty<Discount>()
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Uses the same paging and newest-first sorting as fetchPaginatedInvoices, applied to the
     * user's orders.
     */
    fun fetchPaginatedOrders(page: Int, perPage: Int): Single<kotlin.Pair<PaginationInfo, List<OrderInfo>>> {
        val paginationOptions = OffsetPagination(Input.optional(perPage), Input.optional(page))

        val sortOptions = OrderSort(
            Input.optional(OrderField.CREATEDAT),
            Input.optional(SortDirection.DESC)
        )

        val query = PaginatedOrdersQuery(Input.optional(paginationOptions), Input.optional(sortOptions))
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.firstOrError().flatMap(handlePaginatedOrders(this, requestTimer))
    }

    private fun handlePaginatedOrders(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PaginatedOrdersQuery.Data>) -> SingleSource<kotlin.Pair<PaginationInfo, List<OrderInfo>>> {
        return fun(response: Response<PaginatedOrdersQuery.Data>): SingleSource<kotlin.Pair<PaginationInfo, List<OrderInfo>>> {
            backend.checkResponse(response, requestTimer)
            return response.data?.currentUser?.paginatedOrders?.run {
                val pagination =
                    PaginationInfo(fragments.paginationInfoFields?.paginationInfo?.hasNextPage ?: false)

                // Every row is mapped first and then filtered on the third component of OrderInfo,
                // its type, so unsupported orders are dropped after mapping. As with invoices,
                // fewer than perPage orders can come back while hasNextPage stays as the server
                // reported it.
                val orders = rows.map {
                    OrderInfo.from(it.fragments.orderInfoFields)
                }.filter { (_, _, type) -> OrderInfo.isSupported(type) }
                Single.just(kotlin.Pair(pagination, orders))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Starts a trip at a station. systemId and the initial vehicle category are optional extras
     * that are sent in addition to the current system id.
     */
    fun startTrip(stationId: String, systemId: String?, initialVehicleCategory: VehicleCategory?, location: UserLocation): Observable<Trip> {
        val dataModelStore = DataModelStore.instance
        // The signed-in user is read from the shared store when this method is called, not when
        // the stream is subscribed.
        val authenticatedUser = dataModelStore.user
        // An empty id is sent when the user has no subscription
        val paymentAccountId = authenticatedUser?.subscription?.id ?: ""

        val currentLocation = Input.fromNullable(GeoHelper.toLocationInput(location))
        // The category is converted to its remote value only when one is given; a null category
        // stays null.
        val mutation = NewTripMutation(
            dataModelStore.currentSystemId,
            paymentAccountId,
            stationId,
            Input.optional(systemId),
            Input.optional(initialVehicleCategory?.let { VehicleCategory.toRemote(it) }),
            currentLocation)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        // No firstOrError is applied, so a mapped trip is emitted for every response the client
        // delivers.
        return operation.flatMap(handleStartTrip(this, requestTimer))
    }

    private fun handleStartTrip(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<NewTripMutation.Data>) -> ObservableSource<Trip> {
        return fun(response: Response<NewTripMutation.Data>): ObservableSource<Trip> {
            backend.checkResponse(response, requestTimer)
            return response.data?.run {
                Observable.just(Trip.from(startTrip.fragments.tripFields))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Fetches a partial trip view for one trip id in the current system and maps it with
     * PartialTrip.fromRemote.
     */
    fun fetchPartialTrip(tripId: String): Observable<PartialTrip> {
        val query = PartialTripQuery(DataModelStore.instance.currentSystemId, tripId)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handlePartialTrip(this, requestTimer))
    }

    private fun handlePartialTrip(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PartialTripQuery.Data>) -> ObservableSource<PartialTrip> {
        return fun(response: Response<PartialTripQuery.Data>): ObservableSource<PartialTrip> {
            backend.checkResponse(response, requestTimer)
            return response.data?.trip?.run { Observable.just(PartialTrip.fromRemote(this)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Sends only the push-notification flag in the user input and yields the value that the server
     * reports back.
     */
    fun updateEnabledPushNotifications(enabled: Boolean): Maybe<Boolean> {
        val inputUser = UserInput(enabledPushNotifications = Input.fromNullable(enabled))
        val mutation = UpdateUserEnabledPushNotificationsMutation(Input.fromNullable(inputUser))
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMapMaybe(handleUpdatePushNotifications(this, requestTimer))
    }

    private fun handleUpdatePushNotifications(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<UpdateUserEnabledPushNotificationsMutation.Data>) -> MaybeSource<Boolean> {
        return fun(response: Response<UpdateUserEnabledPushNotificationsMutation.Data>): MaybeSource<Boolean> {
            backend.checkResponse(response, requestTimer)
            // An absent updateCurrentUser field gives an empty Maybe instead of an error, unlike
            // most handlers here. A response with no data at all has already failed in
            // checkResponse.
            return response.data?.updateCurrentUser?.run {
                Maybe.just(enabledPushNotifications)
            } ?: Maybe.empty<Boolean>()
        }
    }

    /**
     * Fetches the signed-in user's personal summary for the current system.
     */
    fun fetchPersonalSummary(): Observable<PersonalSummary> {
        val query = PersonalSummaryQuery(DataModelStore.instance.currentSystemId)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handlePersonalSummary(this, requestTimer))
    }

    private fun handlePersonalSummary(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PersonalSummaryQuery.Data>) -> ObservableSource<PersonalSummary> {
        return fun(response: Response<PersonalSummaryQuery.Data>): ObservableSource<PersonalSummary> {
            backend.checkResponse(response, requestTimer)
            return response.data?.personalSummary?.run { Observable.just(PersonalSummary.from(this)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Registers the device's push token and emits the server's boolean answer for every response.
     */
    fun updateFcmToken(fcmToken: String): Observable<Boolean> {
        val mutation = UpdateFCMTokenMutation(fcmToken)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleUpdateFcmToken(this, requestTimer))
    }

    private fun handleUpdateFcmToken(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<UpdateFCMTokenMutation.UpdateFCMTokenData>) -> ObservableSource<Boolean> {
        return fun(response: Response<UpdateFCMTokenMutation.UpdateFCMTokenData>): ObservableSource<Boolean> {
            backend.checkResponse(response, requestTimer)
            // let is used here rather than run because the field itself is the Boolean to emit.
            return response.data?.updateFCMToken?.let { Observable.just(it) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Counterpart of fetchStations that returns per-station updates. useCache is passed through as
     * a query variable in the same way.
     */
    fun fetchStationUpdates(useCache: Boolean): Observable<List<StationUpdate>> {
        val query = DockGroupUpdatesQuery(DataModelStore.instance.currentSystemId, useCache)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleStationUpdates(this, requestTimer))
    }

    private fun handleStationUpdates(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<DockGroupUpdatesQuery.Data>) -> ObservableSource<List<StationUpdate>> {
        return fun(response: Response<DockGroupUpdatesQuery.Data>): ObservableSource<List<StationUpdate>> {
            backend.checkResponse(response, requestTimer)
            return response.data?.run {
                Observable.just(StationUpdate.from(this))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * productId is force-unwrapped, so a null value throws at call time. The call resolves to the
     * user's renewals after the change.
     */
    fun updateProductRenewals(productId: String?, isEnabled: Boolean): Single<List<ProductRenewal>> {
        val mutation = UpdateProductRenewalMutation(productId!!, isEnabled)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleUpdateProductRenewal(this, requestTimer))
    }

    private fun handleUpdateProductRenewal(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<UpdateProductRenewalMutation.Data>) -> SingleSource<List<ProductRenewal>> {
        return fun(response: Response<UpdateProductRenewalMutation.Data>): SingleSource<List<ProductRenewal>> {
            backend.checkResponse(response, requestTimer)
            return response.data?.updateProductRenewal?.run {
                // A User result carries the new renewal list, and UpdateProductRenewalError
                // becomes a typed error via Single.error. Any other typename is logged and thrown
                // as a generic error.
                when (__typename) {
                    "User" -> {
                        // Renewals that cannot be mapped are left out
                        Single.just(asUser!!.fragments.productRenewalFields.productRenewals.mapNotNull {
                            ProductRenewal.from(it)
                        })
                    }
                    "UpdateProductRenewalError" -> Single.error<List<ProductRenewal>>(
                        UpdateProductRenewalServerError.from(asUpdateProductRenewalError!!)
                    )
                    else -> {
                        Timber.w("Unknown UpdateProductRenewal response: %s", __typename)
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Fetches the ids of suggested dock groups for the current system.
     */
    fun fetchSuggestedDockGroupStations(): Observable<List<String>> {
        val query = SuggestedDockGroupsQuery(DataModelStore.instance.currentSystemId)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleSuggestedDockGroup(this, requestTimer))
    }

    private fun handleSuggestedDockGroup(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<SuggestedDockGroupsQuery.SuggestedDockGroupsData>) -> ObservableSource<List<String>> {
        return fun(response: Response<SuggestedDockGroupsQuery.SuggestedDockGroupsData>): ObservableSource<List<String>> {
            backend.checkResponse(response, requestTimer)
            return response.data?.run {
                // Only station ids are extracted, so callers must look up the full stations from
                // another source, such as fetchStations.
                Observable.just(Station.stationIdsfromSuggestedDockGroupResponse(this))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Fetches the current system's metadata as a Single.
     */
    fun fetchSystemMetadata(): Single<SystemMetadata> {
        val query = SystemQuery(DataModelStore.instance.currentSystemId)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        // single with a default is used instead of firstOrError. If the stream completes with no
        // response, the undefined system is emitted. If the stream emits more than one response,
        // the Single fails with IllegalArgumentException.
        return operation.flatMap(handleSystemMetadata(this, requestTimer))
            .single(SystemMetadata.undefinedSystem())
    }

    private fun handleSystemMetadata(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<SystemQuery.Data>) -> ObservableSource<SystemMetadata> {
        return fun(response: Response<SystemQuery.Data>): ObservableSource<SystemMetadata> {
            backend.checkResponse(response, requestTimer)
            return response.data?.system?.run { Observable.just(SystemMetadata.from(this)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Fetches the current system's metadata update and uses the first response only.
     */
    fun fetchSystemMetadataUpdate(): Single<SystemMetadataUpdate> {
        val query = SystemMetadataUpdateQuery(DataModelStore.instance.currentSystemId)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.firstOrError().flatMap(handleSystemMetadataUpdate(this, requestTimer))
    }

    private fun handleSystemMetadataUpdate(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<SystemMetadataUpdateQuery.SystemMetadataUpdateData>) -> SingleSource<SystemMetadataUpdate> {
        return fun(response: Response<SystemMetadataUpdateQuery.SystemMetadataUpdateData>): SingleSource<SystemMetadataUpdate> {
            backend.checkResponse(response, requestTimer)
            return response.data?.system?.run { Single.just(SystemMetadataUpdate.from(this)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Sends only the third-party data consent flag from the given user. No other profile field is
     * touched.
     */
    fun updateCurrentUserAgreements(user: User): Completable {
        val inputUser = UserInput(
            agreedToSendDataToThirdParties = Input.fromNullable(user.agreedToSendDataToThirdParties)
        )
        val mutation = UpdateCurrentUserMutation(Input.fromNullable(inputUser))
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMapCompletable(handleUpdateAgreements(this, requestTimer))
    }

    private fun handleUpdateAgreements(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<UpdateCurrentUserMutation.Data>) -> CompletableSource {
        return fun(response: Response<UpdateCurrentUserMutation.Data>): CompletableSource {
            backend.checkResponse(response, requestTimer)
            // Nothing from the payload is read. The Completable finishes once checkResponse
            // passes, and it fails only on errors or missing data.
            return Completable.complete()
        }
    }

    /**
     * Fetches the full trip for one id in the current system. Unlike the trip mutations, it maps
     * the trip object directly rather than a fragment.
     */
    fun fetchTrip(tripId: String): Observable<Trip> {
        val query = TripQuery(DataModelStore.instance.currentSystemId, tripId)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleTrip(this, requestTimer))
    }

    private fun handleTrip(backend: ApolloBackend,
                           requestTimer: GqlRequestTracker): (Response<TripQuery.Data>) -> ObservableSource<Trip> {
        return fun(response: Response<TripQuery.Data>): ObservableSource<Trip> {
            backend.checkResponse(response, requestTimer)
            return response.data?.trip?.run {
                Observable.just(Trip.from(this))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Builds a user input from the edited profile. allowCharges is sent under the field
     * enabledExtendedRentalTrips and yearOfBirth under birthYear.
     */
    fun updateUser(user: User): Observable<User> {
        // Gender is converted to its remote enum with MemberGender.toRemote before sending.
        val inputUser = UserInput(
            gender = Input.fromNullable(MemberGender.toRemote(user.gender)),
            name = Input.fromNullable(user.name),
            birthYear = Input.fromNullable(user.yearOfBirth),
            email = Input.fromNullable(user.email),
            postalCode = Input.fromNullable(user.postalCode),
            enabledExtendedRentalTrips = Input.fromNullable(user.allowCharges),
            agreedToReceiveEmail = Input.fromNullable(user.agreedToReceiveEmail),
            agreedToReceiveExternalPromotions = Input.fromNullable(user.agreedToReceiveExternalPromotions),
            agreedToSendDataToThirdParties = Input.fromNullable(user.agreedToSendDataToThirdParties))

        val mutation = UpdateCurrentUserMutation(Input.fromNullable(inputUser))
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleUpdateUser(this, requestTimer))
    }

    private fun handleUpdateUser(backend: ApolloBackend,
                requestTimer: GqlRequestTracker): (Response<UpdateCurrentUserMutation.Data>) -> ObservableSource<User> {
        return fun(response: Response<UpdateCurrentUserMutation.Data>): ObservableSource<User> {
            backend.checkResponse(response, requestTimer)
            return response.data?.updateCurrentUser?.run {
                Observable.just(User.from(fragments.userFields))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Fetches up to limit past trips, passing the limit through QueryOptions.
     */
    fun fetchTripHistory(limit: Int): Observable<List<TripHistoryItem>> {
        val dataModelStore = DataModelStore.instance
        // No query is made unless an API token is held and a user is present
        if(!dataModelStore.hasApiToken() || dataModelStore.user == null) {
            // Returns an empty list at once, with no tracker and no request, so signed-out callers
            // get a value instead of an error.
            return Observable.just(ArrayList())
        }
        val queryOptions = QueryOptions(Input.fromNullable(limit))
        val query = TripHistoryQuery(dataModelStore.currentSystemId, Input.fromNullable(queryOptions))
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleTripHistory(this, requestTimer))
    }

    private fun handleTripHistory(backend: ApolloBackend,
                                  requestTimer: GqlRequestTracker): (Response<TripHistoryQuery.Data>) -> ObservableSource<List<TripHistoryItem>> {
        return fun(response: Response<TripHistoryQuery.Data>): ObservableSource<List<TripHistoryItem>> {
            backend.checkResponse(response, requestTimer)
            return response.data?.run {
                Observable.just(TripHistoryItem.from(this))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Both arguments are force-unwrapped, so null for either one throws before a stream is
     * returned.
     */
    fun useGiveaway(giveawayId: String?, recipientEmail: String?): Observable<User> {
        val mutation =
            UseGiveawayMutation(DataModelStore.instance.currentSystemId, giveawayId!!, recipientEmail!!)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleUseGiveaway(this, requestTimer))
    }

    private fun handleUseGiveaway(backend: ApolloBackend,
                              requestTimer: GqlRequestTracker): (Response<UseGiveawayMutation.Data>) -> ObservableSource<User> {
        return fun(response: Response<UseGiveawayMutation.Data>): ObservableSource<User> {
            backend.checkResponse(response, requestTimer)
            return response.data?.useGiveaway?.run {
                Observable.just(User.from(fragments.userFields))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Checks a value code for the current system and resolves to the product the server returns
     * for it.
     */
    fun validateValueCode(code: String): Observable<Product> {
        val query = ValidateValueCodeQuery(DataModelStore.instance.currentSystemId, code)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleValidateValueCode(this, requestTimer))
    }

    private fun handleValidateValueCode(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<ValidateValueCodeQuery.Data>) -> ObservableSource<Product> {
        return fun(response: Response<ValidateValueCodeQuery.Data>): ObservableSource<Product> {
            backend.checkResponse(response, requestTimer)
            return response.data?.validateValueCode?.run { Observable.just(Product.from(fragments.productFields)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Sends the terms acceptance and completes for each response that passes checkResponse.
     */
    fun acceptTerms(): Completable {
        val mutation = AcceptTermsMutation()
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMapCompletable(handleClearSession(this, requestTimer))
    }

    private fun handleClearSession(backend: ApolloBackend,
                                   requestTimer: GqlRequestTracker): (Response<AcceptTermsMutation.AcceptTermsData>) -> CompletableSource {
        return fun(response: Response<AcceptTermsMutation.AcceptTermsData>): CompletableSource {
            backend.checkResponse(response, requestTimer)
            return response.data?.run {
                Completable.complete()
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Starts a payment setup session, with the same typename-to-URL mapping as
     * replacePaymentMethod.
     */
    fun addPaymentMethod(): Single<CheckoutSession> {
        val mutation = AddPaymentMethodMutation()
        val requestTimer = GqlRequestTracker.create(analytics, mutation)
        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleAddPaymentMethod(this, requestTimer))
    }

    private fun handleAddPaymentMethod(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<AddPaymentMethodMutation.Data>) -> SingleSource<CheckoutSession> {
        return fun(response: Response<AddPaymentMethodMutation.Data>): SingleSource<CheckoutSession> {
            backend.checkResponse(response, requestTimer)
            return response.data?.addPaymentMethod?.run {
                val redirectUrl = when (__typename) {
                    "SetupSessionStripe" -> asSetupSessionStripe!!.redirectUrl
                    "SetupSessionPayex" -> asSetupSessionPayex!!.redirectUrl
                    else -> ""
                }
                Single.just(CheckoutSession(redirectUrl))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Second step of phone sign-in: the sid returned by createPhoneVerification goes into the
     * verification sid field together with the code the user entered.
     */
    fun verifyPhoneCode(code: String, verificationToken: String): Observable<AuthenticatedUser> {
        val payload = PhoneVerificationInput(twilioVerificationSid = verificationToken, code = code)
        val mutation = VerifyCodeAndAuthenticateMutation(payload)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleVerifyPhoneCode(this, requestTimer))
    }

    private fun handleVerifyPhoneCode(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<VerifyCodeAndAuthenticateMutation.Data>) -> ObservableSource<AuthenticatedUser> {
        return fun(response: Response<VerifyCodeAndAuthenticateMutation.Data>): ObservableSource<AuthenticatedUser> {
            backend.checkResponse(response, requestTimer)
            return response.data?.verifyPhoneCodeAndAuthenticate?.run {
                // SuccessfulAuthentication yields an AuthenticatedUser built from the user
                // fragment and the JWT. PhoneVerificationError is mapped to a server error code
                // from its errorCode and thrown. Any other typename fails with a generic error
                // without writing a log line.
                when (__typename) {
                    "SuccessfulAuthentication" -> {
                        val success = asSuccessfulAuthentication!!
                        Observable.just(AuthenticatedUser(User.from(success.user.fragments.userFields), success.jwt))
                    }
                    "PhoneVerificationError" -> {
                        throw UipPlatformError(
                            UipPlatformError.ServerErrorCode.fromPhoneVerificationError(asPhoneVerificationError!!.errorCode)
                        )
                    }
                    else -> throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Applies a discount code to an order and resolves to the resulting discount.
     */
    fun applyDiscountCode(orderId: String, discountCode: String): Single<Discount> {
        val mutation = ApplyDiscountCodeMutation(orderId, discountCode)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleApplyDiscountCode(this, requestTimer))
    }

    private fun handleApplyDiscountCode(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<ApplyDiscountCodeMutation.Data>) -> SingleSource<Discount> {
        return fun(response: Response<ApplyDiscountCodeMutation.Data>): SingleSource<Discount> {
            backend.checkResponse(response, requestTimer)
            return response.data?.applyDiscountCode?.run {
                when (__typename) {
                    "Order" -> {
                        // An Order result with no discount attached is reported as an
                        // empty-response error rather than as a success.
                        val discount = asOrder!!.fragments.discountFields.discount
                        // Single.error is returned here, while the unknown-typename branch throws.
                        // Inside flatMap both forms reach the subscriber as onError.
                        if (discount != null) Single.just(Discount.from(discount))
                        else Single.error<Discount>(UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE))
                    }
                    "DiscountCodeError" -> Single.error<Discount>(DiscountCodeServerError.from(asDiscountCodeError!!))
                    else -> {
                        Timber.w("Unknown applyDiscountCode response type: %s", __typename)
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Logs out on the server and emits its boolean answer. A null answer fails as an empty
     * response.
     */
    fun logOut(): Observable<Boolean> {
        val mutation = LogoutMutation()
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleLogOut(this, requestTimer))
    }

    private fun handleLogOut(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<LogoutMutation.LogoutData>) -> ObservableSource<Boolean> {
        return fun(response: Response<LogoutMutation.LogoutData>): ObservableSource<Boolean> {
            backend.checkResponse(response, requestTimer)
            return response.data?.logOutFromApp?.let { Observable.just(it) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * orderId is force-unwrapped, so null throws at call time. The partner id is converted to its
     * remote value.
     */
    fun applyPartnerDiscount(
        orderId: String?,
        partnerId: PartnerId,
        discountInput: PartnerDiscountInput
    ): Single<SubscriptionOrder> {
        // Partner-specific fields are built only when the discount input carries them; otherwise
        // null is wrapped.
        val partnerMilanAtmInput = Input.optional(discountInput.milanAtmInput?.run {
            PartnerMilanAtmInput(identificationNumber, serialNumber, fiscalCode)
        })
        val mutation = ApplyPartnerDiscountMutation(
            orderId = orderId!!,
            partnerId = partnerId.toRemote(),
            milanATMInput = partnerMilanAtmInput
        )
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleApplyPartnerDiscount(this, requestTimer))
    }

    private fun handleApplyPartnerDiscount(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<ApplyPartnerDiscountMutation.Data>) -> SingleSource<SubscriptionOrder> {
        return fun(response: Response<ApplyPartnerDiscountMutation.Data>): SingleSource<SubscriptionOrder> {
            backend.checkResponse(response, requestTimer)
            return response.data?.applyPartnerDiscount?.run {
                // Order maps to the updated subscription order, and PartnerDiscountError becomes a
                // typed error. Any other typename is logged and thrown as a generic error.
                when (__typename) {
                    "Order" -> Single.just(SubscriptionOrder.from(asOrder!!.fragments.subscriptionOrderFields))
                    "PartnerDiscountError" -> Single.error<SubscriptionOrder>(
                        ApplyPartnerDiscountServerError.from(asPartnerDiscountError!!)
                    )
                    else -> {
                        Timber.w("Unknown applyPartnerDiscount response: %s", __typename)
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Pauses a trip, sending the user's location converted by GeoHelper, and resolves to the
     * paused trip from the first response.
     */
    fun pauseTrip(tripId: String, location: UserLocation): Single<Trip> {
        val currentLocation = Input.fromNullable(GeoHelper.toLocationInput(location))
        val mutation = PauseTripMutation(tripId, currentLocation)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handlePauseTrip(this, requestTimer))
    }

    private fun handlePauseTrip(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PauseTripMutation.PauseTripData>) -> SingleSource<Trip> {
        return fun(response: Response<PauseTripMutation.PauseTripData>): SingleSource<Trip> {
            backend.checkResponse(response, requestTimer)
            return response.data?.run {
                Single.just(Trip.from(pauseTrip.fragments.tripFields))
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Always attaches the account under one fixed partner provider, using the three fields copied
     * from the given input.
     */
    fun attachPartnerAccount(milanAtmInput: MilanAtmInput): Single<MilanAtmCard> {
        val inputMilanAtm = milanAtmInput.run {
            PartnerMilanAtmInput(identificationNumber, serialNumber, fiscalCode)
        }
        val mutation = AttachPartnerAccountMutation(
            partnerId = PartnerProvider.MILAN_ATM,
            milanAtmInput = Input.fromNullable(inputMilanAtm)
        )
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleAttachPartnerAccount(this, requestTimer))
    }

    private fun handleAttachPartnerAccount(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<AttachPartnerAccountMutation.MutationData>) -> SingleSource<MilanAtmCard> {
        return fun(response: Response<AttachPartnerAccountMutation.MutationData>): SingleSource<MilanAtmCard> {
            backend.checkResponse(response, requestTimer)
            return response.data?.attachPartnerAccount?.run {
                // The card result is mapped through PartnerAccount.from, and an attach error
                // becomes a typed AttachPartnerAccountServerError.
                when (__typename) {
                    "MilanATMCard" -> Single.just(PartnerAccount.from(asMilanATMCard!!))
                    "AttachPartnerAccountError" -> Single.error<MilanAtmCard>(
                        AttachPartnerAccountServerError.from(asAttachPartnerAccountError!!)
                    )
                    else -> {
                        Timber.w("Unknown attachMilanAtmPartnerAccount response: %s", __typename)
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Pays an invoice. The charge mapping is shared with payOrderCharge through
     * handlePaymentIntentChargeResponse.
     */
    fun payInvoiceCharge(invoiceId: String): Single<PaymentIntentCharge> {
        val mutation = PayInvoiceChargeMutation(invoiceId)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handlePayInvoiceCharge(this, requestTimer))
    }

    private fun handlePayInvoiceCharge(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PayInvoiceChargeMutation.PayInvoiceChargeData>) -> SingleSource<out PaymentIntentCharge> {
        return fun(response: Response<PayInvoiceChargeMutation.PayInvoiceChargeData>): SingleSource<out PaymentIntentCharge> {
            backend.checkResponse(response, requestTimer)
            // The fragment goes to the shared mapper, whose Single is returned as it comes. A
            // missing result or a missing fragment fails as an empty response.
            return response.data?.payInvoiceCharge?.fragments?.paymentIntentChargeFields
                ?.let(backend.handlePaymentIntentChargeResponse())
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Lists the vehicles at a station with their availability and sends the user's location
     * converted by GeoHelper.
     */
    fun fetchDockGroupVehicles(stationId: String, location: UserLocation): Observable<List<VehicleWithAvailability>> {
        val currentLocation = Input.fromNullable(GeoHelper.toLocationInput(location))
        val query = DockGroupVehiclesQuery(stationId, currentLocation)
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.flatMap(handleDockGroupVehicles(this, requestTimer))
    }

    private fun handleDockGroupVehicles(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<DockGroupVehiclesQuery.Data>) -> ObservableSource<List<VehicleWithAvailability>> {
        return fun(response: Response<DockGroupVehiclesQuery.Data>): ObservableSource<List<VehicleWithAvailability>> {
            backend.checkResponse(response, requestTimer)
            // Null entries are dropped. An empty list still succeeds, and only a missing list
            // fails.
            return response.data?.dockGroupVehicles?.filterNotNull()?.run { Observable.just(VehicleWithAvailability.from(this)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Hands out ChargeResponseMapper as a function value, so both charge handlers map a
     * PaymentIntentChargeFields the same way.
     */
    private fun handlePaymentIntentChargeResponse(): (PaymentIntentChargeFields) -> Single<out PaymentIntentCharge> =
        ChargeResponseMapper

    /**
     * Pays an order directly. autoRenewProduct tells the server whether the purchased product
     * should renew.
     */
    fun payOrderCharge(orderId: String, autoRenewProduct: Boolean): Single<PaymentIntentCharge> {
        val mutation = PayOrderChargeMutation(orderId, Input.fromNullable(autoRenewProduct))
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handlePayOrderCharge(this, requestTimer))
    }

    private fun handlePayOrderCharge(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PayOrderChargeMutation.Data>) -> SingleSource<out PaymentIntentCharge> {
        return fun(response: Response<PayOrderChargeMutation.Data>): SingleSource<out PaymentIntentCharge> {
            backend.checkResponse(response, requestTimer)
            return response.data?.payOrderCharge?.fragments?.paymentIntentChargeFields
                ?.let(backend.handlePaymentIntentChargeResponse())
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Asks whether the payment identified by token has completed. The document type is converted
     * to its remote enum first.
     */
    fun checkPaymentCompletion(token: String, type: PaymentDocumentType): Single<AsyncProcessCompletion> {
        val query = CheckPaymentCompletionQuery(token, PaymentDocumentType.toRemote(type))
        val requestTimer = GqlRequestTracker.create(analytics, query)

        val operation = Rx2Apollo.from(apolloClient.query(query))
        return operation.firstOrError().flatMap(handleCheckPaymentCompletion(this, requestTimer))
    }

    private fun handleCheckPaymentCompletion(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<CheckPaymentCompletionQuery.Data>) -> SingleSource<AsyncProcessCompletion> {
        return fun(response: Response<CheckPaymentCompletionQuery.Data>): SingleSource<AsyncProcessCompletion> {
            backend.checkResponse(response, requestTimer)
            return response.data?.checkPaymentCompletion?.run { Single.just(AsyncProcessCompletion.fromRemote(this)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Starts a hosted checkout for an order and resolves to the redirect URL the user must open.
     */
    fun payOrderCheckout(orderId: String, autoRenewProduct: Boolean): Single<CheckoutSession> {
        val mutation = PayOrderCheckoutMutation(orderId, Input.fromNullable(autoRenewProduct))
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handlePayOrderCheckout(this, requestTimer))
    }

    private fun handlePayOrderCheckout(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PayOrderCheckoutMutation.Data>) -> SingleSource<CheckoutSession> {
        return fun(response: Response<PayOrderCheckoutMutation.Data>): SingleSource<CheckoutSession> {
            backend.checkResponse(response, requestTimer)
            return response.data?.payOrderCheckout?.run {
                // Two checkout typenames carry a redirect URL. Unlike the setup-session handlers,
                // any other typename is logged and fails.
                when (__typename) {
                    "CheckoutSessionStripe" -> Single.just(CheckoutSession(asCheckoutSessionStripe!!.redirectUrl))
                    "CheckoutSessionPayex" -> Single.just(CheckoutSession(asCheckoutSessionPayex!!.redirectUrl))
                    else -> {
                        Timber.w("Unknown payOrderCheckout response type: $__typename")
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Mirror of disconnectObosMembership: sends only the current system id and resolves to the
     * updated user.
     */
    fun connectObosMembership(): Observable<User> {
        val mutation = ConnectObosMembershipMutation(DataModelStore.instance.currentSystemId)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleConnectObosMembership(this, requestTimer))
    }

    private fun handleConnectObosMembership(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<ConnectObosMembershipMutation.Data>) -> ObservableSource<User> {
        return fun(response: Response<ConnectObosMembershipMutation.Data>): ObservableSource<User> {
            backend.checkResponse(response, requestTimer)
            return response.data?.connectObosMembership?.run { Observable.just(User.from(fragments.userFields)) }
                ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Although the generated type is named as a query, it is sent through mutate, and the call
     * resolves to the orders it returns.
     */
    fun payoffUnpaidOrders(): Single<List<OrderInfo>> {
        val mutation = PayoffUnpaidOrdersQuery()
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handlePayoffUnpaidOrders(this, requestTimer))
    }

    private fun handlePayoffUnpaidOrders(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PayoffUnpaidOrdersQuery.Data>) -> SingleSource<List<OrderInfo>> {
        return fun(response: Response<PayoffUnpaidOrdersQuery.Data>): SingleSource<List<OrderInfo>> {
            backend.checkResponse(response, requestTimer)
            return response.data?.payoffUnpaidOrders?.run {
                // Every returned order is mapped, with no supported-type filter as in
                // fetchPaginatedOrders.
                Single.just(map { OrderInfo.from(it.fragments.orderInfoFields) })
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * First step of phone sign-in. It asks the server to start a verification and returns the
     * token that verifyPhoneCode needs.
     */
    fun createPhoneVerification(
        countryCode: String,
        phoneNumber: String,
        authVerificationMode: AuthVerificationMode
    ): Observable<VerificationToken> {
        val action = AuthVerificationMode.toRemote(authVerificationMode)
        // Country code and number are joined without a separator, so "+47" and "12345678" become
        // "+4712345678". The caller must supply both parts in the form the server expects.
        val input = CreatePhoneVerificationInput(
            mode = action,
            phoneNumber = "$countryCode$phoneNumber"
        )
        val mutation = CreatePhoneVerificationMutation(input)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.flatMap(handleCreatePhoneVerification(this, requestTimer))
    }

    private fun handleCreatePhoneVerification(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<CreatePhoneVerificationMutation.Data>) -> ObservableSource<VerificationToken> {
        return fun(response: Response<CreatePhoneVerificationMutation.Data>): ObservableSource<VerificationToken> {
            backend.checkResponse(response, requestTimer)
            return response.data?.createPhoneVerification?.run {
                // PhoneVerification yields its sid as a token, and PhoneVerificationError maps its
                // errorCode to a server error code. A rate limit throws
                // PhoneVerificationLimitError with the wait time. Any other typename completes the
                // stream with no token and no error.
                when (__typename) {
                    "PhoneVerification" -> Observable.just(VerificationToken(this.asPhoneVerification!!.sid))
                    "PhoneVerificationError" -> {
                        throw UipPlatformError(
                            UipPlatformError.ServerErrorCode.fromPhoneVerificationError(
                                this.asPhoneVerificationError!!.errorCode
                            )
                        )
                    }
                    "PhoneVerificationRateLimit" -> {
                        // For example, a ttl of 300 becomes 5 in the error.
                        val rateLimitError = asPhoneVerificationRateLimit!!
                        // ttl is given in seconds, the error takes minutes
                        throw PhoneVerificationLimitError(
                            UipPlatformError.ServerErrorCode.ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT,
                            rateLimitError.ttl / 60
                        )
                    }
                    else -> Observable.empty<VerificationToken>()
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Detaches a partner account and resolves to the partner id that the server reports as
     * detached.
     */
    fun detachPartnerAccount(partnerId: PartnerId): Single<PartnerId> {
        val mutation = DetachPartnerAccountMutation(partnerId = partnerId.toRemote())
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handleDetachPartnerAccount(this, requestTimer))
    }

    private fun handleDetachPartnerAccount(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<DetachPartnerAccountMutation.Data>) -> SingleSource<PartnerId> {
        return fun(response: Response<DetachPartnerAccountMutation.Data>): SingleSource<PartnerId> {
            backend.checkResponse(response, requestTimer)
            return response.data?.detachPartnerAccount?.run {
                when (__typename) {
                    "PartnerAccountDetached" -> Single.just(PartnerId.from(this.asPartnerAccountDetached!!.partnerId))
                    "DetachPartnerAccountError" -> Single.error<PartnerId>(
                        DetachPartnerAccountServerError.from(this.asDetachPartnerAccountError!!)
                    )
                    else -> {
                        Timber.w("Unknown detachPartnerAccount response: %s", __typename)
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    /**
     * Places a subscription order for the given product id.
     */
    fun placeSubscriptionOrder(productId: String): Single<SubscriptionOrder> {
        val mutation = PlaceSubscriptionOrderMutation(productId = productId)
        val requestTimer = GqlRequestTracker.create(analytics, mutation)

        val operation = Rx2Apollo.from(apolloClient.mutate(mutation))
        return operation.firstOrError().flatMap(handlePlaceSubscriptionOrder(this, requestTimer))
    }

    private fun handlePlaceSubscriptionOrder(
        backend: ApolloBackend,
        requestTimer: GqlRequestTracker
    ): (Response<PlaceSubscriptionOrderMutation.Data>) -> SingleSource<SubscriptionOrder> {
        return fun(response: Response<PlaceSubscriptionOrderMutation.Data>): SingleSource<SubscriptionOrder> {
            backend.checkResponse(response, requestTimer)
            return response.data?.placeSubscriptionOrder?.run {
                // Order maps to a subscription order, and SubscriptionOrderError becomes a typed
                // error. Any other typename is logged and thrown as a generic error.
                when (__typename) {
                    "Order" -> {
                        Single.just(SubscriptionOrder.from(this.asOrder!!.fragments.subscriptionOrderFields))
                    }
                    "SubscriptionOrderError" -> {
                        val error = asSubscriptionOrderError
                        Single.error<SubscriptionOrder>(SubscriptionOrderServerError.from(error!!))
                    }
                    else -> {
                        Timber.w("Unknown placeSubscriptionOrder response type: $__typename")
                        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
                    }
                }
            } ?: throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
        }
    }

    // Throws on backend errors or a missing payload, otherwise reports the request as successful
    private fun <T> checkResponse(response: Response<T>?, requestTimer: GqlRequestTracker) {
        // Errors are checked first, so a response that carries both errors and data still fails,
        // and only its first error is thrown.
        if (response != null && response.hasErrors()) throwBackendErrors(response, requestTimer)
        // A null response is treated the same as a response without data.
        if (response?.data == null) handleEmptyResponse(requestTimer)
        // Reached only when neither check threw, so each handled response reports exactly one
        // outcome, success or error, to its tracker.
        requestTimer.reportSuccess()
    }

    /**
     * Converts every GraphQL error to UipPlatformError. It reports the first one's platform
     * message to the tracker, logs all of them and throws the first.
     */
    private fun <T> throwBackendErrors(response: Response<T>, requestTimer: GqlRequestTracker) {
        // errors is non-null here because checkResponse calls this only when hasErrors is true.
        val errors = response.errors!!.map {
            UipPlatformError(it)
        }
        val error = errors[0]
        requestTimer.reportError(error.platformMessage)

        for(errorContent in errors) {
            Timber.e("Got error from backend: $errorContent")
        }
        if (errors.size > 1) {
            Timber.e("Only first backend error is handled")
        }
        throw error
    }

    /**
     * Reports a fixed message to the tracker before throwing, so the tracker records the failure
     * as well as the subscriber.
     */
    private fun handleEmptyResponse(requestTimer: GqlRequestTracker) {
        val message = "Empty response"
        requestTimer.reportError(message)
        Timber.e("Got empty response from backend")
        throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_EMPTY_RESPONSE)
    }
}
