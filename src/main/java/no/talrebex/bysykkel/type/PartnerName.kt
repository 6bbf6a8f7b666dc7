/*
 * Enumerates partner names with lowercase raw values. safeValueOf returns the constant whose raw
 * value equals the given string, and UNKNOWN__ otherwise.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class PartnerName(override val rawValue: String) : EnumValue {
    OBOS("obos"),
    JUST_EAT("just_eat"),
    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        fun safeValueOf(rawValue: String): PartnerName {
            return values().find { it.rawValue == rawValue } ?: UNKNOWN__
        }
    }
}
