/*
 * Enumerates the kinds of sharing service, each with a lowercase raw value. safeValueOf maps any
 * raw string to one of the constants.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class ServiceType(override val rawValue: String) : EnumValue {
    BIKESHARING("bikesharing"),
    CARSHARING("carsharing"),
    BUSSHELTERS("busshelters"),
    SCOOTERSHARING("scootersharing"),
    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        fun safeValueOf(rawValue: String): ServiceType {
            // A string that matches no raw value, such as "Bikesharing", yields UNKNOWN__ instead
            // of throwing.
            return values().find { it.rawValue == rawValue } ?: UNKNOWN__
        }
    }
}
