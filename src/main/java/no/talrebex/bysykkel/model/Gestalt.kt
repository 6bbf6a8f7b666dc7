/*
 * Chooses between bike and scooter wording for user-facing text. A Gestalt holds one GestaltType,
 * taken from the shared DataModelStore by current() or passed to the constructor, and from() turns
 * a server ServiceType into such a type. Text is requested by TranslationId: form() resolves the
 * id through translationIdToStringRes, which picks one of two private lookup tables by the held
 * type, then loads the string from the given Context. The only state is the type fixed at
 * construction.
 */
package no.talrebex.bysykkel.model

import android.content.Context
import androidx.annotation.StringRes

import timber.log.Timber

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.type.ServiceType

/**
 * Maps generic translation ids to the string resources of the current
 * system type, so shared code can use one id while the application shows
 * the bike- or scooter-specific text.
 */
class Gestalt(private val gestaltType: GestaltType) {
    /**
     * The two wordings a Gestalt can select. translationIdToStringRes handles both without an else
     * branch, so a new value will not compile until it gets a branch and a lookup table there.
     */
    enum class GestaltType {
        BIKESHARING,
        SCOOTERSHARING,
    }

    companion object {
        /**
         * Reads the type from the DataModelStore singleton at call time and fixes it in the new
         * instance. A Gestalt that is kept keeps its old wording if the stored type changes later;
         * call current() again to pick up the change.
         */
        fun current() = Gestalt(DataModelStore.getInstance().gestaltType)

        /**
         * Bikesharing, which is also the fallback that from() returns for any service type it does
         * not recognise.
         */
        fun defaultType() = GestaltType.BIKESHARING

        /**
         * BIKESHARING and SCOOTERSHARING map one to one. Any other ServiceType value logs an error
         * and yields defaultType(), so the result is never null and an unexpected server value
         * never throws here.
         */
        fun from(serversideSystemType: ServiceType): GestaltType {
            return when (serversideSystemType) {
                ServiceType.BIKESHARING -> GestaltType.BIKESHARING
                ServiceType.SCOOTERSHARING -> GestaltType.SCOOTERSHARING
                else -> {
                    Timber.e("Unknown system type for gestalt mapping. Falling back to bikesharing.")
                    defaultType()
                }
            }
        }
    }

    /**
     * Vehicle-neutral keys for text whose wording differs between bikes and scooters. Both lookup
     * tables are when expressions with no else branch, so a value added here fails to compile
     * until translationForBike and translationForScooter each map it to a string resource.
     */
    enum class TranslationId {
        TERMS_RESPONSIBILITY_FOR_THE_VEHICLE_TITLE,
        TERMS_RESPONSIBILITY_FOR_THE_VEHICLE_EXPLANATION,
        LOCATION_TO_UNLOCK_EXPLANATION,
        LOCATION_TO_UNLOCK_SHORT_EXPLANATION,
        LOCATION_PERMISSION_REQUIRED_EXPLANATION,
        LOCATION_PERMISSION_DENIED_EXPLANATION,
        NEED_ADD_CARD_TO_RIDE,
        NEED_VALID_SUBSCRIPTION_TO_RIDE,
        UNLOCK_VEHICLE,
        TALKING_TO_VEHICLE,
        SELECTING_VEHICLE,
        UNLOCK_PICKUP_VEHICLE_FROM_DOCK,
        UNLOCK_PICKUP_NAMED_VEHICLE,
        UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON,
        UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON,
        TRIP_ERROR_POLL_FAILURE,
        TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY,
        TRIP_YOU_HAVE_A_VEHICLE,
        TRIP_RIDING_FOR_SOME_TIME,
        TRIP_LOCK_WHEN_READY,
        TRIP_LOCK_NOW,
        TRIP_VEHICLE_RETURNED,
        PAUSE_GUIDE_INTRO_BULLET,
        PAUSE_GUIDE_STILL_RESPONSIBLE_BULLET,
        PAUSE_GUIDE_TIME_LIMIT_BULLET,

        PLATFORM_ERROR_COOLOFF_PERIOD,
        PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED,
        PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE,
        PLATFORM_ERROR_NO_AVAILABLE_VEHICLES,

        PROFILE_PENALTIES_WARNING_DESCRIPTION,
        PROFILE_SUBSCRIPTION_VALID_FROM_FIRST_VEHICLE_UNLOCK
    }

    /**
     * Returns null without touching resources when context is null. Otherwise it returns the
     * string for id in this instance's wording.
     */
    fun form(context: Context?, id: TranslationId): String? {
        return context?.getString(translationIdToStringRes(id))
    }

    /**
     * True only for SCOOTERSHARING. A bikesharing instance gives false, and so does an instance
     * whose type from() fell back to the default.
     */
    fun isScooterSystem(): Boolean = gestaltType == GestaltType.SCOOTERSHARING

    /**
     * Returns the resource id without loading it, unlike form(). Example: a SCOOTERSHARING Gestalt
     * given UNLOCK_VEHICLE goes to translationForScooter and gets R.string.unlock_scooter, while a
     * BIKESHARING one gets R.string.unlock_bike.
     */
    @StringRes
    fun translationIdToStringRes(id: TranslationId): Int {
        return when (gestaltType) {
            GestaltType.BIKESHARING -> translationForBike(id)
            GestaltType.SCOOTERSHARING -> translationForScooter(id)
        }
    }

    /**
     * Bike wording table. Every TranslationId has exactly one branch, and branch order does not
     * matter because the when selects by enum value; for example, TRIP_LOCK_NOW yields
     * R.string.trip_please_lock_bike.
     */
    @StringRes
    private fun translationForBike(id: TranslationId): Int {
        return when (id) {
            TranslationId.TERMS_RESPONSIBILITY_FOR_THE_VEHICLE_TITLE -> R.string.terms_bike_responsibility_title
            TranslationId.TERMS_RESPONSIBILITY_FOR_THE_VEHICLE_EXPLANATION -> R.string.terms_bike_responsibility_description
            TranslationId.LOCATION_TO_UNLOCK_EXPLANATION -> R.string.required_location_to_unlock_bike_explanation
            TranslationId.LOCATION_TO_UNLOCK_SHORT_EXPLANATION -> R.string.need_to_know_location_to_unlock_bike
            TranslationId.LOCATION_PERMISSION_REQUIRED_EXPLANATION -> R.string.grant_location_permission_unlock_bike_explanation
            TranslationId.LOCATION_PERMISSION_DENIED_EXPLANATION -> R.string.location_access_denied_unlock_bike_description
            TranslationId.NEED_ADD_CARD_TO_RIDE -> R.string.need_to_add_card_to_cycle
            TranslationId.NEED_VALID_SUBSCRIPTION_TO_RIDE -> R.string.need_valid_subscription_to_cycle
            TranslationId.UNLOCK_VEHICLE -> R.string.unlock_bike
            TranslationId.TALKING_TO_VEHICLE -> R.string.talking_to_bike
            TranslationId.SELECTING_VEHICLE -> R.string.selecting_bike
            TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK -> R.string.trip_unlock_pickup_bike_from_dock
            TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE -> R.string.trip_unlock_pickup_named_bike
            TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON -> R.string.trip_unlock_wake_to_retrieve_bike
            TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON -> R.string.hold_the_button_to_unlock_bike
            TranslationId.TRIP_ERROR_POLL_FAILURE -> R.string.trip_error_poll_bike
            TranslationId.TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY -> R.string.trip_error_unlocking_bike_failed_please_retry
            TranslationId.TRIP_YOU_HAVE_A_VEHICLE-> R.string.you_have_a_bike
            TranslationId.TRIP_RIDING_FOR_SOME_TIME -> R.string.active_trip_riding_bike_for_some_time
            TranslationId.TRIP_VEHICLE_RETURNED -> R.string.trip_bike_returned_title
            TranslationId.TRIP_LOCK_WHEN_READY -> R.string.trip_lock_bike_when_ready
            TranslationId.TRIP_LOCK_NOW -> R.string.trip_please_lock_bike
            TranslationId.PAUSE_GUIDE_INTRO_BULLET -> R.string.trip_pause_guide_intro_bike
            TranslationId.PAUSE_GUIDE_STILL_RESPONSIBLE_BULLET -> R.string.trip_pause_guide_still_responsible_bike
            TranslationId.PAUSE_GUIDE_TIME_LIMIT_BULLET -> R.string.trip_pause_guide_time_limit_bike

            TranslationId.PLATFORM_ERROR_COOLOFF_PERIOD -> R.string.platform_error_in_cooloff_period_bike
            TranslationId.PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED -> R.string.platform_error_max_bikes_count_reached
            TranslationId.PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE -> R.string.platform_error_bike_no_longer_available
            TranslationId.PROFILE_PENALTIES_WARNING_DESCRIPTION -> R.string.profile_penalties_warning_description_bike
            TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES -> R.string.platform_error_no_bikes_available
            TranslationId.PROFILE_SUBSCRIPTION_VALID_FROM_FIRST_VEHICLE_UNLOCK -> R.string.profile_subscription_valid_from_first_bike_unlock
        }
    }

    /**
     * Scooter counterpart of translationForBike, with one branch per TranslationId in the same
     * order; for example, TRIP_LOCK_NOW yields R.string.trip_please_lock_scooter.
     */
    @StringRes
    private fun translationForScooter(id: TranslationId): Int {
        return when (id) {
            TranslationId.TERMS_RESPONSIBILITY_FOR_THE_VEHICLE_TITLE -> R.string.terms_scooter_responsibility_title
            TranslationId.TERMS_RESPONSIBILITY_FOR_THE_VEHICLE_EXPLANATION -> R.string.terms_scooter_responsibility_description
            TranslationId.LOCATION_TO_UNLOCK_EXPLANATION -> R.string.required_location_to_unlock_scooter_explanation
            TranslationId.LOCATION_TO_UNLOCK_SHORT_EXPLANATION -> R.string.need_to_know_location_to_unlock_scooter
            TranslationId.LOCATION_PERMISSION_REQUIRED_EXPLANATION -> R.string.grant_location_permission_unlock_scooter_explanation
            TranslationId.LOCATION_PERMISSION_DENIED_EXPLANATION -> R.string.location_access_denied_unlock_scooter_description
            TranslationId.NEED_ADD_CARD_TO_RIDE -> R.string.need_to_add_card_to_ride
            TranslationId.NEED_VALID_SUBSCRIPTION_TO_RIDE -> R.string.need_valid_subscription_to_ride
            TranslationId.UNLOCK_VEHICLE -> R.string.unlock_scooter
            TranslationId.TALKING_TO_VEHICLE -> R.string.talking_to_scooter
            TranslationId.SELECTING_VEHICLE -> R.string.selecting_scooter
            TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK -> R.string.trip_unlock_pickup_scooter_from_dock
            TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE -> R.string.trip_unlock_pickup_named_scooter
            TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON -> R.string.trip_unlock_wake_to_retrieve_scooter
            TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON -> R.string.hold_the_button_to_unlock_scooter
            TranslationId.TRIP_ERROR_POLL_FAILURE -> R.string.trip_error_poll_scooter
            TranslationId.TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY -> R.string.trip_error_unlocking_scooter_failed_please_retry
            TranslationId.TRIP_YOU_HAVE_A_VEHICLE-> R.string.you_have_a_scooter
            TranslationId.TRIP_RIDING_FOR_SOME_TIME -> R.string.active_trip_riding_scooter_for_some_time
            TranslationId.TRIP_VEHICLE_RETURNED -> R.string.trip_scooter_returned_title
            TranslationId.TRIP_LOCK_WHEN_READY -> R.string.trip_lock_scooter_when_ready
            TranslationId.TRIP_LOCK_NOW -> R.string.trip_please_lock_scooter
            TranslationId.PAUSE_GUIDE_INTRO_BULLET -> R.string.trip_pause_guide_intro_scooter
            TranslationId.PAUSE_GUIDE_STILL_RESPONSIBLE_BULLET -> R.string.trip_pause_guide_still_responsible_scooter
            TranslationId.PAUSE_GUIDE_TIME_LIMIT_BULLET -> R.string.trip_pause_guide_time_limit_scooter

            TranslationId.PLATFORM_ERROR_COOLOFF_PERIOD -> R.string.platform_error_in_cooloff_period_scooter
            TranslationId.PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED -> R.string.platform_error_max_scooters_count_reached
            TranslationId.PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE -> R.string.platform_error_scooter_no_longer_available
            TranslationId.PROFILE_PENALTIES_WARNING_DESCRIPTION -> R.string.profile_penalties_warning_description_scooter
            TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES -> R.string.platform_error_no_scooters_available
            TranslationId.PROFILE_SUBSCRIPTION_VALID_FROM_FIRST_VEHICLE_UNLOCK -> R.string.profile_subscription_valid_from_first_scooter_unlock
        }
    }
}
