/*
 * Holds the app's single in-memory model of the signed-in user, API and validation tokens, active
 * trip, system metadata and reference lists, and mirrors part of it to shared preferences as one
 * JSON document. init must run first: it sets the preferences and Gson fields that saving needs,
 * then restores saved state on a background thread and signals completion through dataLoadedLatch
 * and a main-thread callback. Setters for persisted fields update memory, push changes to holders
 * such as ActiveTripHolder, UserState and OpeningHoursHolder, and queue a save on one background
 * executor. Countries, products, damage types and feature toggles live only in memory, and most
 * getters fall back to fixed defaults while no metadata is loaded.
 */
package no.talrebex.bysykkel

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.mapbox.mapboxsdk.geometry.LatLng
import java.lang.reflect.Type
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import no.talrebex.bysykkel.model.BrokenBikeBreakageType
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.Country
import no.talrebex.bysykkel.model.DefinedUserLocation
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.Partner
import no.talrebex.bysykkel.model.PartnerAccountTypeAdapterFactoryHolder
import no.talrebex.bysykkel.model.PaymentMethod
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.ProductRenewalTypeAdapter
import no.talrebex.bysykkel.model.RequiredUserInput
import no.talrebex.bysykkel.model.ServerFeatureToggles
import no.talrebex.bysykkel.model.SystemConfiguration
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.model.WorkingHours
import no.talrebex.bysykkel.state.ActiveTripHolder
import no.talrebex.bysykkel.state.OpeningHoursHolder
import no.talrebex.bysykkel.state.UserState
import no.talrebex.bysykkel.util.GeoHelper
import androidx.lifecycle.MutableLiveData as u

/**
 * The constructor is private, so the companion's instance is the only store.
 */
class DataModelStore private constructor() {

    @Volatile
    private var tosAccepted = false

    private var isBiking = false
    private var currentUser: User? = null

    private var currentUserApiToken: String? = null
    private var currentValidationToken: String? = null
    var currentTrip: Trip? = null
        private set
    private var systemMetadata: SystemMetadata? = null
    private var requiredUserInput: RequiredUserInput? = null
    var lastKnownTripExtraTime: ExtraTime? = null
        private set

    /**
     * Default system id, which init also restores whenever the saved id is null or blank.
     */
    var currentSystemId: String = "skrova-bike"
        private set
    private val booleanState = u<Boolean>()
    var featureToggles = ServerFeatureToggles()
        private set
    var countries: List<Country> = emptyList()
        private set
    private var products: List<Product> = mutableListOf()
    private var damageTypes = ArrayList<BrokenBikeBreakageType>()

    private lateinit var application: App

    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var gson: Gson

    /**
     * Counted down exactly once, when init's loader thread finishes, whether loading succeeded or
     * failed, so code awaiting it is always released.
     */
    val dataLoadedLatch = CountDownLatch(1)

    /**
     * A single worker thread, so queued saves run one at a time in the order they were submitted.
     */
    private val saveExecutor = Executors.newSingleThreadExecutor()

    // Snapshot of the store that is written to shared preferences as JSON.
    data class PersistedState(
        val isBiking: Boolean = false,
        val currentUser: User? = null,
        val currentUserApiToken: String? = null,
        val currentValidationToken: String? = null,
        val tosAccepted: Boolean = false,
        val currentTrip: Trip? = null,
        val systemMetadata: SystemMetadata? = null,
        val currentSystemId: String? = null,
        val currentPlatformApiBaseUrl: String? = null,
        val requiredUserInput: RequiredUserInput? = null,
        val lastKnownTripExtraTime: ExtraTime? = null
    )

    /**
     * Gson cannot construct the abstract PaymentMethod type, so the instance creator supplies a
     * CardPaymentMethod that Gson then fills from the JSON; a saved user's payment method
     * therefore comes back as a card method.
     */
    fun createGson(): Gson {
        val builder = GsonBuilder()
            .registerTypeAdapter(PaymentMethod::class.java, object : InstanceCreator<PaymentMethod> {
                override fun createInstance(type: Type?): PaymentMethod {
                    return CardPaymentMethod()
                }
            })
            .registerTypeAdapter(ProductRenewal::class.java, ProductRenewalTypeAdapter())
            .registerTypeAdapterFactory(PartnerAccountTypeAdapterFactoryHolder.instance)
        return builder.create()
    }

    fun allowsCharges(): Boolean = currentUser?.allowCharges ?: false

    /**
     * With no metadata loaded the system counts as in season and open, while allowsCharges above
     * and isSuspendDebtorEnabled below default to false.
     */
    fun isInSeason(): Boolean = systemMetadata?.inSeason ?: true

    fun isInsideOpeningHours(): Boolean = systemMetadata?.insideOpeningHours ?: true

    /**
     * True only when the server toggle is on and a loaded trip has status IN_PROGRESS; a null trip
     * gives false.
     */
    fun canPauseTrip(): Boolean = featureToggles.pauseTripEnabled &&
            currentTrip?.tripStatus == Trip.TripStatus.IN_PROGRESS

    fun isSuspendDebtorEnabled(): Boolean = systemMetadata?.suspendDebtorEnabled ?: false

    /**
     * A location with unknown position counts as inside; a defined one is tested against
     * getSystemPolygon, which is an empty list when no metadata is loaded.
     */
    fun isUserLocationInSystem(userLocation: UserLocation): Boolean {
        return when (userLocation) {
            is DefinedUserLocation -> GeoHelper.isPointInPolygon(
                LatLng(userLocation.latitude, userLocation.longitude),
                getSystemPolygon()
            )
            is UnknownUserLocation -> true
        }
    }

    fun hasApiToken(): Boolean = currentUserApiToken != null

    @Synchronized
    fun init(app: App, onDataLoaded: OnDataLoadedListener) {
        application = app
        sharedPreferences = app.getSharedPreferences(PERSISTED_UIP_DATA_MODEL_KEY, Context.MODE_PRIVATE)
        gson = createGson()
        Thread {
            try {
                val preferences = sharedPreferences
                val json = preferences.getString(PERSISTED_UIP_DATA_MODEL_KEY, null)
                // Missing or blank JSON yields an all-default state instead of a parse.
                val state = if (json.isNullOrBlank()) {
                    PersistedState()
                } else {
                    gson.fromJson(json, PersistedState::class.java)
                }
                isBiking = state.isBiking
                currentUser = state.currentUser
                currentUserApiToken = state.currentUserApiToken
                currentValidationToken = state.currentValidationToken
                tosAccepted = state.tosAccepted
                currentTrip = state.currentTrip
                ActiveTripHolder.setTrip(state.currentTrip)
                systemMetadata = state.systemMetadata
                // An old or empty save without a system id falls back to the default system.
                if (state.currentSystemId.isNullOrBlank()) {
                    currentSystemId = "skrova-bike"
                } else {
                    currentSystemId = state.currentSystemId
                }

                requiredUserInput = state.requiredUserInput
                // With saved input the open override follows its email flag; without it the
                // override is forced to false, so both cases set it.
                if (state.requiredUserInput != null) {
                    OpeningHoursHolder.setOverrideOpen(state.requiredUserInput.email)
                }
                if (state.requiredUserInput == null) {
                    OpeningHoursHolder.setOverrideOpen(false)
                }
                lastKnownTripExtraTime = state.lastKnownTripExtraTime
                // Read last from the bundled asset, so any earlier exception skips it and
                // countries stays an empty list.
                countries = gson.fromJson(app.assets.open("countries.json").reader(), no.talrebex.bysykkel.model.CountriesDataset::class.java).countries
            } catch (t: Throwable) {
                timber.log.Timber.e(t, "Failed to load state from disk")
            } finally {
                // Runs even after a failure, so waiters on the latch and the listener are never
                // left hanging.
                dataLoadedLatch.countDown()
                timber.log.Timber.d("Loaded state from disk")
                // The listener is posted to the main looper, so it may touch UI even though
                // loading ran on a worker thread.
                val handler = Handler(Looper.getMainLooper())
                handler.post { onDataLoaded.onDataLoaded() }
            }
        }.start()
    }

    /**
     * Builds the snapshot on the caller's thread and gives only the JSON write to saveExecutor; if
     * init has not run, reading gson or sharedPreferences inside the task throws and is only
     * logged.
     */
    @Synchronized
    fun saveStateAsync() {
        // The fields are read at call time, and saves run one at a time in call order, so the
        // later apply() holds the newer state.
        val state = PersistedState(
            isBiking = isBiking,
            currentUser = currentUser,
            currentUserApiToken = currentUserApiToken,
            currentValidationToken = currentValidationToken,
            tosAccepted = tosAccepted,
            currentTrip = currentTrip,
            systemMetadata = systemMetadata,
            currentSystemId = currentSystemId,
            currentPlatformApiBaseUrl = "DEPRECATED_BASE_URL",
            requiredUserInput = requiredUserInput,
            lastKnownTripExtraTime = lastKnownTripExtraTime
        )
        saveExecutor.execute {
            try {
                val json = gson.toJson(state)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                sharedPreferences.edit().putString(PERSISTED_UIP_DATA_MODEL_KEY, json).apply()
            } catch (t: Throwable) {
                timber.log.Timber.e(t, "Failed to persist state to disk")
            }
        }
    }

    fun interface OnDataLoadedListener {
        fun onDataLoaded()
    }

    companion object {
        private const val PERSISTED_UIP_DATA_MODEL_KEY = "persisted-uip-data-model"

        @JvmField
        val instance = DataModelStore()

        /**
         * Plain accessor that returns the same object as the instance field.
         */
        fun getInstance(): DataModelStore {
            return instance
        }
    }

    /**
     * A null user clears the field but emits nothing on userSubject, since onNext is only called
     * with a non-null user.
     */
    fun setUser(user: User?) {
        currentUser = user
        user?.let { UserState.userSubject.onNext(it) }
        saveStateAsync()
    }

    /**
     * A null user still stores the token and sets the analytics id to an empty string.
     */
    fun loginUser(user: User?, apiToken: String) {
        currentUser = user
        currentUserApiToken = apiToken
        user?.let { UserState.userSubject.onNext(it) }
        application.setAnalyticsUserId(user?.id ?: "")
        saveStateAsync()
    }

    /**
     * Not persisted, so the next init replaces this with the bundled asset's list.
     */
    fun setCountries(countries: List<Country>) {
        this.countries = countries
    }

    fun setCurrentSystemId(newSystem: String) {
        currentSystemId = newSystem
        saveStateAsync()
    }

    fun setCurrentTrip(currentTrip: Trip) {
        this.currentTrip = currentTrip
        ActiveTripHolder.setTrip(currentTrip)
        saveStateAsync()
    }

    /**
     * Copies the input, so later changes to the caller's list do not reach the store.
     */
    fun setDamageTypes(damageTypes: List<BrokenBikeBreakageType>) {
        this.damageTypes = ArrayList(damageTypes)
    }

    fun setExtraTime(extraTime: ExtraTime?) {
        lastKnownTripExtraTime = extraTime
        saveStateAsync()
    }

    /**
     * Stores the caller's list as given and does not save it.
     */
    fun setProducts(products: List<Product>) {
        this.products = products
    }

    fun setFeatureToggles(featureToggles: ServerFeatureToggles) {
        this.featureToggles = featureToggles
    }

    /**
     * Sets the override with overrideOpen.set directly, where init goes through setOverrideOpen.
     */
    fun updateSystemMetadata(systemMetadata: SystemMetadata, requiredUserInput: RequiredUserInput) {
        this.systemMetadata = systemMetadata
        this.requiredUserInput = requiredUserInput
        OpeningHoursHolder.overrideOpen.set(requiredUserInput.email)
        saveStateAsync()
    }

    /**
     * Only the user and API token are cleared; the validation token, terms flag and trip remain
     * saved.
     */
    fun logout() {
        currentUser = null
        currentUserApiToken = null
        saveStateAsync()
    }

    fun setVerificationToken(verificationToken: VerificationToken) {
        currentValidationToken = verificationToken.token
        saveStateAsync()
    }

    val closedReason: String get() = systemMetadata?.closedReason ?: ""

    val publicDomain: String get() = systemMetadata?.publicDomain ?: ""

    val timezone: String get() = systemMetadata?.timezone ?: ""

    /**
     * Returns a new filtered list on each call, so callers may change it freely.
     */
    val purchasableProducts: List<Product> get() =
        ArrayList(products.filter { it.isPurchasable })

    /**
     * With no metadata loaded the ?. assignments do nothing, but the state is still saved and
     * OpeningHoursHolder still gets the update.
     */
    fun applySystemMetadataUpdate(systemMetadataUpdate: SystemMetadataUpdate) {
        systemMetadata?.insideOpeningHours = systemMetadataUpdate.insideOpeningHours
        systemMetadata?.closedReason = systemMetadataUpdate.closedReason
        systemMetadata?.workingHours = systemMetadataUpdate.workingHours
        saveStateAsync()
        OpeningHoursHolder.update(systemMetadataUpdate)
    }

    val apiToken: String? get() = currentUserApiToken

    /**
     * Clears the extra time along with the trip, so a later trip never reads a stale value.
     */
    fun clearTrip() {
        lastKnownTripExtraTime = null
        currentTrip = null
        ActiveTripHolder.setTrip(null)
        saveStateAsync()
    }

    val cityName: String get() = systemMetadata?.cityName ?: ""

    val contactNumber: String get() = systemMetadata?.contactNumber ?: ""

    val user: User? get() = currentUser

    fun getDamageTypes() = ArrayList(damageTypes)

    private fun defaultLatLng(): LatLng {
        val coords = "68.1675, 14.6604".split(",")
        return LatLng(coords[0].toDouble(), coords[1].toDouble())
    }

    fun getMapCenter(): LatLng {
        // Only the test system derives its center from the system boundaries.
        return if ("skrova-bike" == "uip-test-oslo") {
            var center: LatLng? = null
            val boundaries = systemMetadata?.boundaries
            if (boundaries != null && boundaries.isNotEmpty()) {
                center = GeoHelper.getCenter(boundaries)
            }
            if (center == null) {
                center = defaultLatLng()
            }
            center
        } else {
            defaultLatLng()
        }
    }

    val gestaltType: Gestalt.GestaltType get() = systemMetadata?.gestaltType ?: Gestalt.defaultType()

    /**
     * PAYEX is the provider assumed while no metadata is loaded.
     */
    val paymentProvider: SystemMetadata.PaymentProvider get() =
        systemMetadata?.paymentProvider ?: SystemMetadata.PaymentProvider.PAYEX

    val configuration: SystemConfiguration? get() = systemMetadata?.configuration

    fun getCityOperator(): String = systemMetadata?.cityOperator ?: ""

    val partners: List<Partner> get() = systemMetadata?.partners ?: emptyList()

    /**
     * Returns a new empty list when no metadata is loaded, which isUserLocationInSystem passes
     * straight to the polygon test.
     */
    fun getSystemPolygon(): List<LatLng> = systemMetadata?.systemPolygon ?: ArrayList()

    val sponsor: SystemMetadata.Sponsor? get() = systemMetadata?.sponsor

    /**
     * Always returns a token object; its token is null until one is set or restored.
     */
    fun getVerificationToken() = VerificationToken(currentValidationToken)

    val workingHours: WorkingHours? get() = systemMetadata?.workingHours

    /**
     * False both for a null user and for a user without superpowers.
     */
    fun hasSuperpowers(): Boolean = currentUser?.hasSuperpowers() ?: false
}
