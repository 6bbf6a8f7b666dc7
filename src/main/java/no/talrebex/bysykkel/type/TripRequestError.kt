/*
 * Lists error codes for trip requests, each with a raw value equal to its constant name.
 * safeValueOf turns a raw string back into a constant.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class TripRequestError(override val rawValue: String) : EnumValue {
    DOCK_GROUP_NOT_FULL("DOCK_GROUP_NOT_FULL"),
    TRIP_NOT_IN_PROGRESS("TRIP_NOT_IN_PROGRESS"),
    TRIP_ADDITIONAL_MINUTES_DISABLED_BY_SYSTEM("TRIP_ADDITIONAL_MINUTES_DISABLED_BY_SYSTEM"),
    TRIP_ADDITIONAL_FREE_TIME_NOT_ENDED("TRIP_ADDITIONAL_FREE_TIME_NOT_ENDED"),
    NOT_ALLOWED_TIME_TO_REQUEST("NOT_ALLOWED_TIME_TO_REQUEST"),
    EXCEED_MAX_REQUESTED_AMOUNT_ADDITIONAL_MINUTES("EXCEED_MAX_REQUESTED_AMOUNT_ADDITIONAL_MINUTES"),
    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * The search walks values() in declaration order and stops at the first exact match. Any
         * code not listed becomes UNKNOWN__, so a when over the result needs a branch for that
         * constant.
         */
        fun safeValueOf(rawValue: String): TripRequestError {
            return values().find { it.rawValue == rawValue } ?: UNKNOWN__
        }
    }
}
